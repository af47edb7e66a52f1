// PttServer is a small working replacement, written for the tests and tries, of the PlayTalk
// server that cannot be had here. It speaks the app's protocol as the app's own code reads and
// writes it (TCPSocket, net/send/Cm*, net/sax/helper/*, UDPSocket, PhotoUploadSocket, Guide)
// and keeps all state in memory while it runs; every reply is computed from the request and that
// state. It listens on 127.0.0.1 only:
//   TCP 6007  requests, replies and pushes
//   TCP 6017  a channel's second connection: key query (223), record end (231), RTP query (235)
//   TCP 6008  upload-only frames: photo share (261) and profile update (251)
//   UDP 9007  RTP voice relay; the session id rides as the one CSRC
//   HTTP 8080 POST /app/Delete, form field xml: deletes the account, answers 250
// Run: java stubs/server/PttServer.java   (from the repository root)
// Settings (system properties): ptt.notices, the notices file (default stubs/server/notices.txt,
// one notice a line: SEQ|DATE|EM|TITLE|DESC); ptt.sver, the server version (default 120).

package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

public class PttServer {
	static final String HOST = "127.0.0.1";
	static final int TCP_PORT = 6007, PRIVATE_PORT = 6017, PHOTO_PORT = 6008, UDP_PORT = 9007, HTTP_PORT = 8080;
	static final int MAX_CH = 9999, FREE_CH_COUNT = 10, MIN_USER = 2, MAX_USER = 50;
	static final int MAX_FRAME = 16 * 1024 * 1024;

	final String noticesPath;
	final int sVer;

	// state, guarded by this
	final List<String[]> notices = new ArrayList<>();
	final Map<String, Account> accounts = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>();	// phone -> {code, seq}
	final Map<Integer, Session> sessions = new HashMap<>();
	final TreeMap<Integer, Room> rooms = new TreeMap<>();
	final Map<String, byte[]> photos = new HashMap<>();
	final Random random = new Random();
	int nextSeq = 1;
	int nextPhoto = 1;

	private final List<Closeable> listeners = new ArrayList<>();
	private final List<Thread> threads = new ArrayList<>();
	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
	private DatagramSocket udp;
	private HttpServer http;
	private volatile boolean running;

	public static void main(String[] args) throws Exception {
		PttServer server = new PttServer();
		server.start();
		System.out.println("PttServer listening on " + HOST + ": TCP " + TCP_PORT + ", " + PRIVATE_PORT + ", "
				+ PHOTO_PORT + "; UDP " + UDP_PORT + "; HTTP " + HTTP_PORT);
		Thread.currentThread().join();
	}

	public PttServer() {
		noticesPath = System.getProperty("ptt.notices", "stubs/server/notices.txt");
		sVer = Integer.getInteger("ptt.sver", 120);
	}

