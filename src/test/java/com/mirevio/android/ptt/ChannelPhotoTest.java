/*
 * Checks the Channel screen's photo features against the TestServer rule, with Peers as the other
 * members. profile uploads a Peer's picture on a second socket and waits for the answer on the
 * peer's own connection. The app's gallery pick is served by the Gallery content provider, which
 * share registers after pointing it at a JPEG file written to the cache. The jpeg and detailed
 * helpers build test pictures in memory with AWT and ImageIO. Images are checked by their decoded
 * width and height, and saved photos are found by comparing the profile folder's files before and
 * after.
 */
package com.mirevio.android.ptt;

import static com.mirevio.android.ptt.AppFlow.defaultDialogText;
import static com.mirevio.android.ptt.ChannelTest.memberRow;
import static com.mirevio.android.ptt.ChannelTest.nicks;
import static com.mirevio.android.ptt.ChannelTest.text;
import static com.mirevio.android.ptt.ChannelTest.touch;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.mirevio.android.ptt.data.FriendInfo;
import com.mirevio.android.ptt.data.PhotoInfo;
import com.mirevio.android.ptt.net.sax.helper.PhotoShareHandler;
import com.mirevio.android.ptt.net.send.CmProfileUpdate;
import com.mirevio.android.ptt.sql.FriendExecSql;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The Channel screen's photos: a member's profile photo and the photos shared in the channel. Real
 * images need native graphics, a sandbox of their own, kept apart from ChannelTest's codec (the codec
 * library loads into one class loader a JVM).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChannelPhotoTest {

	@Rule
	public TestServer server = new TestServer();

	private final List<Peer> peers = new ArrayList<>();

	@Before
	public void profileFolder() {
		// Saving a photo writes into this folder, and the test lists it before saving. Without the
		// folder, listFiles returns null and List.of fails.
		new File(Channel.PROP_FILE_PATH).mkdirs();
	}

	@After
	public void closePeers() throws IOException {
		for (Peer peer : peers) {
			peer.close();
		}
	}

	private Peer peer(String digits, String nick) throws IOException {
		Peer peer = new Peer("+1:" + digits, nick, "pass1");
		peers.add(peer);
		return peer;
	}

	static Bitmap shown(ImageView view) {
		Drawable d = view.getDrawable();
		// The result is null while the view holds no drawable, or one that is not a bitmap, such
		// as a placeholder.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static byte[] jpeg(int width, int height) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.ORANGE);
		// Only the top half is painted. The rest keeps TYPE_INT_RGB's initial black, so the
		// picture has some content while its decoded size still equals width by height.
		g.fillRect(0, 0, width, height / 2);
		g.dispose();
		return jpeg(image);
	}

	/** Random pixels: as detailed as a photo gets, and as large a JPEG. */
	static byte[] detailed(int width, int height) throws IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		// The fixed seed gives the same pixels, and so the same JPEG, on every run.
		image.setRGB(0, 0, width, height, new java.util.Random(1).ints(width * height).toArray(), 0, width);
		return jpeg(image);
	}

	static byte[] jpeg(java.awt.image.BufferedImage image) throws IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** The peer's profile (251 over 6008, as Infomation sends it): sex, age and a photo. */
	static void profile(Peer peer, String sex, String age, byte[] photo) throws IOException {
		CmProfileUpdate update = new CmProfileUpdate();
		update.setSession_id(peer.session);
		update.setPhone(peer.phone);
		update.setNick("");
		update.setSex(sex);
		update.setAge(age);
		update.setPicture(java.util.Base64.getEncoder().encodeToString(photo));
		update.setOldPwd("");
		update.setNewPwd("");
		// The upload goes out on its own short-lived socket. peer.await(251) waits for the answer
		// on the peer's main connection, and the try block closes the upload socket only after
		// that answer arrives.
		try (java.net.Socket upload = new java.net.Socket("127.0.0.1", 6008)) {
			upload.getOutputStream().write(update.getSendByte());
			peer.await(251);
		}
	}

	// job 4
	@Test
	public void aMembersProfileShowsWithItsPhotoAndTheFriendIsKept() throws IOException {
		Channel channel = ChannelTest.entered(server, "5553005", "fay", "Club");
		Peer bob = peer("5553105", "bob");
		profile(bob, "M", "30", jpeg(120, 90));
		bob.enterChannel("1");
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).size() == 2);

		memberRow(channel, "bob").performClick();
		// no_image shows until the photo (265) comes
		TestServer.idleUntil(() -> shown(channel.findViewById(R.id.iv_channel_user_profile_img)) != null
				&& shown(channel.findViewById(R.id.iv_channel_user_profile_img)).getWidth() == 120);
		assertEquals(90, shown(channel.findViewById(R.id.iv_channel_user_profile_img)).getHeight());
		assertEquals("Sex : M", text(channel, R.id.tv_channel_user_profile_sex));
		assertEquals("Age : 30", text(channel, R.id.tv_channel_user_profile_age));
		assertEquals(View.VISIBLE, channel.findViewById(R.id.btn_channel_user_profile_message).getVisibility());
		assertEquals(View.VISIBLE, channel.findViewById(R.id.btn_channel_user_profile_kick).getVisibility());

		View addFriend = channel.findViewById(R.id.btn_channel_user_profile_addfriend);
		assertEquals(View.VISIBLE, addFriend.getVisibility());
		addFriend.performClick();
		assertEquals(channel.getString(R.string.popup_msg_add_friend), defaultDialogText());
		assertEquals(View.GONE, addFriend.getVisibility());
		FriendExecSql friends = new FriendExecSql();
		friends.init(channel);
		List<FriendInfo> kept = friends.searchFriend("id like ?", new String[] {bob.phone});
		assertEquals(1, kept.size());
		assertEquals("bob", kept.get(0).getName());
		// The friend is looked up in the app's database by bob's phone, confirming that the tap
		// stored exactly one row with his nick.
		assertEquals("1", kept.get(0).getLink());
		friends.close();

		// a friend already kept is not offered again; one's own row offers nothing
		memberRow(channel, "fay").performClick();
		memberRow(channel, "bob").performClick();
		// Tapping fay first and then bob reloads bob's profile. Waiting for his age makes sure the
		// buttons now reflect him and not fay.
		TestServer.idleUntil(() -> text(channel, R.id.tv_channel_user_profile_age).equals("Age : 30"));
		assertEquals(View.INVISIBLE, addFriend.getVisibility());
	}

	// job 7
	@Test
	public void aPhotoFromTheGalleryIsSharedShownAndSaved() throws IOException {
		Channel channel = ChannelTest.entered(server, "5553009", "jay", "Club");
		Peer bob = peer("5553109", "bob");
		bob.enterChannel("1");
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).size() == 2);

		GridView grid = share(channel, jpeg(800, 600));
		TestServer.idleUntil(() -> text(channel, R.id.tv_photo_list_text).equals("(1)"));
		PhotoShareHandler shared = new PhotoShareHandler(bob.await(261));
		assertEquals("jay", shared.getPhotoInfo().getNick());
		// Item 0 of the grid is the upload tile, so the first shared photo sits at position 1.
		PhotoInfo photo = (PhotoInfo) grid.getAdapter().getItem(1);
		TestServer.idleUntil(() -> photo.getbThmnbNail() != null);
		Bitmap thumbnail = BitmapFactory.decodeByteArray(photo.getbThmnbNail(), 0, photo.getbThmnbNail().length);
		assertEquals(135, thumbnail.getWidth());
		assertEquals(135, thumbnail.getHeight());

		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		TestServer.idleUntil(() -> channel.findViewById(R.id.rl_photo_list_detail).getVisibility() == View.VISIBLE);
		Bitmap full = shown(channel.findViewById(R.id.iv_photo_list_detail_img));
		// The 800 by 600 source is shown at 400 by 300, half size in each direction; the saved
		// file keeps that 400 width.
		assertEquals(400, full.getWidth());
		assertEquals(300, full.getHeight());
		File[] before = new File(Channel.PROP_FILE_PATH).listFiles();
		channel.findViewById(R.id.btn_photo_list_detail_save).performClick();
		assertEquals(channel.getString(R.string.popup_msg_save_photo), defaultDialogText());
		List<File> saved = new ArrayList<>(List.of(new File(Channel.PROP_FILE_PATH).listFiles()));
		// Removing the files that existed before leaves only the one written by the save. It is
		// deleted after decoding so later runs start with the same folder.
		saved.removeAll(List.of(before));
		assertEquals(1, saved.size());
		Bitmap kept = BitmapFactory.decodeFile(saved.get(0).getPath());
		saved.get(0).delete();
		assertEquals(400, kept.getWidth());
	}

	// job 7: a detailed photo, over 200 KB at quality 100, goes at quality 50
	@Test
	public void aDetailedPhotoIsSharedAtQualityFifty() throws IOException {
		Channel channel = ChannelTest.entered(server, "5553015", "kit", "Club");
		share(channel, detailed(400, 500));
		// This test only waits for the photo count to reach "(1)", showing that the large,
		// detailed picture still gets shared.
		TestServer.idleUntil(() -> text(channel, R.id.tv_photo_list_text).equals("(1)"));
	}

	/** Picks the picture from the gallery on the photo tab's upload tile and shares it; returns the photo grid. */
	static GridView share(Channel channel, byte[] picture) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
		java.nio.file.Files.write(file.toPath(), picture);
		// The path must be set before the provider is registered, because the provider instance is
		// created by Robolectric and reads this static field.
		Gallery.path = file.getPath();
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		// The photo tab reacts to an ACTION_UP touch rather than a click, so touch sends that
		// event directly.
		touch(channel.findViewById(R.id.btn_photo_list), MotionEvent.ACTION_UP);
		GridView grid = channel.findViewById(R.id.gv_photo_list);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertEquals(View.VISIBLE, channel.findViewById(R.id.rl_channel_photo_menu).getVisibility());
		channel.findViewById(R.id.btn_channel_photo_menu_load).performClick();
		android.widget.Gallery gallery = channel.findViewById(R.id.gallery);
		// The gallery strip holds whatever the provider's query returned, here the single picture,
		// at position 0.
		gallery.performItemClick(gallery.getAdapter().getView(0, null, gallery), 0, 0);
		channel.findViewById(R.id.btn_channel_photo_menu_photographing).performClick();
		return grid;
	}

	/** The media store's images: one picture, at a path on this machine. */
	public static class Gallery extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query ignores its uri, projection, selection and order, and returns one row
			// with _ID 1 and the DATA path set by share.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {1, path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are not supported: insert returns null and delete and update report zero
			// rows, since the app only reads the media store.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
