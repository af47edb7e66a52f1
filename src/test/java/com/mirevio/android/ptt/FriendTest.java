/*
 * Drives the Friend screen under Robolectric against the TestServer rule. Each test logs in
 * through AppFlow, fills the stub contacts, and makes peers that hold their own server sessions.
 * It then opens the friends screen from the channel list's menu and checks the list, the kept
 * database rows, dialogs, SMS and started activities. FriendReadThread is shared by the whole
 * process, so newReader clears it before each test and close stops it afterwards, along with every
 * Peer made through peer(). Most checks go through TestServer.idleUntil, since the contact read,
 * the upload and the server's answers arrive off the main thread.
 */
package com.mirevio.android.ptt;

import static com.mirevio.android.ptt.AppFlow.defaultDialogText;
import static com.mirevio.android.ptt.AppFlow.dialogWith;
import static com.mirevio.android.ptt.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirevio.android.ptt.data.FriendInfo;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.net.sax.helper.InviteMessage;
import com.mirevio.android.ptt.sql.FriendExecSql;
import com.mirevio.android.ptt.util.FriendReadThread;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import stub.contacts.Contacts;

@RunWith(RobolectricTestRunner.class)
public class FriendTest {

	/**
	 * JUnit requires a rule field to be public; the server it runs answers both the app and the
	 * peers.
	 */
	@Rule
	public TestServer server = new TestServer();

	/**
	 * Every Peer made through peer() is recorded here so close() can close it after the test,
	 * whether the test passed or failed.
	 */
	private final List<Peer> peers = new ArrayList<>();

	/**
	 * The reader is one for the process: each test starts with a new one, as a fresh app would; and
	 * no text sent before this test is taken for its sign-up code.
	 */
	@Before
	public void newReader() {
		FriendReadThread._instance = null;
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	@After
	public void close() throws IOException {
		// Stops the reader this test used; the next test's newReader then drops it so a new one is
		// built.
		FriendReadThread.getInstance().stop();
		for (Peer peer : peers) {
			peer.close();
		}
	}

	private Peer peer(String digits, String nick) throws IOException {
		// Each peer signs up with the "+1:" prefix that kept phones carry (the first test reads
		// "+1:5550601" back from the database), the given nick and the password the tests log in
		// with.
		Peer peer = new Peer("+1:" + digits, nick, "pass1");
		peers.add(peer);
		return peer;
	}

	/** The friends screen from the channel list's menu, once the contacts have been read. */
	private Friend friends(ChannelList channelList) {
		// The screen is opened only once the reader reports state 2; the first test later sees it
		// back at 0 after the upload.
		TestServer.idleUntil(() -> FriendReadThread.getInstance().isReadState() == 2);
		// Menu item 20002 of the channel list opens the friends screen, which follow hands back as
		// the started Friend activity.
		shadowOf(channelList).clickMenuItem(20002);
		return server.follow(channelList, Friend.class);
	}

	/** Waits for the upload (107) to be answered and the list to hold that many friends. */
	private static Friend uploaded(Friend friend, int rows) {
		// Both conditions are needed: with rows at 0 the count alone would hold before any upload,
		// so FRIEND-UP above 0 is what proves the answer came.
		TestServer.idleUntil(() -> friendUp(friend) > 0 && names(friend).size() == rows);
		return friend;
	}

	private static long friendUp(Activity screen) {
		// Reads the FRIEND-UP time from the PLAYTALK preferences; the default of 0 means nothing
		// was uploaded yet.
		return screen.getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE).getLong("FRIEND-UP", 0L);
	}

