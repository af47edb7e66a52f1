/*
 * Drives the My info screen (Infomation) under Robolectric with native graphics against the
 * TestServer rule. Each test logs in and opens the screen from the channel list's menu. It then
 * checks the profile shown, edits sent to the server, photos from the gallery or the camera,
 * password changes, a refused invite and the menu. Photos go through real storage under
 * /sdcard/playtalk and through MediaStoreStandIn, which is registered as the media store's
 * provider before each test, while DeviceMediaBitmap replaces Media.getBitmap. Peers made with
 * peer() act as other users reading what the server keeps; all are closed after each test and the
 * photo files deleted.
 */
package com.mirevio.android.ptt;

import static com.mirevio.android.ptt.AppFlow.awaitError;
import static com.mirevio.android.ptt.AppFlow.defaultDialogText;
import static com.mirevio.android.ptt.AppFlow.dialogWith;
import static com.mirevio.android.ptt.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.net.sax.helper.PhotoQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.ProFileQueryHandler;
import com.mirevio.android.ptt.net.send.CmPhotoQuery;
import com.mirevio.android.ptt.net.send.CmProFileQuery;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * NATIVE graphics makes Bitmap, Canvas and JPEG compression real, so the sizes and pixel colours
 * checked are those of decoded images; the Config installs DeviceMediaBitmap for every test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = InfomationTest.DeviceMediaBitmap.class)
public class InfomationTest {

	@Rule
	public TestServer server = new TestServer();

	/** The device's storage, where My info keeps its photo (Infomation.PROP_FILE_PATH). */
	private static final File FOLDER = new File("/sdcard/playtalk");
	/**
	 * PHOTO is the file the screen keeps its photo in; CAMERA_PHOTO is deleted like it, and the
	 * camera test checks it does not exist once the photo is taken.
	 */
	private static final File PHOTO = new File(FOLDER, "REAL_PHOTO.jpg");
	private static final File CAMERA_PHOTO = new File(FOLDER, "TEMP_PHOTO.jpg");

	private final List<Peer> peers = new ArrayList<>();
	/**
	 * Kept so a test can read lastId and see whether any image went through the store.
	 */
	private MediaStoreStandIn mediaStore;

