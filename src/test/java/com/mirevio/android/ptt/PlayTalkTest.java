/*
 * Robolectric tests of the PlayTalk login screen against the stub PttServer that the TestServer
 * rule runs, most of them starting from AppFlow.signUp, which leaves a registered account on the
 * login form. They cover sign-up, login with its notice dialog and a restored location, checks
 * made on the phone, refusals from the server, the update dialog, auto login, a password reset by
 * texted code and the guide. The last test drives TCPSocket directly against a local ServerSocket
 * to check how it cuts incoming bytes into frames.
 */
package com.mirevio.android.ptt;

import static com.mirevio.android.ptt.AppFlow.defaultDialogText;
import static com.mirevio.android.ptt.AppFlow.dialogText;
import static com.mirevio.android.ptt.AppFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.mirevio.android.ptt.data.StaticData;
import com.mirevio.android.ptt.net.TCPSocket;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stub.server.PttServer;

@RunWith(RobolectricTestRunner.class)
public class PlayTalkTest {

	@Rule
	public TestServer server = new TestServer();


	@Test
	public void firstStartSignsUpAndComesBackToTheLogin() {
		PlayTalk playTalk = AppFlow.signUp(server, "5550101", "alice", "pass1");

		assertEquals("alice", ((EditText) playTalk.findViewById(R.id.et_login_nick_from_input)).getText().toString());
		assertTrue(playTalk.getSharedPreferences("PLAYTALK", Context.MODE_PRIVATE).getBoolean("SIGNUP", false));
		// The stored number carries a "+1:" prefix before the typed digits.
		assertEquals("+1:5550101", StaticData.phone);
	}

	@Test
	public void logInShowsTheMarkedNoticesThenTheChannelList() {
		PlayTalk playTalk = AppFlow.signUp(server, "5550102", "bob", "pass1");
		type(playTalk, R.id.et_login_pwd_from_input, "pass1");
		playTalk.findViewById(R.id.btn_login).performClick();

		// The notice dialog arrives asynchronously, so the test idles until its title has text.
		TestServer.idleUntil(() -> dialogText(R.id.tv_notice_title).length() > 0);
		assertEquals("TITLE : Server maintenance", dialogText(R.id.tv_notice_title));
		assertEquals(null, shadowOf(playTalk).peekNextStartedActivity());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		server.follow(playTalk, ChannelList.class);
		assertTrue(StaticData.isLogin);
	}

	@Test
	public void theLoginTakesThePlaceTheServerKept() {
		PlayTalk playTalk = AppFlow.signUp(server, "5550108", "hana", "pass1");
		shadowOf(ChannelTest.locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, ChannelTest.here());
		// a channel made at 35.5,128.5 leaves that place on the server; the next login asks for it (281)
		AppFlow.enterNewChannel(server, AppFlow.logIn(server, playTalk, "pass1"), "Home");
		// This second login takes its latitude and longitude from the server, and the zero deltas
		// demand exact values.
		AppFlow.logIn(server, playTalk, "pass1");
		assertEquals(35.5, StaticData.latitude, 0);
		assertEquals(128.5, StaticData.longitude, 0);
	}

	@Test
	public void loginMistakesAndRefusals() {
		PlayTalk playTalk = AppFlow.signUp(server, "5550103", "carol", "pass1");

		// checked on the phone: nothing is sent
		type(playTalk, R.id.et_login_pwd_from_input, "abc");
		playTalk.findViewById(R.id.btn_login).performClick();
		assertEquals(playTalk.getString(R.string.popup_error_pwd), defaultDialogText());
		// Both fields are wrong at this point, yet the nick error is the one shown, so the nick is
		// checked before the password.
		type(playTalk, R.id.et_login_nick_from_input, "");
		playTalk.findViewById(R.id.btn_login).performClick();
		assertEquals(playTalk.getString(R.string.popup_error_input_nick), defaultDialogText());

		// refused by the server
		type(playTalk, R.id.et_login_nick_from_input, "carol");
		type(playTalk, R.id.et_login_pwd_from_input, "wrong");
		playTalk.findViewById(R.id.btn_login).performClick();
		// Refusals come back over the network, so each one is awaited with idleUntil instead of
		// being read at once.
		TestServer.idleUntil(() -> playTalk.getString(R.string.popup_error_input_pwd).equals(defaultDialogText()));
		// The login sends StaticData.phone rather than a typed number, so changing it makes the
		// server look up an account that was never registered.
		StaticData.phone = "+1:5550999";
		type(playTalk, R.id.et_login_pwd_from_input, "pass1");
		playTalk.findViewById(R.id.btn_login).performClick();
		TestServer.idleUntil(() -> playTalk.getString(R.string.popup_error_find_pwd_not_signup).equals(defaultDialogText()));
		assertFalse(StaticData.isLogin);
	}

	@Test
	public void aNewerServerVersionShowsTheUpdateDialog() throws Exception {
		server.server.stop();
		System.setProperty("ptt.sver", "130");
		try {
			server.server = new PttServer();
			server.server.start();
		} finally {
			System.clearProperty("ptt.sver");
		}
		PlayTalk playTalk = AppFlow.signUp(server, "5550104", "dave", "pass1");
		type(playTalk, R.id.et_login_pwd_from_input, "pass1");
		playTalk.findViewById(R.id.btn_login).performClick();

		TestServer.idleUntil(() -> dialogText(R.id.tv_notice_title).length() > 0);
		// The served version "130" appears in the title as "V 1.3.0".
		assertEquals("V 1.3.0 " + playTalk.getString(R.string.str_notice_update), dialogText(R.id.tv_notice_title));
	}

