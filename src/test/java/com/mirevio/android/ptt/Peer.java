package com.mirevio.android.ptt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.mirevio.android.ptt.net.sax.helper.LoginHandler;
import com.mirevio.android.ptt.net.sax.helper.MainHandler;
import com.mirevio.android.ptt.net.send.CmChannelCreate;
import com.mirevio.android.ptt.net.send.CmChannelEnter;
import com.mirevio.android.ptt.net.send.CmFriendInvite;
import com.mirevio.android.ptt.net.send.CmLogin;
import com.mirevio.android.ptt.net.send.CmOut;
import com.mirevio.android.ptt.net.send.CmPhoneAuthGenerator;
import com.mirevio.android.ptt.net.send.CmUserRegister;
import com.mirevio.android.ptt.net.send.Packet;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** A second phone, driven by a test over the protocol with the app's own packets and reply handlers. */
public class Peer implements Closeable {

	public final String phone;
	public String session;
	private final Socket socket;
	private final OutputStream out;
	private final LinkedBlockingQueue<Object[]> frames = new LinkedBlockingQueue<>();

	/** Registers the phone (103, 101) and logs in (105) over its own connection to 6007. */
	public Peer(String phone, String nick, String pwd) throws IOException {
		this.phone = phone;
		socket = new Socket("127.0.0.1", 6007);
		out = socket.getOutputStream();
		Thread reader = new Thread(this::read);
		reader.setDaemon(true);
		reader.start();

		CmPhoneAuthGenerator auth = new CmPhoneAuthGenerator();
		auth.setPhone(phone);
		send(auth);
		MainHandler code = new MainHandler(await(103));
		CmUserRegister register = new CmUserRegister();
		register.setPhone(phone);
		register.setPwd(pwd);
		register.setNick(nick);
		register.setAuth_key(code.getRet());
		register.setSeq(code.getSeq());
		send(register);
		assertEquals(200, new MainHandler(await(101)).getRetCode());
		CmLogin login = new CmLogin();
		login.setPhone(phone);
		login.setPwd(pwd);
		login.setNick(nick);
		send(login);
		LoginHandler loggedIn = new LoginHandler(await(105));
		assertEquals(200, loggedIn.getRetCode());
		session = loggedIn.getSession_id();
	}

	/** Makes a channel (205) and stays in it; pwd "" for a public one, limit "" for the server's. */
	public void createChannel(String title, String pwd, String limit) throws IOException {
		CmChannelCreate create = new CmChannelCreate();
		create.setSession_id(session);
		create.setTitle(title);
		create.setPrivates(pwd.isEmpty() ? "0" : "1");
		create.setPwd(pwd);
		create.setLimite(limit);
		create.setGeoCode("37.5", "127.0");
		send(create);
		await(205);
	}

	/** A login (105) over a connection of its own, closed after: the reply's code (200, 401 no such account, 402 wrong password). */
	public static int logInCode(String phone, String nick, String pwd) throws IOException {
		try (Socket once = new Socket("127.0.0.1", 6007)) {
			CmLogin login = new CmLogin();
			login.setPhone(phone);
			login.setPwd(pwd);
			login.setNick(nick);
			once.getOutputStream().write(login.getSendByte());
			DataInputStream in = new DataInputStream(once.getInputStream());
			byte[] body = new byte[in.readInt() - 7];
			in.readUnsignedShort();
			in.readByte();
			in.readFully(body);
			return new LoginHandler(new String(body, StandardCharsets.UTF_8).trim()).getRetCode();
		}
	}

	/** Enters a channel (207) and stays in it. */
	public void enterChannel(String chNum) throws IOException {
		CmChannelEnter enter = new CmChannelEnter();
		enter.setSession_id(session);
		enter.setPhone(phone);
		enter.setNick("");
		enter.setChNum(chNum);
		enter.setGeoCode("35.1", "129.0");
		send(enter);
		assertEquals(200, new MainHandler(await(207)).getRetCode());
	}

	/** Invites that phone to a channel (217): the server pushes the invite (219) to it. */
	public void invite(String phone, String chnum, String msg) throws IOException {
		CmFriendInvite invite = new CmFriendInvite();
		invite.setSession_id(session);
		invite.setPhone(phone);
		invite.setChnum(chnum);
		invite.setMsg(msg);
		send(invite);
	}

	/** Ends a session (211), this peer's or another's, over this peer's connection. */
	public void endSession(String sessionId, String sessionPhone) throws IOException {
		CmOut out = new CmOut();
		out.setSession_id(sessionId);
		out.setPhone(sessionPhone);
		send(out);
		await(211);
	}

	public void send(Packet packet) throws IOException {
		out.write(packet.getSendByte());
		out.flush();
	}

	/** The XML of the next frame with that packet number; frames with other numbers are passed over. */
	public String await(int packetNum) {
		long end = System.currentTimeMillis() + 10000;
		try {
			for (Object[] frame; (frame = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
				if ((Integer) frame[0] == packetNum) {
					return (String) frame[1];
				}
			}
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		assertNotNull("no packet " + packetNum + " came to " + phone, null);
		return null;
	}

	private void read() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				int length = in.readInt();
				int packetNum = in.readUnsignedShort();
				in.readByte();
				byte[] body = new byte[length - 7];
				in.readFully(body);
				frames.add(new Object[] {packetNum, new String(body, StandardCharsets.UTF_8).trim()});
			}
		} catch (IOException e) {
			// closed
		}
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
