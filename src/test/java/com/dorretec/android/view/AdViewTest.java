/*
 * Drives Guide and InterstitialView under Robolectric against a local AdServer. It checks banner
 * rotation, reuse of saved ads when offline, click handling, and the interstitial's single opening
 * and self-closing. Each screen is opened through open(), which records it so stopAds can destroy
 * any still alive. startAds installs a ProxySelector that throws on the main thread. The ad view
 * loads on its own threads, so tests advance the main looper with idleFor and poll with
 * TestServer.idleUntil until a pixel of the shown image has the expected colour.
 */
package com.dorretec.android.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.mirevio.android.ptt.Guide;
import com.mirevio.android.ptt.R;
import com.mirevio.android.ptt.TestServer;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewAnimator;

import stub.ads.AdServer;

/** The banner in Guide's layout, and the interstitial it starts, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AdViewTest.ShadowViewSwitcher.class)
public class AdViewTest {

	// the placeholder images' colours (stubs/ads: ads 101, 102 and 103 of ads.txt, and the interstitial)
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;
	/**
	 * Idling the main looper this long after one ad shows brings in the next one.
	 */
	static final Duration ROTATION = Duration.ofSeconds(5);

	/**
	 * Started and stopped around each test; its rolls and clicks lists hold the ad ids the app
	 * reported, in order.
	 */
	private final AdServer ads = new AdServer();
	/**
	 * Every controller built by open(), in order, so stopAds can tear them down newest first.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The JVM's default selector, put back in stopAds so the throwing one does not reach other
	 * tests.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();

	@Before
	public void startAds() throws IOException {
		ads.start();
		// Gives the telephony service a device id before any screen opens.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
		// as on Android, whose StrictMode the JVM's sockets don't reach: no network on the main thread
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// URL connections ask the default selector for a proxy before connecting, so a
				// fetch made on the main looper's thread fails here.
				if (Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
				return List.of(Proxy.NO_PROXY);
			}

			// Nothing to record: NO_PROXY is the only route offered.
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@After
	public void stopAds() {
		// Skips screens a test already destroyed itself, such as the first Guide in the offline
		// test.
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
		}
		// Runs whatever the teardown posted to the main looper before the server stops and the
		// selector is restored.
		shadowOf(Looper.getMainLooper()).idle();
		ads.stop();
		ProxySelector.setDefault(proxies);
	}

	@Test
	public void showsTheAdsInTurnAndTheSavedOnesWithoutANetwork() {
		ActivityController<Guide> guide = open(Guide.class, null);
		ImageSwitcher banner = banner(guide.get());
		idleFor(Duration.ofMillis(100));
		awaitShown(RED, banner);
		idleFor(ROTATION);
		awaitShown(GREEN, banner);
		// Rolls are reported from the ad view's own threads, so poll until both arrive before
		// comparing.
		TestServer.idleUntil(() -> ads.rolls.size() == 2);
		assertEquals(List.of("101", "102"), ads.rolls);

		guide.pause().stop().destroy();
		ads.stop();
		// With the server stopped and mobile reported disconnected, only the ads the first Guide
		// saved can fill the new banner, red then green again.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
						true, NetworkInfo.State.DISCONNECTED));
		banner = banner(open(Guide.class, null).get());
		idleFor(Duration.ofMillis(100));
		awaitShown(RED, banner);
		idleFor(ROTATION);
		awaitShown(GREEN, banner);
	}

	@Test
	public void aTabletWithoutAMobileRadioShowsTheAdsOverWifi() {
		ShadowConnectivityManager connectivity = shadowOf(app.getSystemService(ConnectivityManager.class));
		// Null removes the mobile entry, as on a device with no mobile radio, while wifi reports
		// connected.
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ImageSwitcher banner = banner(open(Guide.class, null).get());
		idleFor(Duration.ofMillis(100));
		awaitShown(RED, banner);
	}

	@Test
	public void aTapReportsTheClickAndOpensWhatTheAdsTypeSays() {
		ImageSwitcher banner = banner(open(Guide.class, null).get());
		idleFor(Duration.ofMillis(100));
		awaitShown(RED, banner);
		// Drains anything Guide's setup started, such as the interstitial, so each single() below
		// sees only the tap's screen.
		started();

		// Ad 101 opens its page with ACTION_VIEW, ad 102 starts MultimediaView with a mediaURL
		// extra, and ad 103 opens a page whose query names the ad.
		banner.performClick();
		Intent page = single(started());
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.example.com/spring-sale", page.getDataString());

		idleFor(ROTATION);
		awaitShown(GREEN, banner);
		banner.performClick();
		Intent video = single(started());
		assertEquals(MultimediaView.class.getName(), video.getComponent().getClassName());
		assertEquals("http://media.example.com/clip.mp4", video.getStringExtra("mediaURL"));

		idleFor(ROTATION);
		awaitShown(BLUE, banner);
		banner.performClick();
		page = single(started());
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.example.com/event?from=banner&id=103", page.getDataString());
		// Click reports also go out on other threads, so wait for all three before checking their
		// order.
		TestServer.idleUntil(() -> ads.clicks.size() == 3);
		assertEquals(List.of("101", "102", "103"), ads.clicks);
	}

	@Test
	public void theInterstitialOpensOnceShowsItsImageAndClosesByItself() {
		InterstitialView.setStaticExcute(false);	// the app's process starts anew
		open(Guide.class, null);
		List<Intent> interstitials = interstitials(started());
		assertEquals(1, interstitials.size());
		// Only the first Guide after the reset starts the interstitial; this second one must start
		// none.
		open(Guide.class, null);
		assertEquals(0, interstitials(started()).size());

		InterstitialView view = open(InterstitialView.class, interstitials.get(0)).get();
		// The image loads off the main thread, so poll until the yellow pixel shows.
		TestServer.idleUntil(() -> shown(view) == YELLOW);
		// Still open after five seconds and finishing after six, so the view closes itself between
		// five and six seconds after showing.
		idleFor(Duration.ofSeconds(5));
		assertFalse(view.isFinishing());
		idleFor(Duration.ofSeconds(1));
		assertTrue(view.isFinishing());
	}

	@Test
	public void anInterstitialImageThatFailedToComeIsFetchedAgainNextTime() throws IOException {
		ads.stop();		// a server that tells the new version but has lost its image
		Path noImage = Files.createTempDirectory("ads");
		Files.copy(Path.of("stubs/ads/ads.txt"), noImage.resolve("ads.txt"));
		// The property is set only around the constructor, pointing the new server at a copy
		// holding just ads.txt; it lists the interstitial but has no image to serve.
		System.setProperty("ads.dir", noImage.toString());
		AdServer broken = new AdServer();
		System.clearProperty("ads.dir");
		broken.start();
		InterstitialView.setStaticExcute(false);
		open(Guide.class, null);
		Intent interstitial = single(interstitials(started()));
		InterstitialView first = open(InterstitialView.class, interstitial).get();
		// Waits until the view has added its layout, then checks no image came, since shown gives
		// 0 when nothing is drawn.
		TestServer.idleUntil(() -> ((ViewGroup) first.findViewById(android.R.id.content)).getChildCount() > 0);
		assertEquals(0, shown(first));
		broken.stop();

		// The full server again: the same intent must now fetch and show the yellow image instead
		// of keeping the failed result.
		ads.start();
		InterstitialView next = open(InterstitialView.class, interstitial).get();
		TestServer.idleUntil(() -> shown(next) == YELLOW);
	}

	/**
	 * Robolectric's ShadowViewAnimator keeps the shown child itself and leaves ViewAnimator's own index at 0, so
	 * ViewSwitcher.getNextView, which reads that index, would always give the second child: make it agree.
	 */
	@Implements(ViewSwitcher.class)
	public static class ShadowViewSwitcher extends ShadowViewAnimator {
		@RealObject ViewSwitcher switcher;

		@Implementation
		protected View getNextView() {
			// Shown child 0 gives 1 and child 1 gives 0, so the switcher loads the next image into
			// the hidden child.
			return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
		}
	}

	private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		// setup takes the screen through create, start and resume before the test touches it.
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller;
	}

	private static ImageSwitcher banner(Activity screen) {
		// The banner's image switcher is the AdView's first child.
		return (ImageSwitcher) ((AdView) screen.findViewById(R.id.ad)).getChildAt(0);
	}

	private static int shown(ImageSwitcher switcher) {
		BitmapDrawable image = (BitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable();
		// A pixel inside the image gives the placeholder's solid colour; with no image yet the
		// result is 0, which matches none of the colours.
		return image == null ? 0 : image.getBitmap().getPixel(1, 1);
	}

	private static int shown(InterstitialView view) {
		ViewGroup content = (ViewGroup) view.findViewById(android.R.id.content);
		// Gives 0 until the interstitial has added its layout; otherwise reads the switcher that
		// is the first child of the content's first child.
		return content.getChildCount() == 0 ? 0 : shown((ImageSwitcher) ((ViewGroup) content.getChildAt(0)).getChildAt(0));
	}

	/** Runs the main looper until the banner shows that ad: the ad view fetches on its own threads. */
	private static void awaitShown(int colour, ImageSwitcher banner) {
		TestServer.idleUntil(() -> shown(banner) == colour);
	}

	private static void idleFor(Duration time) {
		// Advances the main looper's clock, running every task that falls due within that time.
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** The screens started since the last call. */
	private List<Intent> started() {
		List<Intent> all = new ArrayList<>();
		// Each getNextStartedActivity call removes the intent it returns, so this drains the
		// queue.
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) all.add(next);
		return all;
	}

	private static List<Intent> interstitials(List<Intent> started) {
		// Filters the given list in place; intents without a component, such as ACTION_VIEW pages,
		// are dropped too.
		started.removeIf(i -> i.getComponent() == null || !i.getComponent().getClassName().equals(InterstitialView.class.getName()));
		return started;
	}

	private static Intent single(List<Intent> started) {
		// Fails unless exactly one screen started.
		assertEquals(1, started.size());
		return started.get(0);
	}
}
