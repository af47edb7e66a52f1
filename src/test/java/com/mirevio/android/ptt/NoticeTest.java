/*
 * Robolectric tests for the Notice screen, which is reached from a logged-in ChannelList by a menu
 * click. serveNotices restarts the stub PttServer with notices read from a temp file, so it has to
 * run before the login that stores them. The tests cover the list's order and its rows that
 * expand, the error and close when there are no notices, errors and then a successful join from an
 * invite, and the screen's menu.
 */
package com.mirevio.android.ptt;

import static com.mirevio.android.ptt.AppFlow.awaitError;
import static com.mirevio.android.ptt.AppFlow.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmChannelEnter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.PttServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

	@Rule
	public TestServer server = new TestServer();

	/** Runs the server again with these notices (SEQ|DATE|EM|TITLE|DESC), which the login stores. */
	private void serveNotices(String... lines) throws IOException {
		// Each argument becomes one line of the temp file, so calling this with no arguments
		// writes an empty file.
		Path file = Files.createTempFile("notices", ".txt");
		Files.write(file, List.of(lines));
		// The rule's server is stopped first, and the new server is stored back in server.server
		// so later steps talk to the one with these notices.
		server.server.stop();
		// The property is cleared in finally, so it is set only while the new server is made and
		// started, and a failed start does not leave it set for later tests.
		System.setProperty("ptt.notices", file.toString());
		try {
			server.server = new PttServer();
			server.server.start();
		} finally {
			System.clearProperty("ptt.notices");
		}
	}

	private static View row(Notice notice, int position) {
		ListView list = notice.findViewById(R.id.lv_notice_list);
		// A null convertView makes the adapter build a new row on each call, so each assertion
		// reads the row as the adapter renders it now.
		return list.getAdapter().getView(position, null, list);
	}

	private static void tap(Notice notice, int position) {
		((ListView) notice.findViewById(R.id.lv_notice_list)).performItemClick(row(notice, position), position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// job 4
	@Test
	public void theStoredNoticesAreListedBySeqAndARowOpensItsText() throws IOException {
		// The notices are served out of order (7, 3, 5), and the list must come back in ascending
		// SEQ order: 3, 5, 7.
		serveNotices("7|2024-05-01|FALSE|Summer channels|Channels for the summer are open.",
				"3|2024-02-10|FALSE|V1.2.0 is out|Maps for every channel.",
				"5|2024-03-20|FALSE|Quiet hours|Talk softly after ten.");
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5559001", "sara", "pass1"));
		shadowOf(channelList).clickMenuItem(20005);
		Notice notice = server.follow(channelList, Notice.class);

		ListView list = notice.findViewById(R.id.lv_notice_list);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(text(row(notice, i), R.id.tv_notice_title));
		}
		assertEquals(List.of("V1.2.0 is out", "Quiet hours", "Summer channels"), titles);
		assertEquals(View.GONE, row(notice, 1).findViewById(R.id.tv_notic_body).getVisibility());

		// Tapping the same row twice opens its body and then closes it again; row rebuilds the
		// view each time, so this state lives outside the row views.
		tap(notice, 1);
		assertEquals(View.VISIBLE, row(notice, 1).findViewById(R.id.tv_notic_body).getVisibility());
		// The open body is an empty line, the DATE, an empty line and then the DESC.
		assertEquals("\n2024-03-20\n\nTalk softly after ten.", text(row(notice, 1), R.id.tv_notic_body));
		tap(notice, 1);
		assertEquals(View.GONE, row(notice, 1).findViewById(R.id.tv_notic_body).getVisibility());

		// a version's notice opens with the update line first
		tap(notice, 0);
		// Compared with row 1, the update string takes the place of the leading empty line, and
		// the same date-then-description layout follows.
		assertEquals(notice.getString(R.string.str_update) + "\n\n2024-02-10\n\nMaps for every channel.",
				text(row(notice, 0), R.id.tv_notic_body));
	}

	@Test
	public void noNoticesShowsTheErrorAndCloses() throws IOException {
		serveNotices();
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5559002", "tom", "pass1"));
		shadowOf(channelList).clickMenuItem(20005);
		Notice notice = server.follow(channelList, Notice.class);

		awaitError(notice, R.string.popup_error_no_notice);
		assertTrue(notice.isFinishing());
	}

	// job 6, refused: the channel is full, then gone; then joined (Notice's own return from Channel)
	@Test
	public void anInviteToAFullThenClosedChannelShowsTheirErrorsThenOneIsJoined() throws IOException {
		AppFlow.registerRing();
		try (Peer host = new Peer("5559103", "host", "pass1"); Peer guest = new Peer("5559104", "guest", "pass1")) {
			// With a limit of "2" and the host already inside, one more member fills the channel.
			host.createChannel("Duo", "", "2");
			ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5559003", "uma", "pass1"));
			shadowOf(channelList).clickMenuItem(20005);
			Notice notice = AppFlow.followConnected(server, channelList, Notice.class);

			// The invite is shown before the guest enters, so when join is pressed the channel
			// already holds its two members.
			invite(host, "Room for one more?");
			CmChannelEnter enter = new CmChannelEnter();
			enter.setSession_id(guest.session);
			enter.setPhone(guest.phone);
			enter.setNick("guest");
			enter.setChNum("1");
			guest.send(enter);
			// The guest's entry has to succeed (200) for the channel to be full.
			assertEquals(200, new MainHandler(guest.await(207)).getRetCode());
			dialogWith(R.id.tv_invite_body).findViewById(R.id.btn_join).performClick();
			awaitError(notice, R.string.popup_error_channel_full);

			invite(host, "Try again");
			// The guest ends its session first and the host last, which leaves no one in the
			// channel when the second join is pressed.
			for (Peer leaving : List.of(guest, host)) {
				leaving.endSession(leaving.session, leaving.phone);
			}
			dialogWith(R.id.tv_invite_body).findViewById(R.id.btn_join).performClick();
			awaitError(notice, R.string.popup_error_not_channel);
			assertFalse(notice.isFinishing());

			// one that can be joined: the channel opens, and the notices close when it comes back
			try (Peer next = new Peer("5559105", "next", "pass1")) {
				next.createChannel("Trio", "", "");
				invite(next, "Now open");
				dialogWith(R.id.tv_invite_body).findViewById(R.id.btn_join).performClick();
				// The join completes asynchronously, so the test idles until the Channel start has
				// been queued.
				TestServer.idleUntil(() -> shadowOf(notice).peekNextStartedActivity() != null);
				Intent started = shadowOf(notice).getNextStartedActivity();
				assertEquals("Trio", started.getStringExtra("TITLE"));
				assertNull(dialogWith(R.id.tv_content));
				// A RESULT_OK returned from the channel is what makes the notices screen finish.
				shadowOf(notice).receiveResult(started, Activity.RESULT_OK, new Intent());
				assertTrue(notice.isFinishing());
			}
		}
	}

	/** The host invites the app's phone to its channel 1, and the invite shows. */
	private static void invite(Peer host, String message) throws IOException {
		host.invite(StaticData.phone, "1", message);
		AppFlow.awaitInvite();
		assertEquals(message, AppFlow.dialogText(R.id.tv_invite_body));
	}

	// job 7
	@Test
	public void menu() throws IOException {
		// One notice is served so the list is not empty; with none, the screen shows an error and
		// finishes, which would spoil the menu checks.
		serveNotices("1|2024-01-15|FALSE|Welcome|Hello.");
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5559005", "vera", "pass1"));
		shadowOf(channelList).clickMenuItem(20005);
		Notice notice = server.follow(channelList, Notice.class);

		// its own item does nothing; the channel list's goes back with no result
		shadowOf(notice).clickMenuItem(20005);
		assertFalse(notice.isFinishing());
		shadowOf(notice).clickMenuItem(20001);
		assertTrue(notice.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(notice).getResultCode());
	}
}