	/**
	 * The device's media store, which My info goes through to read the camera's photo (Media.insertImage, then
	 * Media.getBitmap): each image inserted is kept in memory and read back from its Uri. A file handed to
	 * the camera is scanned in first (Intent turns a file Uri for an app of targetSdkVersion 8 into the
	 * store's Uri), and that Uri reads and writes the file.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * One counter numbers both inserted images and scanned files, so 0 means neither happened.
		 */
		private final AtomicInteger lastId = new AtomicInteger();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Each insert appends the next id to the Uri it was given: the first insert on
			// .../images/media gives .../images/media/1.
			Uri item = ContentUris.withAppendedId(uri, lastId.incrementAndGet());
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
			// One buffer for each item: writes fill it, and each read gets a new stream over the
			// bytes written so far, so the image can be read more than once.
			resolver.registerOutputStreamSupplier(item, () -> image);
			resolver.registerInputStreamSupplier(item, () -> new ByteArrayInputStream(image.toByteArray()));
			return item;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			// Only "scan_file" is answered, with the file's path as its argument; any other call
			// gets null.
			if (!"scan_file".equals(method)) {
				return null;
			}
			// A scanned file always gets an item under the external images Uri, whatever Uri the
			// call came in on.
			Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, lastId.incrementAndGet());
			File file = new File(path);
			ShadowContentResolver resolver = shadowOf(getContext().getContentResolver());
			// The streams open the file itself, so what is written through the Uri lands on disk;
			// the lambdas wrap IOException as unchecked.
			resolver.registerOutputStreamSupplier(item, () -> {
				try {
					return new FileOutputStream(file);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			resolver.registerInputStreamSupplier(item, () -> {
				try {
					return new FileInputStream(file);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			Bundle scanned = new Bundle();
			// The item's Uri goes back under Intent.EXTRA_STREAM in the reply bundle.
			scanned.putParcelable(Intent.EXTRA_STREAM, item);
			return scanned;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			// update reports one row changed and delete none; query and getType give fixed
			// answers.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}
	}

	/** Media.getBitmap as the device runs it (Robolectric's own gives a blank 100x100 image): the Uri's bytes, decoded. */
	@Implements(MediaStore.Images.Media.class)
	public static class DeviceMediaBitmap {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
			// try-with-resources closes the stream; decodeStream gives null for bytes that are not
			// an image.
			try (InputStream in = resolver.openInputStream(uri)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	@Before
	public void device() {
		// The folder must exist before any file is written into it; deleting both files starts
		// every test with no kept photo.
		FOLDER.mkdirs();
		PHOTO.delete();
		CAMERA_PHOTO.delete();
		// Registers the provider under the media store's authority, so the app's Media calls on
		// the content resolver reach it.
		mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@After
	public void closePeers() throws IOException {
		for (Peer peer : peers) {
			peer.close();
		}
		PHOTO.delete();
		CAMERA_PHOTO.delete();
	}

	private Peer peer(String phone) throws IOException {
		// Each peer's nick is "nick" followed by its phone, so peer("5557108") is listed as
		// "nick5557108" in the channel test.
		Peer peer = new Peer(phone, "nick" + phone, "pass1");
		peers.add(peer);
		return peer;
	}

	/** A JPEG of that size, red on its left half and blue on its right. */
	private static byte[] jpeg(int width, int height) {
		// Blue fill with red drawn over x from 0 to width/2: for 120x90, columns 0 to 59 are red
		// and the rest blue; quality 95 keeps the colours close enough for the pixel checks.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(bitmap).drawRect(0, 0, width / 2f, height, red);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	private static void write(File file, byte[] bytes) throws IOException {
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
	}

	/**
	 * Sizes are compared as "WIDTHxHEIGHT" strings, so a failure shows both numbers.
	 */
	private static String size(Bitmap bitmap) {
		return bitmap.getWidth() + "x" + bitmap.getHeight();
	}

	private static String size(byte[] jpeg) {
		return size(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
	}

	private static Bitmap shownPhoto(Infomation infomation) {
		// Reads the bitmap of the drawable the photo view holds; the cast fails if that drawable
		// is not a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) infomation.findViewById(R.id.iv_my_image)).getDrawable()).getBitmap();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A press and release of the Edit/Done button, whose touch listener does the work. */
	private static void pressChange(Infomation infomation) {
		View button = infomation.findViewById(R.id.btn_infomation_bottom_change);
		// Both events share the down time; the up comes 50 ms later at the same point (5,5) inside
		// the button.
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private Infomation openMyInfo(ChannelList channelList) {
		// Menu item 20003 of the channel list opens My info; the screen is returned once AppFlow
		// has followed it and it is connected.
		shadowOf(channelList).clickMenuItem(20003);
		return AppFlow.followConnected(server, channelList, Infomation.class);
	}

	/** The phone turned: the page made again from its saved state, and connected again. */
	private static Infomation turned(Infomation infomation) {
		// The shadow's controller field is private, so it is read by reflection; recreate runs the
		// activity through saving its state and building a new instance, which it returns.
		ActivityController<Infomation> controller = ReflectionHelpers.getField(shadowOf(infomation), "controller");
		Infomation again = controller.recreate().get();
		// The new instance has to reach the server again before its views are checked.
		AppFlow.awaitConnected(again);
		return again;
	}

	/** The photo the server gives others for that phone's profile. */
	private static byte[] photoOthersSee(Peer other, String phone) throws IOException {
		// Two round trips: the profile query, answered as 253, gives the photo's id, and the photo
		// query, answered as 263, gives its bytes.
		CmProFileQuery query = new CmProFileQuery();
		query.setSession_id(other.session);
		query.setPhone(phone);
		other.send(query);
		CmPhotoQuery photo = new CmPhotoQuery();
		photo.setSession_id(other.session);
		photo.setPhotoId(new ProFileQueryHandler(other.await(253)).getPhoto());
		other.send(photo);
		return new PhotoQueryHandler(other.await(263)).getBPhoto();
	}

	// job 1
	@Test
	public void showsTheKeptProfileAndPhoto() throws IOException {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5557001", "ivy", "pass1"));
		// what an earlier update kept
		channelList.getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE).edit().putString("AGE", "29").putInt("SEX", 1).commit();
		write(PHOTO, jpeg(120, 90));

		Infomation infomation = openMyInfo(channelList);
		assertEquals("ivy", text(infomation, R.id.tv_default_myinfo_nick));
		assertEquals("29", text(infomation, R.id.tv_default_myinfo_age));
		assertEquals("FEMALE", text(infomation, R.id.tv_default_myinfo_sex));
		Bitmap shown = shownPhoto(infomation);
		assertEquals("120x90", size(shown));
		// Pixel (10,45) lies in the red left half and (110,45) in the blue right half of the
		// 120x90 image, so the photo was shown neither mirrored nor turned.
		assertTrue(Color.red(shown.getPixel(10, 45)) > 200 && Color.blue(shown.getPixel(10, 45)) < 60);
		assertTrue(Color.blue(shown.getPixel(110, 45)) > 200 && Color.red(shown.getPixel(110, 45)) < 60);

		// turned, it shows them again and Edit starts from them; the photo went to no gallery
		Infomation turned = turned(infomation);
		assertEquals("ivy", text(turned, R.id.tv_default_myinfo_nick));
		assertEquals("29", text(turned, R.id.tv_default_myinfo_age));
		assertEquals("FEMALE", text(turned, R.id.tv_default_myinfo_sex));
		assertEquals("120x90", size(shownPhoto(turned)));
		pressChange(turned);
		assertEquals("ivy", text(turned, R.id.et_change_myinfo_nick));
		// lastId is still 0: neither an insert nor scan_file reached the media store.
		assertEquals(0, mediaStore.lastId.get());
	}

	// job 2
	@Test
	public void anEditWithAPickedPhotoIsSentAndShown() throws IOException {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5557002", "jack", "pass1"));
		Peer other = peer("5557102");
		Infomation infomation = openMyInfo(channelList);

		pressChange(infomation);
		assertEquals(View.VISIBLE, infomation.findViewById(R.id.rl_change_myinfo).getVisibility());
		assertEquals("jack", text(infomation, R.id.et_change_myinfo_nick));
		// The girl button sets the sex that is saved as 1 and shown as FEMALE.
		infomation.findViewById(R.id.btn_change_myinfo_girl).performClick();
		type(infomation, R.id.et_change_myinfo_nick, "jacky");
		type(infomation, R.id.et_change_myinfo_age, "33");

		// the gallery gives a 400x300 photo, shown 200 wide, then turned
		infomation.findViewById(R.id.iv_my_image).performClick();
		infomation.findViewById(R.id.btn_photo_menu_load).performClick();
		Intent picker = shadowOf(infomation).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/4242");
		// The Uri is only registered with the resolver; the picker's result hands it back as the
		// intent's data.
		shadowOf(infomation.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(400, 300)));
		shadowOf(infomation).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		// Keeping the 4:3 ratio at 200 wide makes the 400x300 photo 200x150.
		assertEquals("200x150", size(shownPhoto(infomation)));
		infomation.findViewById(R.id.btn_turn_image).performClick();
		// Turning swaps the sides to 150x200, which is also the size kept in PHOTO and sent to the
		// server.
		assertEquals("150x200", size(shownPhoto(infomation)));

		// The second press is Done: it sends the edit, and the success popup comes once the server
		// answers.
		pressChange(infomation);
		TestServer.idleUntil(() -> infomation.getString(R.string.popup_success_profile_update).equals(defaultDialogText()));
		assertEquals("jacky", text(infomation, R.id.tv_default_myinfo_nick));
		assertEquals("33", text(infomation, R.id.tv_default_myinfo_age));
		assertEquals("FEMALE", text(infomation, R.id.tv_default_myinfo_sex));
		SharedPreferences kept = infomation.getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
		assertEquals("jacky", kept.getString("NICK", ""));
		assertEquals("33", kept.getString("AGE", ""));
		assertEquals(1, kept.getInt("SEX", -1));
		assertEquals("150x200", size(Files.readAllBytes(PHOTO.toPath())));

		// what the server now tells others
		CmProFileQuery query = new CmProFileQuery();
		query.setSession_id(other.session);
		query.setPhone(StaticData.phone);
		other.send(query);
		// A query from another user proves that the server stored the new nick, age and sex.
		ProFileQueryHandler profile = new ProFileQueryHandler(other.await(253));
		assertEquals("jacky", profile.getNick());
		assertEquals("33", profile.getAge());
		assertEquals("FEMALE", profile.getSex());
		assertEquals("150x200", size(photoOthersSee(other, StaticData.phone)));
	}

	// job 2: storage that can't keep the photo's file
	@Test
	public void aPickedPhotoIsSentEvenWhenItsFileCannotBeWritten() throws IOException {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5557009", "olive", "pass1"));
		Peer other = peer("5557109");
		// A directory at PHOTO's path makes writing the photo file fail.
		PHOTO.mkdir();
		Infomation infomation = openMyInfo(channelList);
		pressChange(infomation);
		infomation.findViewById(R.id.iv_my_image).performClick();
		infomation.findViewById(R.id.btn_photo_menu_load).performClick();
		Intent picker = shadowOf(infomation).getNextStartedActivity();
		Uri picked = Uri.parse("content://media/external/images/media/4243");
		shadowOf(infomation.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(400, 300)));
		shadowOf(infomation).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
		pressChange(infomation);
		// awaitError also serves to wait for the success popup; the photo still reaches the server
		// at 200x150.
		awaitError(infomation, R.string.popup_success_profile_update);
		assertEquals("200x150", size(photoOthersSee(other, StaticData.phone)));
	}

	// job 2: the saved nick is the one the next channel sends
	@Test
	public void theSavedNickIsTheOneTheNextChannelSends() throws IOException {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5557008", "Marisol", "pass1"));
		Infomation infomation = openMyInfo(channelList);
		pressChange(infomation);
		type(infomation, R.id.et_change_myinfo_nick, "Marisol Quint");
		// turned while typing: the typed nick stays
		infomation = turned(infomation);
		pressChange(infomation);
		awaitError(infomation, R.string.popup_success_profile_update);

		// The peer enters channel 1, the channel just entered, so both users appear in its list.
		Channel channel = ChannelTest.entered(server, channelList, "Club");
		peer("5557108").enterChannel("1");
		TestServer.idleUntil(() -> ChannelTest.nicks(channel, R.id.ll_channel_user_list).size() == 2);
		// The list shows the saved nick, space included, ahead of the peer's.
		assertEquals(List.of("Marisol Quint", "nick5557108"), ChannelTest.nicks(channel, R.id.ll_channel_user_list));
	}

	@Test
	public void aCameraPhotoIsReadFromItsFileAndSent() throws IOException {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5557003", "kate", "pass1"));
		Infomation infomation = openMyInfo(channelList);

		pressChange(infomation);
		infomation.findViewById(R.id.iv_my_image).performClick();
		infomation.findViewById(R.id.btn_photo_menu_photographing).performClick();
		Intent camera = shadowOf(infomation).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes where it was told
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = infomation.getContentResolver().openOutputStream(output)) {
			// The test writes a 320x240 JPEG through the resolver to the Uri the camera intent
			// carries.
			out.write(jpeg(320, 240));
		}
		// RESULT_OK with no data: the screen has to find the photo at its output Uri.
		shadowOf(infomation).receiveResult(camera, Activity.RESULT_OK, null);
		// 320x240 scaled to 200 wide gives 200x150.
		assertEquals("200x150", size(shownPhoto(infomation)));
		assertFalse(CAMERA_PHOTO.exists());

		pressChange(infomation);
		TestServer.idleUntil(() -> infomation.getString(R.string.popup_success_profile_update).equals(defaultDialogText()));
		assertEquals("200x150", size(Files.readAllBytes(PHOTO.toPath())));
		// With no sex button pressed, the profile shows MALE.
		assertEquals("MALE", text(infomation, R.id.tv_default_myinfo_sex));
	}

	@Test
	public void aPasswordChangeNeedsTheOldPasswordAndTheSameNewOneTwice() throws IOException {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5557004", "liam", "pass1"));
		Infomation infomation = openMyInfo(channelList);
		pressChange(infomation);
		infomation.findViewById(R.id.btn_pwd_change).performClick();
		assertEquals(View.VISIBLE, infomation.findViewById(R.id.rl_pwd_input).getVisibility());

		// refused on the phone: the message shows at once and no progress dialog
		String[][] refused = {
				{"", "pass2", "pass2", infomation.getString(R.string.popup_error_input_pwd)},
				{"pass1", "", "pass2", infomation.getString(R.string.popup_error_input_pwd)},
				{"pass1", "pass2", "", infomation.getString(R.string.popup_error_input_repwd)},
				{"pass1", "pass2", "pass3", infomation.getString(R.string.popup_error_input_repwd)}};
		for (String[] fields : refused) {
			type(infomation, R.id.et_pwd_input_old, fields[0]);
			type(infomation, R.id.et_pwd_input_new, fields[1]);
			type(infomation, R.id.et_pwd_input_retype, fields[2]);
			pressChange(infomation);
			assertEquals(fields[3], defaultDialogText());
			// the popup opens wide enough to show the whole message
			shadowOf(Looper.getMainLooper()).idle();
			TextView message = dialogWith(R.id.tv_default_popup_text).findViewById(R.id.tv_default_popup_text);
			assertTrue(message.getLayout().getHeight() <= message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
			ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
		}

		// refused by the server: the old password is wrong
		type(infomation, R.id.et_pwd_input_old, "wrong");
		type(infomation, R.id.et_pwd_input_new, "pass2");
		type(infomation, R.id.et_pwd_input_retype, "pass2");
		pressChange(infomation);
		awaitError(infomation, R.string.popup_error_profile_update_fail);
		// After the server refuses, the edit panel stays open for another try.
		assertEquals(View.VISIBLE, infomation.findViewById(R.id.rl_change_myinfo).getVisibility());

		// Only the old password is typed again; the new and retyped fields keep pass2.
		type(infomation, R.id.et_pwd_input_old, "pass1");
		pressChange(infomation);
		awaitError(infomation, R.string.popup_success_profile_update);
		assertEquals("pass2", infomation.getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE).getString("PWD", ""));
		// Login codes 402 for the old password and 200 for the new one show that the server
		// changed it.
		assertEquals(402, Peer.logInCode(StaticData.phone, "liam", "pass1"));
		assertEquals(200, Peer.logInCode(StaticData.phone, "liam", "pass2"));
	}

	// job 6, one of the enter errors: the channel's password changed since the invite
	@Test
	public void inviteToAChannelWhosePasswordChangedIsRefused() throws IOException {
		AppFlow.registerRing();
		Peer host = peer("5557105");
		host.createChannel("Party", "1111", "");
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5557005", "mia", "pass1"));
		Infomation infomation = openMyInfo(channelList);

		host.invite(StaticData.phone, "1", "Join the party");
		AppFlow.awaitInvite();
		// The invite dialog names the inviting host by nick.
		assertEquals("NICK : nick5557105", text(dialogWith(R.id.tv_invite_body).findViewById(R.id.tv_invite_title)));

		// the host leaves, and channel 1 is made again with another password
		host.endSession(host.session, host.phone);
		peer("5557106").createChannel("Quiet", "2222", "");

		// Joining channel 1 now fails with the retype-password error, and My info stays open.
		dialogWith(R.id.tv_invite_body).findViewById(R.id.btn_join).performClick();
		awaitError(infomation, R.string.popup_error_input_repwd);
		assertFalse(infomation.isFinishing());
	}

	private static String text(View view) {
		// Overload for a view already found, such as a title inside a dialog.
		return ((TextView) view).getText().toString();
	}

	// job 7
	@Test
	public void menuAndARefusedSession() throws IOException {
		Peer other = peer("5557107");
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5557007", "noah", "pass1"));
		Infomation infomation = openMyInfo(channelList);

		// its own item does nothing; the channel list's goes back with no result
		shadowOf(infomation).clickMenuItem(20003);
		assertFalse(infomation.isFinishing());
		shadowOf(infomation).clickMenuItem(20001);
		assertTrue(infomation.isFinishing());
		// Going back by the channel list's item sets RESULT_CANCELED, unlike the refused session
		// below.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(infomation).getResultCode());

		// the session ends on the server; the next My info is refused (291, -1) and goes back with no menu
		other.endSession(StaticData.session_id, StaticData.phone);
		shadowOf(channelList).clickMenuItem(20003);
		Infomation refused = server.follow(channelList, Infomation.class);
		TestServer.idleUntil(refused::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(refused).getResultCode());
		// getIntExtra also defaults to 0, so this holds whether sel_menu is 0 or absent, as long
		// as a result intent was set.
		assertEquals(0, shadowOf(refused).getResultIntent().getIntExtra("sel_menu", 0));
	}
}
