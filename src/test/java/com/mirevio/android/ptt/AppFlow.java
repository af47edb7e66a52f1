package com.mirevio.android.ptt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.net.TCPSocket;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSmsManager;

/** The app's start as a person goes through it: PlayTalk from the launcher, SignUp, the login. */
public class AppFlow {

	/** Starts the app with no account: SignUp opens, the terms are accepted and the phone signed up. */
	public static PlayTalk signUp(TestServer server, String phone, String nick, String pwd) {
		StaticData.isLogin = false;
		StaticData.session_id = "";
		PlayTalk playTalk = server.open(PlayTalk.class, launcher());
		SignUp signUp = server.follow(playTalk, SignUp.class);
		signUp.findViewById(R.id.rl_sipulation_service_check).performClick();
		signUp.findViewById(R.id.rl_sipulation_info_check).performClick();
		signUp.findViewById(R.id.btn_obtain_ok).performClick();

		type(signUp, R.id.et_signup_id, phone);
		awaitConnected(signUp);
		signUp.findViewById(R.id.btn_signup_auth_send).performClick();
		type(signUp, R.id.et_signup_auth, smsCode(phone));
		type(signUp, R.id.et_signup_pwd, pwd);
		type(signUp, R.id.et_signup_con_pwd, pwd);
		type(signUp, R.id.et_signup_nick, nick);
		signUp.findViewById(R.id.btn_signup_ok).performClick();
		TestServer.idleUntil(signUp::isFinishing);
		handBack(playTalk, signUp);
		return playTalk;
	}

	/** Logs in from the login screen, reads the notices shown, and returns the channel list it opens. */
	public static ChannelList logIn(TestServer server, PlayTalk playTalk, String pwd) {
		type(playTalk, R.id.et_login_pwd_from_input, pwd);
		playTalk.findViewById(R.id.btn_login).performClick();
		TestServer.idleUntil(() -> StaticData.isLogin && (shadowOf(playTalk).peekNextStartedActivity() != null
				|| noticeShowing()));
		while (noticeShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		return server.follow(playTalk, ChannelList.class);
	}

	public static ChannelList startLoggedIn(TestServer server, String phone, String nick, String pwd) {
		return logIn(server, signUp(server, phone, nick, pwd), pwd);
	}

	/**
	 * Waits until the channel list has its first page (its session answered, the list asked for and come):
	 * its connection is then quiet, so the server's pushes go to the screen that connects after it.
	 */
	public static ChannelList listed(ChannelList channelList) {
		TestServer.idleUntil(() -> ChannelList.progressDialog != null && !ChannelList.progressDialog.isShowing());
		return channelList;
	}

	/**
	 * Opens the screen that `from` started and waits for the server's answer to the session query (291) its
	 * own connection sends (the answer sets StaticData.session_id again): from then on the server's pushes
	 * come to that screen.
	 */
	public static <T extends Activity> T followConnected(TestServer server, Activity from, Class<T> screen) {
		StaticData.session_id = "";
		T opened = server.follow(from, screen);
		TestServer.idleUntil(() -> !StaticData.session_id.isEmpty());
		return opened;
	}

	/** Makes a channel from the list's new-channel popup and opens the Channel screen the list starts. */
	public static Channel enterNewChannel(TestServer server, ChannelList channelList, String title) {
		TestServer.idleUntil(() -> ChannelList.progressDialog != null && !ChannelList.progressDialog.isShowing());
		channelList.findViewById(R.id.btn_channel_list_bottom_new).performClick();
		TestServer.idleUntil(() -> dialogWith(R.id.et_channel_max_user) != null);
		Dialog newChannel = dialogWith(R.id.et_channel_max_user);
		type(newChannel, R.id.EditText01, title);
		newChannel.findViewById(R.id.btn_ok).performClick();
		TestServer.idleUntil(() -> {
			// screens started before it (the ad's interstitial) are passed over
			Intent next = shadowOf(channelList).peekNextStartedActivity();
			if (next != null && !next.getComponent().getClassName().equals(Channel.class.getName())) {
				shadowOf(channelList).getNextStartedActivity();
				return false;
			}
			return next != null;
		});
		return server.follow(channelList, Channel.class);
	}

	/**
	 * Waits, as a person waits for the screen to settle, until the screen's socket (opened by 40005 from
	 * onResume) is connected: a request sent while it still connects makes TCPSocket connect a second time
	 * and the request goes out twice.
	 */
	public static void awaitConnected(Activity screen) {
		TestServer.idleUntil(() -> {
			try {
				Field field = screen.getClass().getDeclaredField("tcpSocket");
				field.setAccessible(true);
				TCPSocket socket = (TCPSocket) field.get(screen);
				return socket != null && socket.isAlive;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** The code the app texted to that number, waiting for the SMS. */
	public static String smsCode(String number) {
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		TestServer.idleUntil(() -> sms.getLastSentTextMessageParams() != null);
		ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
		sms.clearLastSentTextMessageParams();
		assertEquals(number, sent.getDestinationAddress());
		return sent.getText().replaceAll("[\\[\\]]", "");
	}

	/** Hands a finished screen's result back to the screen that started it for a result. */
	public static void handBack(Activity parent, Activity child) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	public static void type(Dialog dialog, int id, String text) {
		((EditText) dialog.findViewById(id)).setText(text);
	}

	public static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	/** Lets MediaPlayer.create find the invite's ring (raw/mono), which Robolectric knows only when told. */
	public static void registerRing() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mirevio.android.ptt/" + R.raw.mono),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	/** Waits for the invite dialog (219) and returns it. */
	public static Dialog awaitInvite() {
		TestServer.idleUntil(() -> dialogWith(R.id.tv_invite_body) != null);
		return dialogWith(R.id.tv_invite_body);
	}

	/** The latest dialog if it shows and holds that view, else null. */
	public static Dialog dialogWith(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null ? dialog : null;
	}

	/** The text of the dialog showing that view, or "" when none shows. */
	public static String dialogText(int id) {
		Dialog dialog = dialogWith(id);
		return dialog == null ? "" : ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The message of the default popup showing, or "". */
	public static String defaultDialogText() {
		return dialogText(R.id.tv_default_popup_text);
	}

	/** Waits for the default popup with that message, and presses its OK. */
	public static void awaitError(Activity screen, int message) {
		TestServer.idleUntil(() -> screen.getString(message).equals(defaultDialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.ibtn_ok).performClick();
	}

	private static boolean noticeShowing() {
		return dialogWith(R.id.tv_notice_title) != null;
	}
}
