/*
 * Robolectric tests for the Setting screen, opened from a logged-in ChannelList by a menu click
 * and followed once it is connected. They check that the two toggles reach the PLAYTALK
 * preferences only through OK, that privacy and terms show their asset texts, that an invite can
 * be joined from this screen, and how the menu and a stopped server close the screen and with what
 * result.
 */
package com.mirevio.android.ptt;

import static com.mirevio.android.ptt.AppFlow.dialogText;
import static com.mirevio.android.ptt.AppFlow.dialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.mirevio.android.ptt.data.StaticData;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	@Rule
	public TestServer server = new TestServer();

	private Setting openSetting(ChannelList channelList) {
		shadowOf(channelList).clickMenuItem(20004);
		return AppFlow.followConnected(server, channelList, Setting.class);
	}

	private static SharedPreferences kept(Activity screen) {
		return screen.getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE);
	}

	// job 3
	@Test
	public void togglesAreKeptOnlyOnOk() {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5558001", "olga", "pass1"));

		Setting setting = openSetting(channelList);
		setting.findViewById(R.id.btn_auto_login_on).performClick();
		setting.findViewById(R.id.btn_location_access_off).performClick();
		setting.findViewById(R.id.btn_setting_bottom_cancel).performClick();
		assertTrue(setting.isFinishing());
		// Cancel writes nothing: neither key exists afterwards.
		assertFalse(kept(setting).contains("AUTO-LOGIN"));
		assertFalse(kept(setting).contains("LOCATION-ACCESS"));

		// The screen is reopened from the same list and the same two clicks are made, this time
		// ended by OK.
		setting = openSetting(channelList);
		setting.findViewById(R.id.btn_auto_login_on).performClick();
		setting.findViewById(R.id.btn_location_access_off).performClick();
		setting.findViewById(R.id.btn_setting_bottom_ok).performClick();
		assertEquals(setting.getString(R.string.popup_msg_setting_success), AppFlow.defaultDialogText());
		// A default of -1 tells a missing key apart from a stored 0 or 1; OK stores 1 for auto
		// login on and 0 for location access off.
		assertEquals(1, kept(setting).getInt("AUTO-LOGIN", -1));
		assertEquals(0, kept(setting).getInt("LOCATION-ACCESS", -1));
		// The screen finishes only once the success popup's OK is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
		assertTrue(setting.isFinishing());
	}

	@Test
	public void privacyAndTermsShowTheirTexts() throws IOException {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5558002", "pete", "pass1"));
		Setting setting = openSetting(channelList);

		setting.findViewById(R.id.btn_setting_privacy).performClick();
		assertEquals("Privacy policy", dialogText(R.id.tv_notice_title));
		// The asset is compared line by line, with a newline after every line, the last one
		// included.
		assertEquals(asset("en_playtalk_info.txt"), dialogText(R.id.tv_notice_body));
		dialogWith(R.id.tv_notice_body).findViewById(R.id.btn_ok).performClick();

		setting.findViewById(R.id.btn_setting_terms).performClick();
		assertEquals("Terms of use", dialogText(R.id.tv_notice_title));
		assertEquals(asset("en_playtalk_service.txt"), dialogText(R.id.tv_notice_body));
		Dialog terms = dialogWith(R.id.tv_notice_body);
		terms.findViewById(R.id.btn_ok).performClick();
		assertFalse(terms.isShowing());
	}

	private static Dialog networkError(Activity screen) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog's context is a wrapper, so the base context is compared to pick the error
			// shown by this screen rather than the one the ChannelList shows.
			if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == screen && dialog.findViewById(R.id.tv_default_popup_text) != null
					&& screen.getString(R.string.popup_error_network).equals(
							((TextView) dialog.findViewById(R.id.tv_default_popup_text)).getText().toString())) {
				return dialog;
			}
		}
		return null;
	}

	/** An asset's lines, each ended with "\n" as the dialog shows them. */
	private static String asset(String name) throws IOException {
		StringBuilder text = new StringBuilder();
		// The path is resolved against the working directory.
		for (String line : Files.readAllLines(Path.of("assets", name), StandardCharsets.UTF_8)) {
			text.append(line).append('\n');
		}
		return text.toString();
	}

	// job 6, joined: the channel opens and the settings close when it comes back
	@Test
	public void anInviteIsJoinedFromTheSettings() throws IOException {
		AppFlow.registerRing();
		try (Peer host = new Peer("5558103", "host", "pass1")) {
			// The password makes this a private channel, yet the invite is still joined without
			// it.
			host.createChannel("Picnic", "5151", "");
			ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5558003", "quinn", "pass1"));
			Setting setting = openSetting(channelList);

			host.invite(StaticData.phone, "1", "Bring snacks");
			AppFlow.awaitInvite();
			assertEquals("Bring snacks", dialogText(R.id.tv_invite_body));
			dialogWith(R.id.tv_invite_body).findViewById(R.id.btn_join).performClick();

			TestServer.idleUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
			Intent started = shadowOf(setting).getNextStartedActivity();
			assertEquals(Channel.class.getName(), started.getComponent().getClassName());
			assertEquals("1", started.getStringExtra("CHNUM"));
			assertEquals("Picnic", started.getStringExtra("TITLE"));
			// There are two users: the host and the app's account.
			assertEquals(2, started.getParcelableArrayListExtra("USERLIST").size());
			// the join's progress dialog closes as the channel opens
			assertNull(dialogWith(R.id.tv_content));

			// A RESULT_OK returned from the channel closes the settings screen.
			shadowOf(setting).receiveResult(started, Activity.RESULT_OK, new Intent());
			assertTrue(setting.isFinishing());
		}
	}

	// job 7
	@Test
	public void menuAndALostConnection() {
		ChannelList channelList = AppFlow.listed(AppFlow.startLoggedIn(server, "5558004", "rosa", "pass1"));
		Setting setting = openSetting(channelList);

		// its own item does nothing; the channel list's goes back with no result
		shadowOf(setting).clickMenuItem(20004);
		assertFalse(setting.isFinishing());
		shadowOf(setting).clickMenuItem(20001);
		assertTrue(setting.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(setting).getResultCode());

		// the server goes away: the network error, whose OK goes back with no menu (the list, which a device
		// would have paused, shows its own)
		Setting lost = openSetting(channelList);
		// Stopping the server drops the connection while this new settings screen is showing.
		server.server.stop();
		// A one-element array holds the found dialog, because the lambda can only capture
		// effectively final variables.
		Dialog[] error = new Dialog[1];
		TestServer.idleUntil(() -> (error[0] = networkError(lost)) != null);
		error[0].findViewById(R.id.ibtn_ok).performClick();
		assertTrue(lost.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lost).getResultCode());
		assertEquals(0, shadowOf(lost).getResultIntent().getIntExtra("sel_menu", 0));
	}
}