	public void start() throws IOException {
		synchronized (this) {
			notices.clear();
			for (String line : Files.readAllLines(Path.of(noticesPath), StandardCharsets.UTF_8)) {
				if (!line.isBlank()) notices.add(line.split("\\|", 5));
			}
		}
		running = true;
		try {
			listen(TCP_PORT, this::serveRequests);
			listen(PRIVATE_PORT, this::serveRequests);
			listen(PHOTO_PORT, this::serveUploads);
			udp = new DatagramSocket(new InetSocketAddress(HOST, UDP_PORT));
			daemon(this::serveUdp);
			http = HttpServer.create(new InetSocketAddress(HOST, HTTP_PORT), 0);
			http.createContext("/app/Delete", this::serveDelete);
			http.start();
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public void stop() {
		running = false;
		for (Closeable c : listeners) closeQuietly(c);
		listeners.clear();
		if (udp != null) udp.close();
		udp = null;
		if (http != null) http.stop(0);
		http = null;
		for (Socket s : clients) closeQuietly(s);
		clients.clear();
		for (Thread t : threads) {
			try {
				t.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		threads.clear();
	}

	// ---- sockets ----

	interface Serve {
		void serve(Socket s, int port) throws IOException;
	}

	private void listen(int port, Serve serve) throws IOException {
		ServerSocket ss = new ServerSocket();
		listeners.add(ss);
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(HOST, port));
		daemon(() -> {
			while (running) {
				Socket s;
				try {
					s = ss.accept();
				} catch (IOException e) {
					return;
				}
				clients.add(s);
				if (!running) closeQuietly(s);
				Thread t = new Thread(() -> {
					try {
						serve.serve(s, port);
					} catch (IOException e) {
						// connection closed
					} finally {
						clients.remove(s);
						closeQuietly(s);
					}
				});
				t.setDaemon(true);
				t.start();
			}
		});
	}

	private void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		threads.add(t);
		t.start();
	}

	static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	static int frameLength(DataInputStream in, int header) throws IOException {
		int len = in.readInt();
		if (len < header || len > MAX_FRAME) throw new IOException("bad frame length " + len);
		return len;
	}

	private void serveRequests(Socket s, int port) throws IOException {
		Conn c = new Conn(s, port == PRIVATE_PORT);
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		try {
			while (true) {
				int len;
				try {
					len = frameLength(in, 7);
				} catch (EOFException e) {
					return;
				}
				int num = in.readUnsignedShort();
				in.readByte();
				byte[] body = new byte[len - 7];
				in.readFully(body);
				try {
					Document d = parse(body);
					synchronized (this) {
						handle(c, num, d);
					}
				} catch (Exception e) {
					System.err.println("PttServer: packet " + num + ": " + e);
				}
			}
		} finally {
			synchronized (this) {
				if (c.sess != null && c.sess.conn == c) c.sess.conn = null;
				if (c.sess != null && c.sess.priv == c) c.sess.priv = null;
			}
		}
	}

	// 6008: header, 4-byte session id, then the JPEG (261) or the profile XML (251)
	private void serveUploads(Socket s, int port) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
		while (true) {
			int len;
			try {
				len = frameLength(in, 11);
			} catch (EOFException e) {
				return;
			}
			int num = in.readUnsignedShort();
			in.readByte();
			int sid = in.readInt();
			byte[] body = new byte[len - 11];
			in.readFully(body);
			try {
				Document d = num == 251 ? parse(body) : null;
				synchronized (this) {
					Session se = sessions.get(sid);
					if (se == null) continue;
					if (num == 261) photoShare(se, body);
					else if (num == 251) profileUpdate(se, d);
				}
			} catch (Exception e) {
				System.err.println("PttServer: upload " + num + ": " + e);
			}
		}
	}

	private void serveUdp() {
		byte[] buf = new byte[8192];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		DatagramSocket sock = udp;
		while (running) {
			try {
				sock.receive(p);
			} catch (IOException e) {
				return;
			}
			int n = p.getLength();
			if (n < 16 || (buf[0] & 0x0F) < 1) continue;
			int sid = ByteBuffer.wrap(buf, 12, 4).getInt();
			synchronized (this) {
				Session s = sessions.get(sid);
				if (s == null) continue;
				SocketAddress from = p.getSocketAddress();
				if (!from.equals(s.udp)) {
					s.udp = from;
					push(s, new Reply("ACCEPT_UDP").add("SESSION-ID", s.id).add("RET-CODE", 200).frame(293));
				}
				Room r = s.room;
				if (n <= 16 || r == null || !(r.holder == s || r.holder == null && r.speaker == s)) continue;
				for (Session m : r.members) {
					if (m == s || m.udp == null) continue;
					try {
						sock.send(new DatagramPacket(buf, n, m.udp));
					} catch (IOException e) {
						// member unreachable
					}
				}
			}
		}
	}

	private void serveDelete(HttpExchange ex) throws IOException {
		String answer = "401";
		try {
			String xml = null;
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals("xml"))
					xml = URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			}
			if ("POST".equals(ex.getRequestMethod()) && xml != null) {
				Document d = parse(xml.getBytes(StandardCharsets.UTF_8));
				synchronized (this) {
					Account a = accounts.remove(text(d, "PHONE"));
					if (a != null) {
						if (a.session != null) end(a.session);
						codes.remove(a.phone);
						answer = "250";
					}
				}
			}
		} catch (Exception e) {
			System.err.println("PttServer: delete: " + e);
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	// ---- requests ----

	private void handle(Conn c, int num, Document d) {
		String root = d.getDocumentElement().getTagName();
		switch (num) {
			case 103 -> authCode(c, num, root, text(d, "PHONE"), false);
			case 111 -> authCode(c, num, root, text(d, "PHONE"), true);
			case 101 -> register(c, root, d);
			case 113 -> pwdChange(c, root, d);
			case 105 -> login(c, root, d);
			case 291 -> {
				Session s = session(text(d, "SESSION-ID"));
				if (s != null) bind(c, s);
				c.send(new Reply(root).add("SESSION-ID", s == null ? -1 : s.id).add("RET-CODE", s == null ? 401 : 200).frame(num));
			}
			default -> {
				Session s = session(text(d, "SESSION-ID"));
				if (s == null) {
					c.send(new Reply(root).add("SESSION-ID", -1).add("RET", 500).add("RET-CODE", 500).frame(num));
					return;
				}
				bind(c, s);
				handleSession(c, num, root, s, d);
			}
		}
	}

	private void handleSession(Conn c, int num, String root, Session s, Document d) {
		Reply x = new Reply(root).add("SESSION-ID", s.id);
		switch (num) {
			case 109 -> {
				int seq = number(text(d, "SEQ"), 0);
				x.add("RET-CODE", 200).add("S-VER", sVer);
				for (String[] n : notices) {
					if (number(n[0], 0) <= seq) continue;
					x.open("INFO_LIST").add("SEQ", n[0]).add("DATE", field(n, 1)).add("TITLE", field(n, 3))
							.add("DESC", field(n, 4)).add("EM", field(n, 2)).close();
				}
				c.send(x.frame(num));
			}
			case 211 -> {
				end(s);
				c.send(x.add("RET-CODE", 200).frame(num));
			}
			case 281 -> c.send(x.add("RET", s.acc.geo.isEmpty() ? 401 : 200).add("GEO-CODE", s.acc.geo).frame(num));
			case 107 -> {
				x.add("RET-CODE", 200);
				NodeList phones = d.getElementsByTagName("PHONE");
				for (int i = 0; i < phones.getLength(); i++) {
					String phone = phones.item(i).getTextContent().trim();
					if (accounts.containsKey(phone))
						x.open("FRIEND_INFO").add("PHONE", phone).add("LINK", 1).add("BLOCK", 0).close();
				}
				c.send(x.frame(num));
			}
			case 201 -> channelList(c, x, d);
			case 203 -> {
				x.add("RET-CODE", 200).add("MAX-CH", MAX_CH);
				for (int n = 1, found = 0; n <= MAX_CH && found < FREE_CH_COUNT; n++) {
					if (!rooms.containsKey(n)) {
						x.add("CH-NUM", n);
						found++;
					}
				}
				c.send(x.add("MIN-USER", MIN_USER).add("MAX-USER", MAX_USER).frame(num));
			}
			case 205 -> channelCreate(c, x, s, d);
			case 207 -> channelEnter(c, x, s, d);
			case 209 -> {
				Room r = s.room;
				leave(s);
				c.send(x.add("RET-CODE", 200).add("CH-NUM", r == null ? "" : r.num).frame(num));
			}
			case 213 -> {
				updateUser(s, text(d, "NICK"), text(d, "GEO-CODE"));
				if (s.room != null) roomInfo(s.room);
			}
			case 221 -> {
				Room r = rooms.get(number(text(d, "CH-NUM"), -1));
				if (r == null) c.send(x.add("RET", 401).add("RET-CODE", 401).frame(num));
				else c.send(info(r, s).frame(num));
			}
			case 223 -> keyQuery(c, x, s);
			case 231 -> {
				Room r = s.room;
				if (r != null && r.holder == s) {
					r.holder = null;
					floorState(r);
				}
			}
			case 235 -> {
				Room r = s.room;
				Session speaker = r == null ? null : r.holder != null ? r.holder : r.speaker;
				if (speaker != null && speaker != s)
					push(speaker, new Reply("RTP_QUERY").add("SESSION-ID", speaker.id).add("RTP-SEQ", text(d, "RTP-SEQ")).frame(235));
			}
			case 225 -> forcedExit(c, x, s, text(d, "PHONE"));
			case 215 -> {
				// a user (200) and the channel they are in, if any; 402 for a phone that is no user
				Account a = accounts.get(text(d, "PHONE"));
				Room r = a == null || a.session == null ? null : a.session.room;
				x.add("RET-CODE", a == null ? 402 : 200);
				if (r != null) x.add("CHNUM", r.num).add("TITLE", r.title).add("PRIVATE", r.priv);
				c.send(x.frame(num));
			}
			case 217 -> friendInvite(c, x, s, d);
			case 253 -> {
				Account a = accounts.get(text(d, "PHONE"));
				if (a == null) x.add("RET-CODE", 401);
				else x.add("RET-CODE", 200).add("PHONE", a.phone).add("NICK", a.nick).add("SEX", a.sex)
						.add("AGE", a.age).add("PHOTO", a.photo);
				c.send(x.frame(num));
			}
			case 263, 265 -> photoQuery(c, x, num, d);
			default -> System.err.println("PttServer: unknown packet " + num);
		}
	}

	private void authCode(Conn c, int num, String root, String phone, boolean forReset) {
		Reply x = new Reply(root);
		if (accounts.containsKey(phone) != forReset) {
			c.send(x.add("RET-CODE", 401).frame(num));
			return;
		}
		String code = String.format("%06d", random.nextInt(1_000_000));
		String seq = String.valueOf(nextSeq++);
		codes.put(phone, new String[] {code, seq});
		c.send(x.add("RET-CODE", 200).add("RET", code).add("SEQ", seq).add("PHONE", phone).frame(num));
	}

	private boolean codeMatches(String phone, Document d) {
		String[] issued = codes.get(phone);
		return issued != null && issued[0].equals(text(d, "AUTH-KEY")) && issued[1].equals(text(d, "SEQ"));
	}

	private void register(Conn c, String root, Document d) {
		String phone = text(d, "PHONE");
		int ret = accounts.containsKey(phone) ? 401 : codeMatches(phone, d) ? 200 : 402;
		if (ret == 200) {
			codes.remove(phone);
			accounts.put(phone, new Account(phone, text(d, "PWD"), text(d, "NICK")));
		}
		c.send(new Reply(root).add("RET-CODE", ret).add("PHONE", phone).frame(101));
	}

	private void pwdChange(Conn c, String root, Document d) {
		String phone = text(d, "PHONE");
		Account a = accounts.get(phone);
		int ret = a == null ? 401 : codeMatches(phone, d) ? 200 : 402;
		if (ret == 200) {
			codes.remove(phone);
			a.pwd = text(d, "PWD");
		}
		c.send(new Reply(root).add("RET-CODE", ret).add("PHONE", phone).frame(113));
	}

	private void login(Conn c, String root, Document d) {
		Account a = accounts.get(text(d, "PHONE"));
		Reply x = new Reply(root);
		if (a == null || !a.pwd.equals(text(d, "PWD"))) {
			c.send(x.add("RET-CODE", a == null ? 401 : 402).frame(105));
			return;
		}
		if (!text(d, "NICK").isEmpty()) a.nick = text(d, "NICK");
		if (a.session != null) end(a.session);
		int id;
		do {
			id = 1 + random.nextInt(Integer.MAX_VALUE - 1);
		} while (sessions.containsKey(id));
		Session s = new Session(id, a);
		sessions.put(id, s);
		a.session = s;
		bind(c, s);
		c.send(x.add("SESSION-ID", id).add("RET-CODE", 200).frame(105));
	}

	private void channelList(Conn c, Reply x, Document d) {
		int display = number(text(d, "DISPLAY"), 50);
		int start = Math.max(0, number(text(d, "START-INDEX"), 0));
		String sort = text(d, "SORT-KIND");
		String query = text(d, "QUERY-STR").toLowerCase();
		List<Room> found = new ArrayList<>();
		for (Room r : rooms.values()) {
			if (r.title.toLowerCase().contains(query)) found.add(r);
		}
		if (sort.equals("1")) found.sort(Comparator.comparingInt((Room r) -> -r.members.size()));
		x.add("RET", 200).add("TOTAL", found.size()).add("DISPLAY", display).add("START-INDEX", start)
				.add("SORT-KIND", sort).add("QUERY-STR", text(d, "QUERY-STR"));
		for (int i = start; i < found.size() && i < start + display; i++) {
			channelFields(x.open("CHANNEL_INFO"), found.get(i)).close();
		}
		c.send(x.frame(201));
	}

	private void channelCreate(Conn c, Reply x, Session s, Document d) {
		int n = number(text(d, "NUM"), 0);
		if (n <= 0) {
			n = 1;
			while (rooms.containsKey(n)) n++;
		}
		if (rooms.containsKey(n)) {
			c.send(x.add("RET-CODE", 401).add("CH-NUM", n).frame(205));
			return;
		}
		Room r = new Room(n, text(d, "TITLE"), text(d, "PRIVATE"), text(d, "PWD"),
				number(text(d, "LIMITE"), MAX_USER), s.acc.phone);
		rooms.put(n, r);
		updateUser(s, "", text(d, "GEO-CODE"));
		join(s, r);
		c.send(x.add("RET-CODE", 200).add("CH-NUM", n).frame(205));
		roomInfo(r);
	}

	private void channelEnter(Conn c, Reply x, Session s, Document d) {
		String chNum = text(d, "CH-NUM");
		Room r = rooms.get(number(chNum, -1));
		int ret = r == null ? 401
				: !r.pwd.isEmpty() && !r.pwd.equals(text(d, "CH-PWD")) ? 402
				: !r.members.contains(s) && r.members.size() >= r.limit ? 403 : 200;
		if (ret == 200) {
			updateUser(s, text(d, "NICK"), text(d, "GEO-CODE"));
			join(s, r);
		}
		c.send(x.add("RET-CODE", ret).add("CH-NUM", chNum).frame(207));
		if (ret == 200) roomInfo(r);
	}

	private void keyQuery(Conn c, Reply x, Session s) {
		Room r = s.room;
		boolean granted = r != null && (r.holder == null || r.holder == s);
		boolean changed = granted && r.holder != s;
		if (changed) {
			r.holder = s;
			r.speaker = s;
		}
		c.send(x.add("STATE", granted).add("MASTER-ID", r == null || r.holder == null ? "" : r.holder.acc.phone).frame(223));
		if (changed) floorState(r);
	}

	private void forcedExit(Conn c, Reply x, Session s, String phone) {
		Room r = s.room;
		Session target = null;
		if (r != null) {
			for (Session m : r.members) {
				if (m.acc.phone.equals(phone)) target = m;
			}
		}
		int ret = r == null ? 401 : !r.moderator.equals(s.acc.phone) ? 402
				: phone.equals(r.moderator) ? 403 : target == null ? 401 : 200;
		c.send(x.add("RET-CODE", ret).add("PHONE", phone).frame(225));
		if (ret == 200) {
			push(target, new Reply("FORCED_EXIT").add("SESSION-ID", target.id).add("RET-CODE", 200).add("CH-NUM", r.num).frame(227));
			leave(target);
		}
	}

	private void friendInvite(Conn c, Reply x, Session s, Document d) {
		Account a = accounts.get(text(d, "PHONE"));
		// an empty CHNUM (from the friends screen, outside any channel) sends the message alone
		String chNum = text(d, "CHNUM");
		Room r = rooms.get(number(chNum, -1));
		Session to = a == null ? null : a.session;
		int ret = r == null && !chNum.isEmpty() ? 401 : to == null ? 402 : 200;
		if (ret == 200) {
			push(to, new Reply("INVITE_MESSAGE").add("SESSION-ID", to.id).add("PHONE", s.acc.phone).add("NICK", s.acc.nick)
					.add("CHNUM", r == null ? "" : r.num).add("PWD", r == null ? "" : r.pwd).add("MSG", text(d, "MSG")).frame(219));
		}
		c.send(x.add("RET-CODE", ret).frame(217));
	}

	private void photoQuery(Conn c, Reply x, int num, Document d) {
		String id = text(d, "PHOTO-ID");
		byte[] photo = photos.get(id);
		if (photo == null) {
			c.send(x.add("RET-CODE", 401).add("PHOTO-ID", id).frame(num));
			return;
		}
		int w = number(text(d, "WIDTH"), 0), h = number(text(d, "HEIGHT"), 0);
		boolean full = w <= 0 || h <= 0;
		c.send(x.add("RET-CODE", 200).add("PHOTO-ID", id).add("ISFULL", full)
				.add("PHOTO", Base64.getEncoder().encodeToString(full ? photo : thumbnail(photo, w, h))).frame(num));
	}

	private void photoShare(Session s, byte[] jpeg) {
		Room r = s.room;
		Reply x = new Reply("PHOTO_SHARE").add("SESSION-ID", s.id);
		if (r == null) {
			push(s, x.add("RET-CODE", 401).frame(261));
			return;
		}
		String id = String.valueOf(nextPhoto++);
		photos.put(id, jpeg);
		push(s, x.add("RET-CODE", 200).add("PHONE", s.acc.phone).add("NICK", s.acc.nick).add("PHOTO-ID", id).frame(261));
		for (Session m : r.members) {
			push(m, new Reply("PHOTO_SHARE").add("SESSION-ID", 0).add("RET-CODE", 200).add("PHONE", s.acc.phone)
					.add("NICK", s.acc.nick).add("PHOTO-ID", id).frame(261));
		}
	}

	private void profileUpdate(Session s, Document d) {
		Account a = s.acc;
		String newPwd = text(d, "NEW-PWD");
		int ret = !newPwd.isEmpty() && !a.pwd.equals(text(d, "OLD-PWD")) ? 402 : 200;
		if (ret == 200) {
			if (!newPwd.isEmpty()) a.pwd = newPwd;
			if (!text(d, "NICK").isEmpty()) a.nick = text(d, "NICK");
			if (!text(d, "SEX").isEmpty()) a.sex = text(d, "SEX");
			if (!text(d, "AGE").isEmpty()) a.age = text(d, "AGE");
			String picture = text(d, "PICTURE");
			if (!picture.isEmpty()) {
				a.photo = String.valueOf(nextPhoto++);
				photos.put(a.photo, Base64.getMimeDecoder().decode(picture));
			}
		}
		push(s, new Reply("PROFILE_UPDATE").add("SESSION-ID", s.id).add("RET-CODE", ret).frame(251));
	}

	// ---- state helpers ----

	private Session session(String id) {
		return sessions.get(number(id, -1));
	}

	private static void bind(Conn c, Session s) {
		if (c.priv) s.priv = c;
		else s.conn = c;
		c.sess = s;
	}

	private static void updateUser(Session s, String nick, String geo) {
		if (!nick.isEmpty()) s.acc.nick = nick;
		if (!geo.isEmpty()) s.acc.geo = geo;
	}

	private void join(Session s, Room r) {
		if (s.room == r) return;
		leave(s);
		r.members.add(s);
		s.room = r;
	}

	private void leave(Session s) {
		Room r = s.room;
		if (r == null) return;
		r.members.remove(s);
		s.room = null;
		boolean held = r.holder == s;
		if (held) r.holder = null;
		if (r.speaker == s) r.speaker = null;
		if (r.members.isEmpty()) {
			rooms.remove(r.num);
			return;
		}
		if (held) floorState(r);
		roomInfo(r);
	}

	private void end(Session s) {
		leave(s);
		sessions.remove(s.id);
		if (s.acc.session == s) s.acc.session = null;
	}

	private void push(Session s, byte[] frame) {
		Conn c = s.conn != null ? s.conn : s.priv;
		if (c != null) c.send(frame);
	}

	private void roomInfo(Room r) {
		for (Session m : r.members) push(m, info(r, m).frame(221));
	}

	private Reply info(Room r, Session to) {
		return channelFields(new Reply("CHANNEL_INFO").add("SESSION-ID", to.id).add("RET", 200).add("RET-CODE", 200), r);
	}

	private static Reply channelFields(Reply x, Room r) {
		x.add("TITLE", r.title).add("CHANNEL-NUM", r.num).add("MAX-USER", r.limit).add("PRIVATE", r.priv)
				.add("MASTER-ID", r.holder == null ? "" : r.holder.acc.phone).add("MODERATOR-ID", r.moderator);
		for (Session m : r.members) {
			x.open("USER_INFO").add("PHONE", m.acc.phone).add("NICK", m.acc.nick).add("GEO-CODE", m.acc.geo).close();
		}
		return x;
	}

	// the floor state for every member: STATE true, MASTER-ID the holder, or "" when free
	private void floorState(Room r) {
		for (Session m : r.members) {
			push(m, new Reply("KEY_QUERY").add("SESSION-ID", 0).add("STATE", true)
					.add("MASTER-ID", r.holder == null ? "" : r.holder.acc.phone).frame(223));
		}
	}

	// ---- utilities ----

	static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder b = f.newDocumentBuilder();
		b.setErrorHandler(new DefaultHandler());	// errors are thrown, not printed
		return b.parse(new ByteArrayInputStream(xml));
	}

