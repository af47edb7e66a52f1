/*
 * Drives the channel list screen as a logged-in user against the TestServer rule. Other phones, as
 * Peers made by channelOf, first make channels on the server. AppFlow then signs up and logs in,
 * and loaded waits for the first page before a test taps rows, the footer, popups and bottom
 * buttons. Rows are found by title through the list's adapter, whose last item is the footer, so
 * titles, row and tap agree on positions. Peers stay connected for the whole test and are closed
 * after it; mid-test a Peer can also enter a channel, end the app's session or send an invite.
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
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirevio.android.ptt.data.ChannelInfo;
import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.net.sax.helper.ChannelInitListHandler;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmChannelEnter;
import com.mirevio.android.ptt.net.send.CmChannelInitList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

	@Rule
	public TestServer server = new TestServer();

	/**
	 * Filled only by channelOf, so every channel-making phone stays connected, and its channel
	 * stays on the server, until closePeers runs.
	 */
	private final List<Peer> peers = new ArrayList<>();

	@After
	public void closePeers() throws IOException {
		for (Peer peer : peers) {
			peer.close();
		}
	}

	/** Another phone that makes a channel and stays in it; pwd "" for a public one, limit "" for the server's. */
	private Peer channelOf(String phone, String title, String pwd, String limit) throws IOException {
		// Each peer logs in with its own phone, and its nick is derived from it, so a detail popup
		// can show "nick5552400" for the phone 5552400.
		Peer peer = new Peer(phone, "nick" + phone, "pass1");
		peers.add(peer);
		peer.createChannel(title, pwd, limit);
		return peer;
	}

	private static ChannelList loaded(ChannelList channelList, int rows) {
		// The row count alone is not enough. A refresh starts from 51 rows and is waited on for
		// 50, so the wait also requires the progress dialog to be gone, meaning the request has
		// been answered.
		TestServer.idleUntil(() -> titles(channelList, R.id.ListView01).size() == rows && !progressShowing());
		return channelList;
	}

	private static boolean progressShowing() {
		return ChannelList.progressDialog != null && ChannelList.progressDialog.isShowing();
	}

	/** The titles of a list's rows; the footer, last, is left out. */
	private static List<String> titles(Activity screen, int listId) {
		ListAdapter adapter = ((ListView) screen.findViewById(listId)).getAdapter();
		List<String> titles = new ArrayList<>();
		// The loop stops one short of getCount so the footer item, which is not a ChannelInfo, is
		// never cast. An adapter holding only the footer gives an empty list.
		for (int i = 0; i < adapter.getCount() - 1; i++) {
			titles.add(((ChannelInfo) adapter.getItem(i)).getTitle());
		}
		return titles;
	}

	private static View row(Activity screen, int listId, String title) {
		ListView list = screen.findViewById(listId);
		// The title must be in the list: indexOf gives -1 otherwise, and getView is then asked for
		// position -1.
		int position = titles(screen, listId).indexOf(title);
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(Activity screen, int listId, String title) {
		ListView list = screen.findViewById(listId);
		int position = titles(screen, listId).indexOf(title);
		// The position is passed as both the position and the id, matching how the tests tap the
		// footer, for example 50 and 50.
		list.performItemClick(row(screen, listId, title), position, position);
	}

	private static View footer(Activity screen, int listId) {
		ListView list = screen.findViewById(listId);
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static boolean footerShows(Activity screen, int listId) {
		// The footer stays in the adapter at all times; whether it offers more rows is read from
		// the visibility of its first child.
		return ((ViewGroup) footer(screen, listId)).getChildAt(0).getVisibility() == View.VISIBLE;
	}




	/** The Channel screen that the list started, after its progress dialog went. */
	private static Intent channelStarted(ChannelList channelList) {
		TestServer.idleUntil(() -> shadowOf(channelList).peekNextStartedActivity() != null);
		// getNextStartedActivity consumes the intent, so a later call in the same test sees only
		// screens started afterwards.
		Intent started = shadowOf(channelList).getNextStartedActivity();
		assertEquals(Channel.class.getName(), started.getComponent().getClassName());
		return started;
	}

	// job 6
	@Test
	public void listPagesRefreshesAndSearches() throws IOException {
		// Fifty peer channels plus "Hiking club" give 51 channels. The first page shows 50, so the
		// footer must offer a 51st.
		for (int i = 1; i <= 50; i++) {
			channelOf("5552" + (100 + i), "Talk " + i, "", "");
		}
		channelOf("5552200", "Hiking club", "", "");
		ChannelList channelList = loaded(AppFlow.startLoggedIn(server, "5552001", "dana", "pass1"), 50);
		assertTrue(footerShows(channelList, R.id.ListView01));

		ListView list = channelList.findViewById(R.id.ListView01);
		// Tapping the footer at position 50 asks for the next page, which adds the one remaining
		// channel and leaves nothing more to offer.
		list.performItemClick(footer(channelList, R.id.ListView01), 50, 50);
		loaded(channelList, 51);
		assertEquals("Hiking club", titles(channelList, R.id.ListView01).get(50));
		assertFalse(footerShows(channelList, R.id.ListView01));
		// without its text the footer takes no room: no blank row to tap
		View footer = footer(channelList, R.id.ListView01);
		footer.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(0, footer.getMeasuredHeight());

		// A 52nd channel is made before the refresh. The list drops back to one page of 50, so the
		// footer shows again.
		channelOf("5552201", "Book club", "", "");
		channelList.findViewById(R.id.btn_channel_list_bottom_reflush).performClick();
		loaded(channelList, 50);
		assertTrue(footerShows(channelList, R.id.ListView01));

		channelList.findViewById(R.id.btn_channel_list_bottom_input).performClick();
		type(channelList, R.id.et_search_name, "club");
		channelList.findViewById(R.id.btn_search_ok).performClick();
		TestServer.idleUntil(() -> channelList.findViewById(R.id.ListView02).getVisibility() == View.VISIBLE);
		// The search list returns both channels whose title holds "club", in the order they were
		// made, while the main list is hidden.
		assertEquals(List.of("Hiking club", "Book club"), titles(channelList, R.id.ListView02));
		assertEquals(View.GONE, channelList.findViewById(R.id.ListView01).getVisibility());

		channelList.findViewById(R.id.btn_channel_list_bottom_search_back).performClick();
		assertEquals(View.VISIBLE, channelList.findViewById(R.id.ListView01).getVisibility());
		assertEquals(View.GONE, channelList.findViewById(R.id.ListView02).getVisibility());
		assertEquals(View.VISIBLE, channelList.findViewById(R.id.rl_channel_list_bottom).getVisibility());
	}

	// job 7
	@Test
	public void newChannelIsCreatedAndOpened() throws IOException {
		channelOf("5552300", "Talk", "", "");
		// The peer's channel exists first, so the channel made here is expected to get number 2.
		ChannelList channelList = loaded(AppFlow.startLoggedIn(server, "5552002", "erin", "pass1"), 1);

		channelList.findViewById(R.id.btn_channel_list_bottom_new).performClick();
		TestServer.idleUntil(() -> dialogWith(R.id.et_channel_max_user) != null);
		Dialog newChannel = dialogWith(R.id.et_channel_max_user);
		assertEquals("50", ((TextView) newChannel.findViewById(R.id.et_channel_max_user)).getText().toString());
		newChannel.findViewById(R.id.btn_ok).performClick();
		// Pressing OK with an empty title only raises the error popup. The dialog stays open, so
		// the same newChannel is filled in next.
		awaitError(channelList, R.string.popup_error_input_channel_name);

		type(newChannel, R.id.EditText01, "Night walk");
		newChannel.findViewById(R.id.RelativeLayout05).performClick();
		type(newChannel, R.id.et_channel_pwd, "4321");
		// One press of the left button lowers the default 50 to 49, which the server then reports
		// as the maximum.
		newChannel.findViewById(R.id.btn_channel_max_user_left).performClick();
		newChannel.findViewById(R.id.btn_ok).performClick();

		Intent started = channelStarted(channelList);
		assertEquals("2", started.getStringExtra("CHNUM"));
		assertEquals("Night walk", started.getStringExtra("TITLE"));
		assertTrue(started.getBooleanExtra("CREATE", false));
		assertEquals(StaticData.phone, started.getStringExtra("MASTERID"));

		// what the server holds, as another phone's list shows it
		Peer other = peers.get(0);
		// Another phone's list query, filtered by "Night", reads the new channel back from the
		// server rather than from the app's own state, checking that the password made it private
		// ("1") and that the limit of 49 arrived.
		CmChannelInitList list = new CmChannelInitList();
		list.setSession_id(other.session);
		list.setDisplay("50");
		list.setStartIndex("0");
		list.setQueryStr("Night");
		other.send(list);
		ChannelInfo made = new ChannelInitListHandler(other.await(201)).getChannelList().get(0);
		assertEquals("1", made.getPrivates());
		assertEquals("49", made.getMaxUser());
	}

	// job 8
	@Test
	public void detailsAndEnteringChannels() throws IOException {
		channelOf("5552400", "Open room", "", "");
		channelOf("5552401", "Secret", "9876", "");
		channelOf("5552402", "Full room", "", "2");
		// The Full room's limit is 2, and its maker already counts as one member; this second
		// phone entering channel 3 fills it. The try block closes this phone once the test ends.
		try (Peer second = new Peer("5552403", "second", "pass1")) {
			CmChannelEnter enter = new CmChannelEnter();
			enter.setSession_id(second.session);
			enter.setPhone(second.phone);
			enter.setNick("second");
			enter.setChNum("3");
			second.send(enter);
			assertEquals(200, new MainHandler(second.await(207)).getRetCode());

			ChannelList channelList = loaded(AppFlow.startLoggedIn(server, "5552003", "fred", "pass1"), 3);

			tap(channelList, R.id.ListView01, "Secret");
			Dialog pwd = dialogWith(R.id.et_pwd);
			type(pwd, R.id.et_pwd, "1111");
			pwd.findViewById(R.id.btn_ok).performClick();
			awaitError(channelList, R.string.popup_error_input_repwd);

			tap(channelList, R.id.ListView01, "Full room");
			awaitError(channelList, R.string.popup_error_channel_full);

			row(channelList, R.id.ListView01, "Open room").findViewById(R.id.btn_row_detail).performClick();
			TestServer.idleUntil(() -> dialogWith(R.id.btn_join) != null);
			Dialog detail = dialogWith(R.id.btn_join);
			// A limit of "" leaves the server's default, so the Open room shows 1 of 50 users,
			// followed by its maker's nick.
			assertEquals("Open room\nUSER : 1 / 50\nnick5552400",
					((TextView) detail.findViewById(R.id.tv_default_popup_text)).getText().toString());
			detail.findViewById(R.id.btn_join).performClick();

			Intent started = channelStarted(channelList);
			assertEquals("1", started.getStringExtra("CHNUM"));
			assertFalse(started.getBooleanExtra("CREATE", true));
		}
	}

	// job 9
	@Test
	public void menuScreensAndWhatTheyHandBack() throws IOException {
		channelOf("5552500", "Open room", "", "");
		ChannelList channelList = loaded(AppFlow.startLoggedIn(server, "5552004", "gina", "pass1"), 1);

		// the menu, and the "sel_menu" each screen hands back
		shadowOf(channelList).clickMenuItem(20004);
		Setting setting = server.follow(channelList, Setting.class);
		shadowOf(setting).clickMenuItem(20003);
		AppFlow.handBack(channelList, setting);
		Infomation infomation = server.follow(channelList, Infomation.class);
		shadowOf(infomation).clickMenuItem(20005);
		AppFlow.handBack(channelList, infomation);
		Notice notice = server.follow(channelList, Notice.class);
		shadowOf(notice).clickMenuItem(20004);
		AppFlow.handBack(channelList, notice);
		server.follow(channelList, Setting.class);

		// Channel refused (FINISH_FLAG 2): its session is gone, which the list shows as a network error
		tap(channelList, R.id.ListView01, "Open room");
		Intent toChannel = channelStarted(channelList);
		// The peer ends the app's own session before the Channel screen opens, so that screen's
		// session check fails and it finishes itself.
		peers.get(0).endSession(StaticData.session_id, StaticData.phone);
		Channel channel = server.open(Channel.class, toChannel);
		TestServer.idleUntil(channel::isFinishing);
		assertEquals(2, shadowOf(channel).getResultIntent().getIntExtra("FINISH_FLAG", 0));
		AppFlow.handBack(channelList, channel);
		// The FINISH_FLAG of 2 handed back is shown by the list as the network error popup. The
		// popup is dismissed so the next step starts with no dialog showing.
		assertEquals(channelList.getString(R.string.popup_error_network), defaultDialogText());
		ShadowDialog.getLatestDialog().dismiss();

		// a menu screen whose session is gone hands back a bare RESULT_OK: back to the login
		shadowOf(channelList).clickMenuItem(20005);
		Notice lost = server.follow(channelList, Notice.class);
		TestServer.idleUntil(lost::isFinishing);
		AppFlow.handBack(channelList, lost);
		// The session is still gone, so Notice finishes on its own. Its RESULT_OK, handed back,
		// makes the list finish and return to the login.
		assertTrue(channelList.isFinishing());
	}

	// job 10
	@Test
	public void inviteWhileTheListShowsCanBeJoined() throws IOException {
		// the invite's sound, which Robolectric plays only from a registered source
		AppFlow.registerRing();
		// The host's channel has a password, yet joining from the invite opens it with no password
		// step in between.
		Peer host = channelOf("5552600", "Party", "2468", "");
		ChannelList channelList = loaded(AppFlow.startLoggedIn(server, "5552005", "hank", "pass1"), 1);

		host.invite(StaticData.phone, "1", "Come along");
		AppFlow.awaitInvite();
		Dialog inviteDialog = dialogWith(R.id.tv_invite_body);
		assertEquals("Come along", ((TextView) inviteDialog.findViewById(R.id.tv_invite_body)).getText().toString());
		inviteDialog.findViewById(R.id.btn_join).performClick();

		Intent started = channelStarted(channelList);
		assertEquals("1", started.getStringExtra("CHNUM"));
		assertEquals("Party", started.getStringExtra("TITLE"));
	}
}
