// AdServer is a plain stand-in for the ad network's server, which is an outside service and is not
// rebuilt here. It answers what com.dorretec.android.view.AdView and InterstitialView ask, on the
// hosts and ports they use (stubs/hosts maps them to this machine); it listens on 127.0.0.1 only:
//   HTTP 80    /sdk.do        the ad list document AdView's AdListHandler reads (ads from ads.txt)
//              /click.do      a tap on an ad (ads_no), recorded in clicks
//              /sdkreturn.do  an ad shown by the banner (ads_no), recorded in rolls
//              /img/NAME      the placeholder images beside this file that the answers name
//   HTTP 8084  /?MMV&...      the ad list's version, "0" when the one asked for is current
//              /?MMIV&...     the same for the interstitial
//              /?MMTI&...     the interstitial image's address
// Run: java stubs/ads/AdServer.java   (from the repository root; port 80 needs root)
// Settings (system properties): ads.dir, the folder of ads.txt and the images (default stubs/ads).

package stub.ads;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
	static final String HOST = "127.0.0.1";
	static final int WEB_PORT = 80, TAG_PORT = 8084;
	static final String IMAGES = "http://ad.adnet-sample.example/img/";
	static final String LIST_VERSION = "1", INTERSTITIAL_VERSION = "1", ROTATE_SECONDS = "5";

	final Path dir = Path.of(System.getProperty("ads.dir", "stubs/ads"));
	final List<String[]> ads = new ArrayList<>();	// {id, type, url, image}
	final AtomicInteger transactions = new AtomicInteger();

	/** Ad ids, in the order they came: taps (click.do) and banner showings (sdkreturn.do). */
	public final List<String> clicks = new CopyOnWriteArrayList<>(), rolls = new CopyOnWriteArrayList<>();

	private HttpServer web, tag;

	public static void main(String[] args) throws Exception {
		new AdServer().start();
		System.out.println("AdServer listening on " + HOST + ": HTTP " + WEB_PORT + ", " + TAG_PORT);
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		for (String line : Files.readAllLines(dir.resolve("ads.txt"), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) ads.add(line.split("\\|", 4));
		}
		try {
			web = HttpServer.create(new InetSocketAddress(HOST, WEB_PORT), 0);
			web.createContext("/sdk.do", this::serveList);
			web.createContext("/click.do", x -> serveReport(x, clicks));
			web.createContext("/sdkreturn.do", x -> serveReport(x, rolls));
			web.createContext("/img/", this::serveImage);
			web.start();
			tag = HttpServer.create(new InetSocketAddress(HOST, TAG_PORT), 0);
			tag.createContext("/", this::serveTag);
			tag.start();
		} catch (IOException e) {
			stop();
			throw e;
		}
	}

	public void stop() {
		if (web != null) web.stop(0);
		if (tag != null) tag.stop(0);
		web = tag = null;
	}

	// GET /sdk.do/<app id><publisher id>?os=..&device=..
	void serveList(HttpExchange x) throws IOException {
		String device = param(x, "device");
		if (param(x, "os") == null || device == null) {
			reply(x, 400, "text/plain", "os and device are needed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response>")
				.append("<cmd>sdk</cmd><resultCode>0</resultCode><version>").append(LIST_VERSION).append("</version>")
				.append("<resultMessage>OK</resultMessage><transaction>").append(transactions.incrementAndGet())
				.append("</transaction><totalCount>").append(ads.size()).append("</totalCount>")
				.append("<exposetype>1</exposetype><rotatetime>").append(ROTATE_SECONDS).append("</rotatetime>\n");
		for (String[] ad : ads) {
			xml.append("<adrecord><adid>").append(escape(ad[0])).append("</adid><adctv>").append(IMAGES).append(escape(ad[3]))
					.append("</adctv><adurl>").append(escape(ad[2])).append("</adurl><adtype>").append(escape(ad[1]))
					.append("</adtype><filename>").append(escape(ad[3])).append("</filename><adult>0</adult></adrecord>\n");
		}
		reply(x, 200, "text/xml; charset=UTF-8", xml.append("</response>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	// GET /click.do/...?ads_no=ID&clfr=N&..., /sdkreturn.do/...?ads_no=ID&afr=N&...
	void serveReport(HttpExchange x, List<String> log) throws IOException {
		String id = param(x, "ads_no");
		boolean known = ads.stream().anyMatch(ad -> ad[0].equals(id));
		if (known) log.add(id);
		reply(x, known ? 200 : 404, "text/plain", (known ? "OK" : "no such ad").getBytes(StandardCharsets.UTF_8));
	}

	void serveImage(HttpExchange x) throws IOException {
		String name = x.getRequestURI().getPath().substring("/img/".length());
		Path file = dir.resolve(name);
		if (!name.matches("[\\w-]+\\.png") || !Files.isRegularFile(file)) {
			reply(x, 404, "text/plain", "no such image".getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(x, 200, "image/png", Files.readAllBytes(file));
	}

	// GET /?MMV&<publisher>&<version>&<app>, /?MMIV&<serial>&<publisher>&<version>, /?MMTI&<serial>&<publisher>&...
	void serveTag(HttpExchange x) throws IOException {
		String[] q = String.valueOf(x.getRequestURI().getRawQuery()).split("&");
		String answer;
		if (q[0].equals("MMV") && q.length >= 3) {
			answer = q[2].equals(LIST_VERSION) ? "0" : LIST_VERSION;
		} else if (q[0].equals("MMIV") && q.length >= 4) {
			answer = q[3].equals(INTERSTITIAL_VERSION) ? "0" : INTERSTITIAL_VERSION;
		} else if (q[0].equals("MMTI")) {
			answer = IMAGES + "interstitial.png";
		} else {
			reply(x, 400, "text/plain", "unknown request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		reply(x, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String param(HttpExchange x, String name) {
		String query = x.getRequestURI().getRawQuery();
		if (query == null) return null;
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		return null;
	}

	static void reply(HttpExchange x, int status, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}
}