	static String text(Document d, String name) {
		NodeList l = d.getElementsByTagName(name);
		return l.getLength() == 0 ? "" : l.item(0).getTextContent().trim();
	}

	static String field(String[] a, int i) {
		return i < a.length ? a[i].trim() : "";
	}

	static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static byte[] thumbnail(byte[] jpeg, int w, int h) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(jpeg));
			if (src == null) return jpeg;
			BufferedImage dst = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = dst.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(src, 0, 0, w, h, null);
			g.dispose();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "jpg", out);
			return out.toByteArray();
		} catch (IOException e) {
			return jpeg;
		}
	}

	// ---- model ----

	static final class Account {
		final String phone;
		String pwd, nick, sex = "", age = "", photo = "", geo = "";
		Session session;

		Account(String phone, String pwd, String nick) {
			this.phone = phone;
			this.pwd = pwd;
			this.nick = nick;
		}
	}

	static final class Session {
		final int id;
		final Account acc;
		Conn conn, priv;	// the 6007 and 6017 connections
		Room room;
		SocketAddress udp;

		Session(int id, Account acc) {
			this.id = id;
			this.acc = acc;
		}
	}

	static final class Room {
		final int num, limit;
		final String title, priv, pwd, moderator;
		final Set<Session> members = new LinkedHashSet<>();
		Session holder, speaker;	// who holds the floor, who last held it

		Room(int num, String title, String priv, String pwd, int limit, String moderator) {
			this.num = num;
			this.title = title;
			this.priv = priv;
			this.pwd = pwd;
			this.limit = limit;
			this.moderator = moderator;
		}
	}

	static final class Conn {
		final Socket socket;
		final boolean priv;
		Session sess;

		Conn(Socket socket, boolean priv) {
			this.socket = socket;
			this.priv = priv;
		}

		synchronized void send(byte[] frame) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(frame);
				out.flush();
			} catch (IOException e) {
				closeQuietly(socket);
			}
		}
	}

	// a reply document: elements only, no whitespace, framed as TCPSocket reads it
	static final class Reply {
		final StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		final Deque<String> open = new ArrayDeque<>();

		Reply(String root) {
			open(root);
		}

		Reply open(String name) {
			b.append('<').append(name).append('>');
			open.push(name);
			return this;
		}

		Reply close() {
			b.append("</").append(open.pop()).append('>');
			return this;
		}

		Reply add(String name, Object value) {
			String v = String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			b.append('<').append(name).append('>').append(v).append("</").append(name).append('>');
			return this;
		}

		byte[] frame(int num) {
			while (!open.isEmpty()) close();
			byte[] body = b.toString().getBytes(StandardCharsets.UTF_8);
			return ByteBuffer.allocate(7 + body.length).putInt(7 + body.length).putShort((short) num).put((byte) 0)
					.put(body).array();
		}
	}
}