	/**
	 * Names in the adapter's order, which is the order tests compare whole lists in.
	 */
	private static List<String> names(Friend friend) {
		ListAdapter adapter = ((ListView) friend.findViewById(R.id.lv_friend_list)).getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((FriendInfo) adapter.getItem(i)).getName());
		}
		return names;
	}

	private static View row(Friend friend, String name) {
		ListView list = friend.findViewById(R.id.lv_friend_list);
		// The row is built anew by the adapter for that position, so its delete button reflects
		// the current edit mode; a name not in the list gives -1 from indexOf.
		return list.getAdapter().getView(names(friend).indexOf(name), null, list);
	}

	/** Taps a friend and waits for the details (215). */
	private static void details(Friend friend, String name) {
		ListView list = friend.findViewById(R.id.lv_friend_list);
		int position = names(friend).indexOf(name);
		// performItemClick takes the row view, its position and an id; the position is passed as
		// the id as well.
		list.performItemClick(row(friend, name), position, position);
		// The detail panel turns visible only after the answer, so the caller reads its texts only
		// after this wait.
		TestServer.idleUntil(() -> friend.findViewById(R.id.rl_friend_detail).getVisibility() == View.VISIBLE);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static List<FriendInfo> kept(Activity screen) {
		// Opens the friend database directly, reads every row and closes it, so tests see all kept
		// rows, unlinked ones included.
		FriendExecSql db = new FriendExecSql();
		db.init(screen);
		List<FriendInfo> all = db.searchFriend();
		db.close();
		return all;
	}

	private static void add(Friend friend, String text) {
		// Opens the add dialog from the bottom bar, types the name or number into its search field
		// and confirms; the caller checks what follows.
		friend.findViewById(R.id.btn_friend_bottom_add).performClick();
		Dialog dialog = dialogWith(R.id.et_search_text);
		type(dialog, R.id.et_search_text, text);
		dialog.findViewById(R.id.btn_search_ok).performClick();
	}

	private static void pressOk() {
		// Answers whichever dialog was shown last, so it must come right after the dialog it is
		// meant for.
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
	}

	// job 1
	@Test
	public void contactsWhoUseTheAppBecomeFriends() throws IOException {
		peer("5550601", "bob");
		Contacts.add("Bob", "5550601");
		Contacts.add("Carol", "5550602");
		Contacts.add("Amy", "5550600");
		Contacts.add("No number");
		long before = System.currentTimeMillis();
		// Only the contact who is also a peer on the server becomes a friend: the contact with no
		// number, the one not signed up and the user's own number are all left out.
		Friend friend = uploaded(friends(AppFlow.startLoggedIn(server, "5550600", "amy", "pass1")), 1);

		assertEquals(Arrays.asList("Bob"), names(friend));
		List<FriendInfo> kept = kept(friend);
		assertEquals(1, kept.size());
		assertEquals("+1:5550601", kept.get(0).getPhone());
		assertEquals(1, kept.get(0).getApp());
		// the upload time, so the reader waits a day before it reads the contacts again
		assertTrue(friendUp(friend) >= before && friendUp(friend) <= System.currentTimeMillis());
		assertEquals(0, FriendReadThread.getInstance().isReadState());
	}
	// job 2
	@Test
	public void listRefreshesAddsAndDeletes() throws IOException {
		peer("5550701", "bob");
		Contacts.add("Bob", "5550701");
		Contacts.add("Carol", "5550702");
		Friend friend = uploaded(friends(AppFlow.startLoggedIn(server, "5550700", "amy", "pass1")), 1);

		// added by a contact's name, or by a phone number
		add(friend, "carol");
		assertEquals(friend.getString(R.string.popup_msg_add_friend), defaultDialogText());
		pressOk();
		add(friend, "5550703");
		assertEquals(Arrays.asList("Bob", "Carol", "5550703"), names(friend));

		// a friend kept elsewhere (Channel's add) shows once the list is refreshed
		FriendExecSql db = new FriendExecSql();
		db.init(friend);
		// Written straight into the database, the row is not on screen until the refresh button
		// reloads the list.
		db.insertFriend("+1:5550704", "1", "0", "Dan", 1);
		db.close();
		friend.findViewById(R.id.btn_friend_bottom_reflush).performClick();
		assertEquals(Arrays.asList("Bob", "Carol", "5550703", "Dan"), names(friend));

		// deleted in edit mode, after the question
		friend.findViewById(R.id.btn_friend_bottom_edit).performClick();
		// Edit mode hides the default bottom bar and shows a delete button on each row.
		assertEquals(View.GONE, friend.findViewById(R.id.rl_friend_bottom_default).getVisibility());
		View del = row(friend, "Carol").findViewById(R.id.btn_friend_del);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		assertTrue(defaultDialogText().endsWith(friend.getString(R.string.popup_msg_delete)));
		// Cancel on the delete question leaves all four rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_cancel).performClick();
		assertEquals(4, names(friend).size());
		row(friend, "Carol").findViewById(R.id.btn_friend_del).performClick();
		pressOk();
		assertEquals(Arrays.asList("Bob", "5550703", "Dan"), names(friend));
		// The OK button leaves edit mode and hides the rows' delete buttons again.
		friend.findViewById(R.id.btn_friend_bottom_ok).performClick();
		assertEquals(View.GONE, row(friend, "Bob").findViewById(R.id.btn_friend_del).getVisibility());
	}

	// the rules the list rests on
	@Test
	public void deletedFriendsStayDeletedAndNoContactsIsAnEmptyList() throws IOException {
		peer("5550801", "bob");
		Contacts.add("Bob", "5550801");
		Friend friend = uploaded(friends(AppFlow.startLoggedIn(server, "5550800", "amy", "pass1")), 1);

		// the row stays, unlinked, so the next upload does not bring the friend back
		friend.findViewById(R.id.btn_friend_bottom_edit).performClick();
		row(friend, "Bob").findViewById(R.id.btn_friend_del).performClick();
		pressOk();
		// The kept row's link falls to "0" instead of the row being removed.
		assertEquals("0", kept(friend).get(0).getLink());
		// With the reader put back to state 2, the refresh is followed until the reader is at 0
		// again and no progress dialog shows; the unlinked friend still stays off the list.
		FriendReadThread.getInstance().setIsReadState(2);
		friend.findViewById(R.id.btn_friend_bottom_reflush).performClick();
		TestServer.idleUntil(() -> FriendReadThread.getInstance().isReadState() == 0 && dialogWith(R.id.ProgressBar01) == null);
		assertEquals(0, names(friend).size());
		// adding the friend again links the row again
		add(friend, "Bob");
		pressOk();
		assertEquals(Arrays.asList("Bob"), names(friend));
		// a name that is no contact and no number adds nothing
		add(friend, "Zed");
		// A name that matches nothing leaves the search dialog open and adds no row.
		assertTrue(dialogWith(R.id.et_search_text) != null);
		assertEquals(1, kept(friend).size());
	}

	@Test
	public void aPhoneWithNoContactsHasNoFriends() {
		// With rows at 0 the wait rests on FRIEND-UP alone.
		Friend friend = uploaded(friends(AppFlow.startLoggedIn(server, "5550900", "amy", "pass1")), 0);

		assertEquals("", defaultDialogText());
		assertEquals(0, kept(friend).size());
	}

	// job 3
	@Test
	public void detailsShowTheFriendsChannelWhichCanBeJoined() throws IOException {
		// The first peer's channel has password "1234", so joining it asks for the password; the
		// second peer has no channel.
		peer("5551001", "bob").createChannel("Bob's room", "1234", "");
		peer("5551002", "carol");
		Contacts.add("Bob", "5551001");
		Contacts.add("Carol", "5551002");
		Friend friend = uploaded(friends(AppFlow.startLoggedIn(server, "5551000", "amy", "pass1")), 2);

		details(friend, "Carol");
		// A friend with no channel shows NONE and no join button.
		assertEquals("CHANNEL : NONE", text(friend, R.id.tv_friend_detail_chinfo));
		assertEquals(View.GONE, friend.findViewById(R.id.btn_friend_detail_join).getVisibility());
		friend.findViewById(R.id.iv_friend_detail_close).performClick();

		details(friend, "Bob");
		assertEquals("NAME : Bob\nPHONE : +1:5551001", text(friend, R.id.tv_friend_detail_info));
		assertEquals("CHANNEL 1 : Bob's room", text(friend, R.id.tv_friend_detail_chinfo));
		friend.findViewById(R.id.btn_friend_detail_join).performClick();
		// private: its password first; a wrong one is refused
		type(dialogWith(R.id.et_pwd), R.id.et_pwd, "0000");
		dialogWith(R.id.et_pwd).findViewById(R.id.btn_ok).performClick();
		// The refusal leaves the details closed, so they are opened again before the right
		// password is tried.
		AppFlow.awaitError(friend, R.string.popup_error_input_repwd);
		details(friend, "Bob");
		friend.findViewById(R.id.btn_friend_detail_join).performClick();
		type(dialogWith(R.id.et_pwd), R.id.et_pwd, "1234");
		dialogWith(R.id.et_pwd).findViewById(R.id.btn_ok).performClick();

		TestServer.idleUntil(() -> shadowOf(friend).peekNextStartedActivity() != null);
		// Joining ends in a started Channel activity whose CHNUM and TITLE extras name the peer's
		// channel 1.
		Intent started = shadowOf(friend).getNextStartedActivity();
		assertEquals(Channel.class.getName(), started.getComponent().getClassName());
		assertEquals("1", started.getStringExtra("CHNUM"));
		assertEquals("Bob's room", started.getStringExtra("TITLE"));
	}

	// job 4
	@Test
	public void friendsAreInvitedThroughTheServerOrBySms() throws IOException {
		Peer bob = peer("5551101", "bob");
		Contacts.add("Bob", "5551101");
		Contacts.add("Carol", "5551102");
		Friend friend = uploaded(friends(AppFlow.startLoggedIn(server, "5551100", "amy", "pass1")), 1);

		// Carol does not use the app: an SMS invitation, once she says yes
		add(friend, "Carol");
		pressOk();
		details(friend, "Carol");
		assertEquals(friend.getString(R.string.popup_error_no_app_user), text(friend, R.id.tv_friend_detail_chinfo));
		friend.findViewById(R.id.btn_friend_detail_access).performClick();
		assertEquals(friend.getString(R.string.popup_msg_app_sms_ok), defaultDialogText());
		pressOk();
		// The shadow keeps only the last sent text, so it is cleared right after being read to
		// keep a later check from seeing this one.
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// The SMS goes to the bare contact number, without the "+1:" prefix of kept phones.
		assertEquals("5551102", sms.getDestinationAddress());
		assertEquals(friend.getString(R.string.sms_app_invite_msg, "amy"), sms.getText());
		assertEquals(friend.getString(R.string.popup_msg_app_invitation), defaultDialogText());
		pressOk();

		// Bob does: the invite message goes through the server
		details(friend, "Bob");
		friend.findViewById(R.id.btn_friend_detail_access).performClick();
		// Waits until the peer receives a message with code 219 and parses its body as an
		// InviteMessage carrying the sender's nick and the text.
		InviteMessage invite = new InviteMessage(bob.await(219));
		assertEquals("amy", invite.getNick());
		assertEquals(friend.getString(R.string.sms_invite_msg, "amy"), invite.getMsg());
		// The confirmation comes only after the server answers, so it is waited for instead of
		// read at once.
		TestServer.idleUntil(() -> friend.getString(R.string.popup_msg_invitation).equals(defaultDialogText()));
	}

	// the screen among the others
	@Test
	public void menuHandBackAndLostSession() throws IOException {
		ChannelList channelList = AppFlow.startLoggedIn(server, "5551200", "amy", "pass1");

		// Notice hands back "sel_menu" 20002: the friends screen opens; its menu hands back the next
		shadowOf(channelList).clickMenuItem(20005);
		Notice notice = server.follow(channelList, Notice.class);
		shadowOf(notice).clickMenuItem(20002);
		// handBack delivers the finished screen's result to the channel list; the next follow
		// proves that the list then opened the friends screen.
		AppFlow.handBack(channelList, notice);
		Friend friend = server.follow(channelList, Friend.class);
		shadowOf(friend).clickMenuItem(20004);
		AppFlow.handBack(channelList, friend);
		server.follow(channelList, Setting.class);

		// its session gone, it hands back a bare RESULT_OK: back to the login
		Peer other = peer("5551201", "bob");
		// Ending the user's session from another peer makes the next friends screen meet a refused
		// session.
		other.endSession(StaticData.session_id, StaticData.phone);
		shadowOf(channelList).clickMenuItem(20002);
		Friend lost = server.follow(channelList, Friend.class);
		TestServer.idleUntil(lost::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(lost).getResultCode());
		AppFlow.handBack(channelList, lost);
		// A result of RESULT_OK with no menu item makes the channel list finish too.
		assertTrue(channelList.isFinishing());
	}

	@Test
	public void anInviteWhileTheFriendsShowCanBeJoined() throws IOException {
		AppFlow.registerRing();
		Peer host = peer("5551301", "bob");
		host.createChannel("Party", "2468", "");
		Friend friend = uploaded(friends(AppFlow.startLoggedIn(server, "5551300", "amy", "pass1")), 0);

		// The invite arrives while the friends screen is in front; its join button starts Channel
		// from that screen.
		host.invite(StaticData.phone, "1", "Come along");
		AppFlow.awaitInvite();
		dialogWith(R.id.tv_invite_body).findViewById(R.id.btn_join).performClick();

		TestServer.idleUntil(() -> shadowOf(friend).peekNextStartedActivity() != null);
		Intent started = shadowOf(friend).getNextStartedActivity();
		assertEquals(Channel.class.getName(), started.getComponent().getClassName());
		assertEquals("Party", started.getStringExtra("TITLE"));
	}
}