	@Test
	public void autoLoginIsKeptAndTheNextStartLogsInByItself() {
		PlayTalk playTalk = AppFlow.signUp(server, "5550105", "erin", "pass1");
		// Turning on auto login before this login lets the next PlayTalk instance log in with no
		// typing.
		playTalk.findViewById(R.id.rl_auto_login).performClick();
		AppFlow.logIn(server, playTalk, "pass1");

		// A second PlayTalk opened with the launcher intent stands for the next start of the app.
		PlayTalk next = server.open(PlayTalk.class, AppFlow.launcher());
		// the notices were read at the first login, so none shows now
		TestServer.idleUntil(() -> StaticData.isLogin && shadowOf(next).peekNextStartedActivity() != null);
		server.follow(next, ChannelList.class);
	}

	@Test
	public void aForgottenPasswordIsReplacedWithATextedCode() {
		PlayTalk playTalk = AppFlow.signUp(server, "5550106", "frank", "pass1");
		playTalk.findViewById(R.id.btn_find_pwd).performClick();
		Dialog findPwd = ShadowDialog.getLatestDialog();
		findPwd.findViewById(R.id.btn_find_pwd_auth_send).performClick();
		String code = AppFlow.smsCode("5550106");

		// This picks a six-digit code that must differ from the real one: "111111" if the real
		// code is "000000", otherwise "000000".
		type(findPwd, R.id.et_find_pwd_auth, "000000".equals(code) ? "111111" : "000000");
		type(findPwd, R.id.et_find_pwd_pwd, "newpass");
		type(findPwd, R.id.et_find_pwd_con_pwd, "newpass");
		findPwd.findViewById(R.id.btn_find_pwd_ok).performClick();
		TestServer.idleUntil(() -> playTalk.getString(R.string.popup_error_find_pwd_input_auth).equals(defaultDialogText()));

		// A second dialog requests a new code and enters it, so this reset succeeds.
		playTalk.findViewById(R.id.btn_find_pwd).performClick();
		findPwd = ShadowDialog.getLatestDialog();
		findPwd.findViewById(R.id.btn_find_pwd_auth_send).performClick();
		type(findPwd, R.id.et_find_pwd_auth, AppFlow.smsCode("5550106"));
		type(findPwd, R.id.et_find_pwd_pwd, "newpass");
		type(findPwd, R.id.et_find_pwd_con_pwd, "newpass");
		findPwd.findViewById(R.id.btn_find_pwd_ok).performClick();
		TestServer.idleUntil(() -> playTalk.getString(R.string.popup_success_find_pwd).equals(defaultDialogText()));

		AppFlow.logIn(server, playTalk, "newpass");
	}

	@Test
	public void theInfoButtonOpensTheGuide() {
		PlayTalk playTalk = AppFlow.signUp(server, "5550107", "gina", "pass1");
		playTalk.findViewById(R.id.btn_info).performClick();

		Guide guide = server.follow(playTalk, Guide.class);
		assertEquals(guide.getString(R.string.text_guide), ((TextView) guide.findViewById(R.id.TextView01)).getText().toString());
	}

	// the connection: replies that come in one read, or split over two, are each handed on whole
	@Test
	public void repliesAreHandedOnWholeHoweverTheyAreRead() throws Exception {
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// a connection's end comes as an empty message (40001)
				if (msg.obj instanceof Bundle) {
					got.add(msg.what + " " + ((Bundle) msg.obj).getString("XML"));
				}
			}
		};
		TCPSocket tcpSocket = new TCPSocket();
		// Port 0 lets the system choose a free port, and a backlog of 1 is enough for the single
		// connection TCPSocket opens.
		try (ServerSocket listen = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			tcpSocket.init(null, handler, listen.getLocalPort(), null, false);
			try (Socket from = listen.accept()) {
				String[] xml = {"<A><RET-CODE>200</RET-CODE></A>", "<B><NICK>bob</NICK><PHONE>+1:5550109</PHONE></B>", "<C>1</C>"};
				ByteBuffer three = ByteBuffer.allocate(200);
				for (int i = 0; i < 3; i++) {
					byte[] body = xml[i].getBytes(StandardCharsets.UTF_8);
					// Each frame is a 4-byte length that counts the 7-byte header plus the body,
					// then a 2-byte packet number, a zero byte and the XML. The bodies are 31, 48
					// and 8 bytes long, so the first frame is 38 bytes and all three take 108 of
					// the 200.
					three.putInt(7 + body.length).putShort((short) (221 + i)).put((byte) 0).put(body);
				}
				// All three frames go out in one write, so a single read may hold several replies.
				from.getOutputStream().write(three.array(), 0, three.position());
				TestServer.idleUntil(() -> got.size() >= 3);
				// Packet numbers 221 to 223 come back as msg.what, in order, each with its own
				// XML.
				assertEquals(List.of("221 " + xml[0], "222 " + xml[1], "223 " + xml[2]), got);
				// the next reply's length split over two reads
				from.getOutputStream().write(three.array(), 0, 2);
				// The pause makes it likely that these bytes reach TCPSocket in a read of their
				// own.
				Thread.sleep(200);
				// These are the other 36 of its 38 bytes; xml[0] is ASCII, so its length in chars
				// equals its length in bytes.
				from.getOutputStream().write(three.array(), 2, 7 + xml[0].length() - 2);
				TestServer.idleUntil(() -> got.size() >= 4);
				// The fourth message is the same first frame, handed on only after both parts have
				// arrived.
				assertEquals("221 " + xml[0], got.get(3));
			}
		} finally {
			tcpSocket.close();
		}
	}
}
