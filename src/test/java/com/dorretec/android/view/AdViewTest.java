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
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.mirevio.android.ptt.Guide;
import com.mirevio.android.ptt.R;

import java.io.IOException;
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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowViewAnimator;

import stub.ads.AdServer;

/** The banner in Guide's layout, and the interstitial it starts, against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AdViewTest.ShadowViewSwitcher.class)
public class AdViewTest {

	// the placeholder images' colours (stubs/ads: ads 101 and 102 of ads.txt, and the interstitial)
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, YELLOW = 0xFFFFFF00;
	static final Duration ROTATION = Duration.ofSeconds(5);

	private final AdServer ads = new AdServer();
	private final List<ActivityController<?>> opened = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startAds() throws IOException {
		ads.start();
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
	}

	@After
	public void stopAds() {
		for (int i = opened.size() - 1; i >= 0; i--) {
			if (!opened.get(i).get().isDestroyed()) opened.get(i).pause().stop().destroy();
		}
		shadowOf(Looper.getMainLooper()).idle();
		ads.stop();
	}

	@Test
	public void showsTheAdsInTurnAndTheSavedOnesWithoutANetwork() {
		ActivityController<Guide> guide = open(Guide.class, null);
		ImageSwitcher banner = banner(guide.get());
		idleFor(Duration.ofMillis(100));
		assertEquals(RED, shown(banner));
		idleFor(ROTATION);
		assertEquals(GREEN, shown(banner));
		assertEquals(List.of("101", "102"), ads.rolls);

		guide.pause().stop().destroy();
		ads.stop();
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0,
						true, NetworkInfo.State.DISCONNECTED));
		banner = banner(open(Guide.class, null).get());
		idleFor(Duration.ofMillis(100));
		assertEquals(RED, shown(banner));
		idleFor(ROTATION);
		assertEquals(GREEN, shown(banner));
	}

	@Test
	public void aTapReportsTheClickAndOpensWhatTheAdsTypeSays() {
		ImageSwitcher banner = banner(open(Guide.class, null).get());
		idleFor(Duration.ofMillis(100));
		started();

		banner.performClick();
		Intent page = single(started());
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.example.com/spring-sale", page.getDataString());

		idleFor(ROTATION);
		banner.performClick();
		Intent video = single(started());
		assertEquals(MultimediaView.class.getName(), video.getComponent().getClassName());
		assertEquals("http://media.example.com/clip.mp4", video.getStringExtra("mediaURL"));

		idleFor(ROTATION);
		banner.performClick();
		page = single(started());
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.example.com/event", page.getDataString());
		assertEquals(List.of("101", "102", "103"), ads.clicks);
	}

	@Test
	public void theInterstitialOpensOnceShowsItsImageAndClosesByItself() {
		InterstitialView.setStaticExcute(false);	// the app's process starts anew
		open(Guide.class, null);
		List<Intent> interstitials = interstitials(started());
		assertEquals(1, interstitials.size());
		open(Guide.class, null);
		assertEquals(0, interstitials(started()).size());

		InterstitialView view = open(InterstitialView.class, interstitials.get(0)).get();
		ViewGroup content = (ViewGroup) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(YELLOW, shown((ImageSwitcher) content.getChildAt(0)));
		idleFor(Duration.ofSeconds(5));
		assertFalse(view.isFinishing());
		idleFor(Duration.ofSeconds(1));
		assertTrue(view.isFinishing());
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
			return switcher.getChildAt(switcher.getDisplayedChild() == 0 ? 1 : 0);
		}
	}

	private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller;
	}

	private static ImageSwitcher banner(Activity screen) {
		return (ImageSwitcher) ((AdView) screen.findViewById(R.id.ad)).getChildAt(0);
	}

	private static int shown(ImageSwitcher switcher) {
		BitmapDrawable image = (BitmapDrawable) ((ImageView) switcher.getCurrentView()).getDrawable();
		return image == null ? 0 : image.getBitmap().getPixel(1, 1);
	}

	private static void idleFor(Duration time) {
		shadowOf(Looper.getMainLooper()).idleFor(time);
	}

	/** The screens started since the last call. */
	private List<Intent> started() {
		List<Intent> all = new ArrayList<>();
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) all.add(next);
		return all;
	}

	private static List<Intent> interstitials(List<Intent> started) {
		started.removeIf(i -> i.getComponent() == null || !i.getComponent().getClassName().equals(InterstitialView.class.getName()));
		return started;
	}

	private static Intent single(List<Intent> started) {
		assertEquals(1, started.size());
		return started.get(0);
	}
}
