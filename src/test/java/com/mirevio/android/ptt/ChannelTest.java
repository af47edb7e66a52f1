/*
 * Robolectric tests that drive the Channel activity against a per-test TestServer, while Peer
 * objects act as the channel's other members over the control protocol and Voice objects act as
 * their UDP voice lines. A typical test enters or creates channel "1" from the app, then has peers
 * join, send commands and await numbered replies, and checks the screen, toasts, dialogs or the
 * replies. State crosses tests through StaticData, the process-wide codec and ShadowAudioTrack's
 * static listeners. The closing list and the AudioRecord source are cleaned up after each test.
 * Helpers at the end encode and decode codec payloads and measure loudness, so played or sent
 * audio can be told apart from silence.
 */
package com.mirevio.android.ptt;

import static com.mirevio.android.ptt.AppFlow.defaultDialogText;
import static com.mirevio.android.ptt.AppFlow.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.data.UserInfo;
import com.mirevio.android.ptt.net.sax.helper.ChannelInfoHandler;
import com.mirevio.android.ptt.net.sax.helper.InviteMessage;
import com.mirevio.android.ptt.net.sax.helper.KeyQueryHandler;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmChannelOut;
import com.mirevio.android.ptt.net.send.CmForcedExit;
import com.mirevio.android.ptt.net.send.CmFriendInvite;
import com.mirevio.android.ptt.net.send.CmKeyQuery;
import com.mirevio.android.ptt.net.send.CmRecordEnd;
import com.mirevio.android.ptt.net.send.CmRtpQuery;
import com.mirevio.android.ptt.sql.FriendExecSql;
import com.mirevio.android.ptt.util.RtpPacket;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The Channel screen's jobs, entered from the app's start, with the other members driven over the protocol. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/**
	 * JUnit builds a new instance of this class for each test, so each test gets its own
	 * TestServer; the app and every Peer connect to it.
	 */
	@Rule
	public TestServer server = new TestServer();

	/**
	 * Everything a test opens is collected here: peers, voice sockets, and the removal of the
	 * AudioTrack listener added in speaking. closePeers closes them in the order they were added.
	 */
	private final List<Closeable> closing = new ArrayList<>();

	@Before
	public void profileFolder() {
		// mkdirs creates the folder at Channel.PROP_FILE_PATH and any missing parents, and does
		// nothing when the folder already exists.
		new File(Channel.PROP_FILE_PATH).mkdirs();
	}

	@After
	public void closePeers() throws IOException {
		for (Closeable c : closing) {
			c.close();
		}
		// The AudioRecord source provider is static shadow state, so a ToneMicrophone installed by
		// one test is removed here and does not feed the next test.
		ShadowAudioRecord.clearSource();
	}

	Peer peer(String digits, String nick) throws IOException {
		// Peer phones take the form "+1:" plus the digits, and all use the password "pass1". Each
		// test passes digits that no other peer in that test uses.
		Peer peer = new Peer("+1:" + digits, nick, "pass1");
		closing.add(peer);
		return peer;
	}

	/** Signs up, logs in, makes a channel from the list and returns its screen once the session is confirmed (291). */
	Channel entered(String digits, String nick, String title) {
		return entered(server, digits, nick, title);
	}

	static Channel entered(TestServer server, String digits, String nick, String title) {
		return entered(server, AppFlow.startLoggedIn(server, digits, nick, "pass1"), title);
	}

	static Channel entered(TestServer server, ChannelList list, String title) {
		// Waits until no dialog containing R.id.tv_content is showing, so the caller starts from
		// the bare channel screen.
		Channel channel = AppFlow.enterNewChannel(server, list, title);
		TestServer.idleUntil(() -> dialogWith(R.id.tv_content) == null);
		return channel;
	}

	/** Taps the one channel the list shows (above its footer) and returns the screen it opens. */
	Channel enteredFirstListed(ChannelList list) {
		// A count of 2 means the one channel row plus the list's footer. Position 0 is then the
		// channel to tap.
		TestServer.idleUntil(() -> ((ListView) list.findViewById(R.id.ListView01)).getAdapter().getCount() == 2);
		ListView rows = list.findViewById(R.id.ListView01);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// Waits until the list has started an intent for Channel, then has the server build that
		// activity from it.
		TestServer.idleUntil(() -> {
			android.content.Intent next = shadowOf(list).peekNextStartedActivity();
			return next != null && next.getComponent().getClassName().equals(Channel.class.getName());
		});
		return server.follow(list, Channel.class);
	}

	static String text(Channel channel, int id) {
		return ((TextView) channel.findViewById(id)).getText().toString();
	}

	/** The nicks in a member list (the user tab's or the minimap's). */
	static List<String> nicks(Channel channel, int listId) {
		ViewGroup rows = channel.findViewById(listId);
		List<String> nicks = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) rows.getChildAt(i);
			// Takes the last child of each row as the nick view. This depends on the row layout
			// that both member lists share.
			nicks.add(((TextView) row.getChildAt(row.getChildCount() - 1)).getText().toString());
		}
		return nicks;
	}

	static void touch(View view, int action) {
		// Down time, event time, x, y and meta state are all 0. Only the action matters to the
		// talk and tab buttons these tests press.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
	}

	/** Runs the main looper in 100 ms steps of its clock until the condition holds. */
	static void advanceUntil(BooleanSupplier condition) {
		TestServer.idleUntil(() -> {
			// Each poll first moves the main looper's clock 100 ms ahead, so delayed posts such as
			// the talk counter's ticks come due. A long wait therefore spans many simulated
			// seconds.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		});
	}

	/** The next 223 whose MASTER-ID is that phone ("" when the floor is free). */
	static KeyQueryHandler floor(Peer peer, String masterId) {
		while (true) {
			// Earlier 223s with another master are consumed and dropped. A 223 already passed over
			// cannot be matched by a later call.
			KeyQueryHandler key = new KeyQueryHandler(peer.await(223));
			if (key.getMasterId().equals(masterId)) {
				return key;
			}
		}
	}

	static void askFloor(Peer peer) throws IOException {
		CmKeyQuery key = new CmKeyQuery();
		key.setSession_id(peer.session);
		// Every test works in channel "1", the first channel created on its fresh server.
		key.setChNum("1");
		peer.send(key);
	}

	static void freeFloor(Peer peer) throws IOException {
		CmRecordEnd end = new CmRecordEnd();
		end.setSession_id(peer.session);
		// The record end carries the peer's own phone and session. The tests then wait for the 223
		// with an empty master to see the floor freed.
		end.setPhone(peer.phone);
		peer.send(end);
	}

	// job 1
	@Test
	public void enteringShowsTheChannelAndItsMembers() throws IOException {
		Channel channel = entered("5553001", "amy", "Lunch");
		// TextView03 holds the channel title given when it was created.
		assertEquals("Lunch", text(channel, R.id.TextView03));
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).equals(List.of("amy")));

		Peer bob = peer("5553101", "bob");
		bob.enterChannel("1");
		// The order of the user list here is amy, the channel's maker, then bob, who joined after
		// her.
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).equals(List.of("amy", "bob")));
		// Both tab labels show the member count in parentheses, so "(2)" for amy and bob.
		assertEquals("(2)", text(channel, R.id.tv_user_list_text));
		assertEquals("(2)", text(channel, R.id.tv_mapview_text));
		// With two members the map carries two overlays.
		assertEquals(2, ((MapView) channel.findViewById(R.id.mapview)).getOverlays().size());
		// Clicking the radar makes the minimap's member list visible. That list shows the same
		// members in the same order.
		channel.findViewById(R.id.radar).performClick();
		assertEquals(View.VISIBLE, channel.findViewById(R.id.sv_map_user_list).getVisibility());
		assertEquals(List.of("amy", "bob"), nicks(channel, R.id.ll_map_user_list));

		// a new fix is sent (213) and every member's list shows it (221)
		shadowOf(locationManager()).simulateLocation(here());
		// Idling runs the location callback on the main looper, which sends the fix. geoOf then
		// waits for a member list whose entry for the app's phone reads "35.5,128.5", the lat,long
		// of here().
		shadowOf(Looper.getMainLooper()).idle();
		geoOf(bob, StaticData.phone, "35.5,128.5");

		CmChannelOut out = new CmChannelOut();
		out.setSession_id(bob.session);
		out.setPhone(bob.phone);
		bob.send(out);
		// After bob's channel-out, the app's list drops back to amy alone and the count to "(1)".
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).equals(List.of("amy")));
		assertEquals("(1)", text(channel, R.id.tv_user_list_text));
	}

	// job 1: location access off
	@Test
	public void withLocationAccessOffNoGeoCodeIsSent() throws IOException {
		ChannelList list = AppFlow.startLoggedIn(server, "5553012", "max", "pass1");
		// Menu item 20004 opens the Setting screen, which server.follow then builds from the
		// started intent.
		shadowOf(list).clickMenuItem(20004);
		Setting setting = server.follow(list, Setting.class);
		setting.findViewById(R.id.btn_location_access_off).performClick();
		// The OK button applies the location-off choice before the list screen is handed back.
		setting.findViewById(R.id.btn_setting_bottom_ok).performClick();
		AppFlow.handBack(list, setting);
		// the channel is made where the phone was last seen; entering and moving send no geo code over it
		Channel channel = AppFlow.enterNewChannel(server, list, "Quiet");
		TestServer.idleUntil(() -> dialogWith(R.id.tv_content) == null);
		// The simulated fix has the same coordinates as the last known fix that lastSeenHere sets.
		// The geo code that bob's list shows for the app is "35.5,128.5".
		shadowOf(locationManager()).simulateLocation(here());
		shadowOf(Looper.getMainLooper()).idle();
		Peer bob = peer("5553112", "bob");
		bob.enterChannel("1");
		geoOf(bob, StaticData.phone, "35.5,128.5");
		// Two members in the user list confirm that bob's entry reached the app with location
		// access off.
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).size() == 2);
	}

	// job 1: the phone moves
	@Test
	public void aMoveSendsTheNewFix() throws IOException {
		entered("5553013", "nina", "Walk");
		Peer bob = peer("5553113", "bob");
		bob.enterChannel("1");
		Location moved = here();
		// Only the latitude changes, so the geo code that geoOf waits for becomes "35.6,128.5".
		// Earlier lists that still show 35.5 are skipped.
		moved.setLatitude(35.6);
		shadowOf(locationManager()).simulateLocation(moved);
		shadowOf(Looper.getMainLooper()).idle();
		geoOf(bob, StaticData.phone, "35.6,128.5");
	}

	// job 1: a channel of more than fifty others on the radar
	@Test
	public void theRadarDrawsABigChannel() throws IOException {
		peer("5553114", "bob").createChannel("Crowd", "", "60");
		for (int i = 0; i < 50; i++) {
			// Bob's channel plus these 50 peers make 51 members. Olga's entry makes the 52 checked
			// below.
			peer(Integer.toString(5554000 + i), "p" + i).enterChannel("1");
		}
		ChannelList list = AppFlow.startLoggedIn(server, "5553014", "olga", "pass1");
		Channel channel = enteredFirstListed(list);
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).size() == 52);
		// Draws the radar onto a 100×100 bitmap. The test passes when drawing 52 members completes
		// without an exception.
		channel.findViewById(R.id.radar).draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
	}

	@Before
	public void lastSeenHere() {
		// StaticData's coordinates and the location manager's last known GPS fix are set before
		// each test, so a channel made at start has a known position.
		StaticData.latitude = 37.39054562632674;
		StaticData.longitude = 126.94960176944733;
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, here());
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	static Location here() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(35.5);
		here.setLongitude(128.5);
		// The fix is stamped with the current time, so it counts as recent rather than old.
		here.setTime(System.currentTimeMillis());
		return here;
	}

	/** Waits for a member list (221) that shows that member at that geo code. */
	static void geoOf(Peer peer, String phone, String geo) {
		while (true) {
			// Reads each 221 in turn and returns only when one lists that phone with exactly that
			// geo string. Lists that don't match are discarded.
			for (UserInfo user : new ChannelInfoHandler(peer.await(221)).getChannelInfo().getUserInfo()) {
				if (user.getPhone().equals(phone) && user.getGeoCode().equals(geo)) {
					return;
				}
			}
		}
	}

	// job 2
	@Test
	public void holdingTalkSendsTheRecordedToneToTheOtherMember() throws IOException {
		// Every AudioRecord the app opens from here on reads the 440 Hz tone in real time.
		ShadowAudioRecord.setSourceProvider(record -> new ToneMicrophone());
		Channel channel = entered("5553002", "cara", "Radio");
		Peer bob = peer("5553102", "bob");
		bob.enterChannel("1");
		// The voice line is opened after bob enters, because its constructor sends the keep-alive
		// and waits for bob's 293.
		Voice bobVoice = voice(bob);

		View talk = channel.findViewById(R.id.btn_talk);
		touch(talk, MotionEvent.ACTION_DOWN);
		// The press asks for the floor. Bob's 223 naming the app's phone as master shows the floor
		// was granted.
		floor(bob, StaticData.phone);
		// Advances the main clock until the talk label reads the app's phone followed by "(15)".
		// RelativeLayout12 is the talking indicator checked next.
		advanceUntil(() -> text(channel, R.id.tv_talk_count).equals(StaticData.phone + "(15)"));
		assertEquals(View.VISIBLE, channel.findViewById(R.id.RelativeLayout12).getVisibility());

		RtpPacket first = bobVoice.receive();
		assertEquals(0, first.getSequenceNumber());
		// 236 bytes = a 12-byte RTP header + 4 bytes for the one CSRC + the 220-byte payload of
		// ten codec frames.
		assertEquals(236, first.getLength());
		byte[] payload = new byte[220];
		first.getPayload(payload, 0);
		// The tone's amplitude of 8000 gives an RMS near 5657. A threshold of 2000 still leaves
		// room for codec loss while ruling out silence.
		assertTrue(rms(decode(payload)) > 2000);

		// a lost packet asked for again (235): the app sends it once more
		CmRtpQuery again = new CmRtpQuery();
		again.setSession_id(bob.session);
		again.setRtpSeq("0");
		bob.send(again);
		// receiveSequence skips newer packets until the app resends sequence 0. The resent payload
		// must match the first byte for byte.
		RtpPacket resent = bobVoice.receiveSequence(0);
		byte[] resentPayload = new byte[220];
		resent.getPayload(resentPayload, 0);
		assertEquals(java.util.Arrays.toString(payload), java.util.Arrays.toString(resentPayload));

		touch(talk, MotionEvent.ACTION_UP);
		// One 100 ms step lets the release run on the main looper. Bob's 223 with an empty master
		// then shows the floor was freed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		floor(bob, "");
		TestServer.idleUntil(() -> channel.findViewById(R.id.RelativeLayout12).getVisibility() == View.INVISIBLE);
	}

	// job 3
	@Test
	@Config(shadows = SampleAudioTrack.class)
	public void theOtherMembersToneIsPlayedAndALostPacketAskedFor() throws IOException, InterruptedException {
		Voice bobVoice = speaking("5553003", "5553103");
		byte[] payload = tone();
		// Packets 0–5 go out with SSRC 77 at 20 ms spacing, skipping 3. The gap makes the app ask
		// for sequence 3 with a 235.
		for (int seq = 0; seq < 6; seq++) {
			if (seq != 3) {
				bobVoice.send(seq, 77, payload);
			}
			Thread.sleep(20);
		}
		assertEquals(3, new MainHandler(bobVoice.peer.await(235)).getRtpSeq());
		bobVoice.send(3, 77, payload);
		// Each payload decodes to 1600 samples, so 4800 samples means at least three packets'
		// worth have been played.
		TestServer.idleUntil(() -> playedSamples(played) >= 1600 * 3);
		assertTrue(rms(pcm(played)) > 2000);
	}

	// job 3: a talk whose first packet is lost plays from the packet that came
	@Test
	@Config(shadows = SampleAudioTrack.class)
	public void aTalkWhoseFirstPacketIsLostPlaysTheNext() throws IOException, InterruptedException {
		Voice bobVoice = speaking("5553014", "5553114");
		// one codec serves the process (the app and these tests): started afresh and encoded in the order played, its
		// encoder and decoder stay in step for the tests after
		StaticData.sCodec.init();
		byte[] tone = tone();
		// Silence is 1600 zero samples, encoded in the same ten-frame layout as the tone.
		byte[] silence = encode(new short[1600]);
		// an earlier talk of one packet, then a new one (another SSRC) whose packet 0 is lost
		bobVoice.send(0, 77, silence);
		for (int seq = 1; seq < 4; seq++) {
			Thread.sleep(20);
			bobVoice.send(seq, 78, seq == 1 ? tone : silence);
		}
		// One tone packet among two played gives an RMS of about 4000 (5657 over √2). Two silent
		// packets would give close to 0.
		TestServer.idleUntil(() -> playedSamples(played) >= 1600 * 2);
		assertTrue(rms(pcm(played)) > 2000);
	}

	/**
	 * The AudioTrack listener adds to this list while the test thread reads it. playedSamples and
	 * pcm hold its lock for the whole read.
	 */
	final List<byte[]> played = java.util.Collections.synchronizedList(new ArrayList<>());

	/** Enters a channel where bob holds the floor, and returns his voice line; what the app plays is kept in played. */
	Voice speaking(String digits, String bobDigits) throws IOException {
		ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data);
		ShadowAudioTrack.addAudioDataListener(listener);
		// ShadowAudioTrack's listeners are static. Queuing the removal in closing stops this
		// test's list from filling during later tests.
		closing.add(() -> ShadowAudioTrack.removeAudioDataListener(listener));
		entered(digits, "dora", "Radio");
		Peer bob = peer(bobDigits, "bob");
		bob.enterChannel("1");
		Voice bobVoice = voice(bob);
		askFloor(bob);
		// Bob asks for the floor and waits for the 223 naming himself, so the app treats his
		// packets as the current talk.
		floor(bob, bob.phone);
		return bobVoice;
	}

	/** A 1600-sample read of the tone, encoded as Channel sends it. */
	static byte[] tone() {
		short[] tone = new short[1600];
		// from = 0 starts the sine at phase zero, the same samples a fresh ToneMicrophone hands
		// over on its first read.
		ToneMicrophone.fill(tone, 0, 1600, 0);
		return encode(tone);
	}

	// job 2: the floor's rules
	@Test
	public void theFloorIsRefusedWhileHeldAndEndsAfterFifteenSeconds() throws IOException {
		ShadowAudioRecord.setSourceProvider(record -> new ToneMicrophone());
		Channel channel = entered("5553004", "erin", "Radio");
		Peer bob = peer("5553104", "bob");
		bob.enterChannel("1");
		voice(bob);
		View talk = channel.findViewById(R.id.btn_talk);
		Vibrator vibrator = (Vibrator) channel.getSystemService(Context.VIBRATOR_SERVICE);

		// bob holds the floor: the app shows him speaking and its press is refused
		askFloor(bob);
		floor(bob, bob.phone);
		// While bob holds the floor, the talk label shows his nick "bob".
		TestServer.idleUntil(() -> text(channel, R.id.tv_talk_count).equals("bob"));
		touch(talk, MotionEvent.ACTION_DOWN);
		// The refusal is signalled by vibration. The wait ends once the shadow vibrator reports
		// vibrating.
		TestServer.idleUntil(() -> shadowOf(vibrator).isVibrating());
		touch(talk, MotionEvent.ACTION_UP);
		freeFloor(bob);
		floor(bob, "");
		TestServer.idleUntil(() -> channel.findViewById(R.id.RelativeLayout12).getVisibility() == View.INVISIBLE);

		// held past 15 s (the app's clock is the wall clock), the burst ends by itself and frees the floor
		touch(talk, MotionEvent.ACTION_DOWN);
		floor(bob, StaticData.phone);
		// The label reaching "(8)" shows the counter is moving under the advanced clock. The next
		// wait runs until the burst has ended by itself.
		advanceUntil(() -> text(channel, R.id.tv_talk_count).equals(StaticData.phone + "(8)"));
		advanceUntil(() -> channel.findViewById(R.id.RelativeLayout12).getVisibility() == View.INVISIBLE);
		floor(bob, "");

		// a press within a second of the record end is refused without asking for the floor; later it is asked
		vibrator.cancel();
		touch(talk, MotionEvent.ACTION_DOWN);
		assertTrue(shadowOf(vibrator).isVibrating());
		touch(talk, MotionEvent.ACTION_UP);
		// Real sleep, because the one-second guard uses the wall clock. 1100 ms is just past it,
		// so the next press asks for the floor.
		sleep(1100);
		touch(talk, MotionEvent.ACTION_DOWN);
		floor(bob, StaticData.phone);
		touch(talk, MotionEvent.ACTION_UP);
		advanceUntil(() -> channel.findViewById(R.id.RelativeLayout12).getVisibility() == View.INVISIBLE);
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Wraps the interrupt as an AssertionError, so callers need no throws clause and an
			// interrupted wait fails the test.
			throw new AssertionError(e);
		}
	}

	/** The member's row in the user tab, which is opened first. */
	static View memberRow(Channel channel, String nick) {
		// An ACTION_UP on the user-list button switches to the user tab before its rows are
		// searched.
		touch(channel.findViewById(R.id.btn_user_list), MotionEvent.ACTION_UP);
		ViewGroup rows = channel.findViewById(R.id.ll_channel_user_list);
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each row's tag is its UserInfo, so rows are matched by nick rather than by position.
			if (((UserInfo) rows.getChildAt(i).getTag()).getNick().equals(nick)) {
				return rows.getChildAt(i);
			}
		}
		throw new AssertionError("no member " + nick);
	}

	// job 5
	@Test
	public void membersAreMessagedAndFriendsInvited() throws IOException {
		Channel channel = entered("5553006", "gus", "Club");
		Peer bob = peer("5553106", "bob");
		bob.enterChannel("1");
		Peer carl = peer("5553206", "carl");
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).size() == 2);

		// a message to a member, and one from him
		memberRow(channel, "bob").performClick();
		TestServer.idleUntil(() -> channel.findViewById(R.id.btn_channel_user_profile_message).getVisibility() == View.VISIBLE);
		channel.findViewById(R.id.btn_channel_user_profile_message).performClick();
		Dialog message = dialogWith(R.id.et_sms_message);
		AppFlow.type(message, R.id.et_sms_message, "Hello bob");
		message.findViewById(R.id.btn_invite).performClick();
		// The send is confirmed by the default dialog showing poup_msg_message_ok. Bob then
		// receives a 219 carrying the text and the sender's nick "gus".
		assertEquals(channel.getString(R.string.poup_msg_message_ok), defaultDialogText());
		InviteMessage got = new InviteMessage(bob.await(219));
		assertEquals("Hello bob", got.getMsg());
		assertEquals("gus", got.getNick());

		CmFriendInvite back = new CmFriendInvite();
		back.setSession_id(bob.session);
		// Bob's CmFriendInvite is addressed to the app's phone in channel "1". The app shows its
		// text in the invite dialog, which is then dismissed.
		back.setPhone(StaticData.phone);
		back.setChnum("1");
		back.setMsg("Hi gus");
		bob.send(back);
		TestServer.idleUntil(() -> "Hi gus".equals(AppFlow.dialogText(R.id.tv_invite_body)));
		dialogWith(R.id.tv_invite_body).findViewById(R.id.btn_ok).performClick();

		// friends from the friend database, found by search: an app user is invited, anyone else offered an SMS
		FriendExecSql friends = new FriendExecSql();
		friends.init(channel);
		// Carl is a connected peer but not in the channel. Cathy's phone belongs to no peer, which
		// leads the app to offer her an SMS instead of an invite.
		friends.insertFriend(carl.phone, "1", "0", "carl", 1);
		friends.insertFriend("+1:5553999", "1", "0", "cathy", 1);
		friends.close();
		invite(channel, "carl", "Join us");
		TestServer.idleUntil(() -> channel.getString(R.string.popup_msg_invitation).equals(defaultDialogText()));
		assertEquals("Join us", new InviteMessage(carl.await(219)).getMsg());

		invite(channel, "cathy", "Get the app");
		TestServer.idleUntil(() -> channel.getString(R.string.popup_msg_sms_ok).equals(defaultDialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The SMS goes to the digits without the "+1:" prefix, and its text is prefixed with
		// "[PLAYTALK] ".
		assertEquals("5553999", sms.getDestinationAddress());
		assertEquals("[PLAYTALK] Get the app", sms.getText());
		// The last sent SMS is cleared after it is checked. The invitation popup is shown once the
		// SMS dialog has been confirmed.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		assertEquals(channel.getString(R.string.popup_msg_invitation), defaultDialogText());
	}

	static void invite(Channel channel, String search, String text) {
		channel.findViewById(R.id.btn_channel_user_list_invitation).performClick();
		Dialog find = dialogWith(R.id.et_search_text);
		AppFlow.type(find, R.id.et_search_text, search);
		find.findViewById(R.id.btn_search_ok).performClick();
		ListView results = find.findViewById(R.id.lv_search_result);
		// The search must return exactly one row, so the first row tapped is the friend named by
		// the search.
		assertEquals(1, results.getAdapter().getCount());
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Dialog message = dialogWith(R.id.et_sms_message);
		AppFlow.type(message, R.id.et_sms_message, text);
		message.findViewById(R.id.btn_invite).performClick();
	}

	// job 6
	@Test
	public void theModeratorPutsAMemberOut() throws IOException {
		Channel channel = entered("5553007", "hal", "Club");
		Peer bob = peer("5553107", "bob");
		bob.enterChannel("1");
		Peer carl = peer("5553207", "carl");
		carl.enterChannel("1");
		// hal, bob and carl make three members, so the moderator has two others to choose from.
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).size() == 3);

		memberRow(channel, "bob").performClick();
		TestServer.idleUntil(() -> channel.findViewById(R.id.btn_channel_user_profile_kick).getVisibility() == View.VISIBLE);
		channel.findViewById(R.id.btn_channel_user_profile_kick).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
		// The kick is confirmed by a toast. Bob receives a 227 naming channel "1", and the list
		// drops to hal and carl.
		TestServer.idleUntil(() -> channel.getString(R.string.msg_user_kick_ok).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1", new MainHandler(bob.await(227)).getChNum());
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).equals(List.of("hal", "carl")));

		// one who left while the moderator was deciding: 401
		memberRow(channel, "carl").performClick();
		TestServer.idleUntil(() -> channel.findViewById(R.id.btn_channel_user_profile_kick).getVisibility() == View.VISIBLE);
		channel.findViewById(R.id.btn_channel_user_profile_kick).performClick();
		CmChannelOut out = new CmChannelOut();
		out.setSession_id(carl.session);
		out.setPhone(carl.phone);
		carl.send(out);
		// Carl's 209 confirms his exit was handled before the moderator presses OK. The app then
		// receives the 401 and shows popup_error_channel_kick_phone.
		carl.await(209);
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
		AppFlow.awaitError(channel, R.string.popup_error_channel_kick_phone);
	}

	// job 6: the member put out
	@Test
	public void aMemberPutOutLeavesTheChannel() throws IOException {
		Peer bob = peer("5553108", "bob");
		bob.createChannel("Bob's", "", "");
		ChannelList list = AppFlow.startLoggedIn(server, "5553008", "ivy", "pass1");
		Channel channel = enteredFirstListed(list);
		TestServer.idleUntil(() -> dialogWith(R.id.tv_content) == null);
		// Bob made the channel and is listed before ivy, who entered from the list.
		assertEquals(List.of("bob", "ivy"), nicks(channel, R.id.ll_channel_user_list));

		// not the moderator: no kick on another's profile
		memberRow(channel, "bob").performClick();
		TestServer.idleUntil(() -> channel.findViewById(R.id.btn_channel_user_profile_message).getVisibility() == View.VISIBLE);
		// For a member who is not the moderator, another's profile shows the message button but
		// hides the kick button (GONE).
		assertEquals(View.GONE, channel.findViewById(R.id.btn_channel_user_profile_kick).getVisibility());

		CmForcedExit kick = new CmForcedExit();
		kick.setSession_id(bob.session);
		kick.setPhone(StaticData.phone);
		bob.send(kick);
		// Bob's forced exit of the app's phone is answered with a 225 whose return code is 200.
		assertEquals(200, new MainHandler(bob.await(225)).getRetCode());
		TestServer.idleUntil(channel::isFinishing);
		// FINISH_FLAG 1 is the result Channel sets when the user leaves or is put out. A lost
		// connection sets 2.
		assertEquals(1, shadowOf(channel).getResultIntent().getIntExtra("FINISH_FLAG", 0));
		assertEquals(channel.getString(R.string.msg_channel_kick), ShadowToast.getTextOfLatestToast());
	}

	// job 8
	@Test
	public void backAndTheExitDialogLeaveTheChannel() throws IOException {
		Channel channel = entered("5553010", "kim", "Club");
		Peer bob = peer("5553110", "bob");
		bob.enterChannel("1");
		TestServer.idleUntil(() -> nicks(channel, R.id.ll_channel_user_list).size() == 2);

		channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(channel.getString(R.string.popup_msg_channel_exit), defaultDialogText());
		// Cancel closes the exit dialog and the screen stays. Only OK on the second press finishes
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_cancel).performClick();
		assertFalse(channel.isFinishing());
		channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
		assertTrue(channel.isFinishing());
		assertEquals(1, shadowOf(channel).getResultIntent().getIntExtra("FINISH_FLAG", 0));
		while (true) {
			ChannelInfoHandler info = new ChannelInfoHandler(bob.await(221));
			// Bob reads member lists until one shows a single member, which means the app's leave
			// reached the server.
			if (info.getChannelInfo().getUserInfo().size() == 1) {
				break;
			}
		}
	}

	// job 8: a lost connection
	@Test
	public void aLostConnectionClosesTheChannel() {
		Channel channel = entered("5553011", "lee", "Club");
		// Stopping the server drops the app's connection. Channel then finishes with FINISH_FLAG
		// 2.
		server.server.stop();
		TestServer.idleUntil(channel::isFinishing);
		assertEquals(2, shadowOf(channel).getResultIntent().getIntExtra("FINISH_FLAG", 0));
	}

	/** Robolectric's AudioTrack hands only byte writes to its data listeners; Channel writes 16-bit samples, handed on here as their bytes. */
	@Implements(AudioTrack.class)
	public static class SampleAudioTrack extends ShadowAudioTrack {
		@Implementation
		protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
			byte[] bytes = new byte[sizeInShorts * 2];
			ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(audioData, offsetInShorts, sizeInShorts);
			int written = native_write_byte(bytes, 0, bytes.length, format, isBlocking);
			return written < 0 ? written : written / 2;
		}
	}

	/**
	 * Each played chunk is 16-bit little-endian, so it holds its byte length divided by 2 samples.
	 */
	static int playedSamples(List<byte[]> played) {
		synchronized (played) {
			int n = 0;
			for (byte[] b : played) n += b.length / 2;
			return n;
		}
	}

	static short[] pcm(List<byte[]> played) {
		synchronized (played) {
			// Calls playedSamples while already holding the lock; Java monitors are reentrant, so
			// the size and the copy see the same list.
			short[] out = new short[playedSamples(played)];
			int at = 0;
			for (byte[] b : played) {
				ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out, at, b.length / 2);
				at += b.length / 2;
			}
			return out;
		}
	}

	/** Ten codec frames of a 1600-sample read, each a length byte and the frame, as Channel packs them. */
	static byte[] encode(short[] pcm) {
		byte[] payload = new byte[220];
		byte[] frame = new byte[50];
		int at = 0;
		for (int i = 0; i < 10; i++) {
			// Each of the ten calls encodes 160 samples, covering 1600 in total. The returned n is
			// the coded length. Copying n + 1 bytes takes the frame's length byte along with its
			// codec bytes.
			int n = StaticData.sCodec.encode(pcm, i * 160, frame, 160);
			System.arraycopy(frame, 0, payload, at, n + 1);
			at += n + 1;
		}
		// The ten frames must fill exactly the 220-byte payload Channel sends, which is 22 bytes a
		// frame when every frame is the same size.
		assertEquals(220, at);
		return payload;
	}

	static short[] decode(byte[] payload) {
		short[] pcm = new short[1600];
		short[] frame = new short[160];
		int at = 0;
		for (int i = 0; i < 220; ) {
			// The length byte is read unsigned through & 0xFF. The next n bytes are one codec
			// frame, and i then moves past both.
			int n = payload[i] & 0xFF;
			byte[] coded = java.util.Arrays.copyOfRange(payload, i + 1, i + 1 + n);
			int samples = StaticData.sCodec.decode(coded, frame, n);
			System.arraycopy(frame, 0, pcm, at, samples);
			at += samples;
			i += n + 1;
		}
		// Ten frames of 160 samples must decode to exactly 1600 samples, the length of one read.
		assertEquals(1600, at);
		return pcm;
	}

	static double rms(short[] pcm) {
		double sum = 0;
		for (short s : pcm) sum += (double) s * s;
		// Root mean square of the samples. A full-scale sine of amplitude 8000 gives 8000 / √2 ≈
		// 5657, and silence gives 0.
		return Math.sqrt(sum / pcm.length);
	}

	/** A microphone that hears a 440 Hz tone, handing over samples as fast as a real one records them. */
	static class ToneMicrophone implements ShadowAudioRecord.AudioRecordSource {
		private int at;

		static void fill(short[] buf, int off, int size, int from) {
			for (int i = 0; i < size; i++) {
				// The sine has amplitude 8000 at 440 Hz for an 8000 Hz sample rate. from continues
				// the phase, so successive reads join without a jump.
				buf[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (from + i) / 8000.0));
			}
		}

		@Override
		public int readInShortArray(short[] buf, int off, int size, boolean blocking) {
			fill(buf, off, size, at);
			// at carries the sample position across reads, so the next read continues where this
			// one ended.
			at += size;
			try {
				// At 8000 samples per second, 8 samples take 1 ms. A 1600-sample read therefore
				// sleeps 200 ms, the time a real microphone needs to record it.
				Thread.sleep(size / 8);
			} catch (InterruptedException e) {
				// An interrupted read reports 0 samples read instead of throwing.
				return 0;
			}
			return size;
		}
	}

	Voice voice(Peer peer) throws IOException {
		Voice voice = new Voice(peer);
		closing.add(voice);
		return voice;
	}

	/** A member's voice line: UDP to the relay (9007), RTP built with the app's RtpPacket, the session as the one CSRC. */
	static class Voice implements Closeable {
		final DatagramSocket socket = new DatagramSocket();
		final Peer peer;
		final long session;

		Voice(Peer peer) throws IOException {
			this.peer = peer;
			session = Long.parseLong(peer.session);
			socket.connect(new InetSocketAddress("127.0.0.1", 9007));
			// With a 5 s timeout, receive throws SocketTimeoutException when no packet comes.
			// receiveSequence treats that as nothing received yet.
			socket.setSoTimeout(5000);
			// The bare packet with sequence 0 and SSRC 0 registers this socket with the relay. The
			// peer's 293 on the control connection confirms the registration.
			send(0, 0, null);
			peer.await(293);
		}

		/** A packet; with no payload it is the bare keep-alive that tells the server where this member listens. */
		void send(int seq, long ssrc, byte[] payload) throws IOException {
			// 16 header bytes (12 fixed + 4 for the one CSRC) followed by room for a 220-byte
			// payload. The initial length of 16 makes a packet without a payload header-only.
			RtpPacket packet = new RtpPacket(new byte[16 + 220], 16);
			packet.setPayloadType(97);
			packet.setSequenceNumber(seq);
			packet.setSscr(ssrc);
			packet.setCscrCount(1);
			// The peer's numeric session is the only CSRC, which ties the packet to that member's
			// session.
			packet.setCscrList(new long[] {session});
			if (payload != null) {
				packet.setPayload(payload, payload.length);
			}
			// Sends getLength bytes: 16 for the keep-alive and 236 with a payload.
			socket.send(new DatagramPacket(packet.getPacket(), packet.getLength()));
		}

		RtpPacket receive() throws IOException {
			byte[] buf = new byte[2048];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			socket.receive(p);
			// The RtpPacket is built over only the bytes received, so getLength and getPayload
			// match the datagram.
			return new RtpPacket(buf, p.getLength());
		}

		/** The next packet with that sequence number, while the app's main looper runs. */
		RtpPacket receiveSequence(int seq) throws IOException {
			// The one-element array lets the lambda store the packet it finds. Packets with other
			// sequence numbers are read and dropped.
			RtpPacket[] found = new RtpPacket[1];
			TestServer.idleUntil(() -> {
				try {
					RtpPacket p = receive();
					if (p.getSequenceNumber() == seq) {
						found[0] = p;
					}
				} catch (java.net.SocketTimeoutException e) {
					// none yet
				} catch (IOException e) {
					// Only a timeout counts as waiting; any other socket error fails the test at
					// once.
					throw new AssertionError(e);
				}
				return found[0] != null;
			});
			return found[0];
		}

		@Override
		public void close() {
			socket.close();
		}
	}
}
