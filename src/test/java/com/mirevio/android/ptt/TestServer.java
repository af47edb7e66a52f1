package com.mirevio.android.ptt;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.contacts.Contacts;
import stub.server.PttServer;

/**
 * Runs the server stand-in from stubs/ around each test, opens the app's screens as the app starts
 * them, and closes them after the test so that no socket thread posts into the next one.
 */
public class TestServer extends ExternalResource {

	public PttServer server;
	private final List<ActivityController<?>> opened = new ArrayList<>();

	@Override
	protected void before() throws Throwable {
		// the phone's contacts, which FriendReadThread reads once PlayTalk starts it: none until a test adds some
		Contacts.clear();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		server = new PttServer();
		server.start();
	}

	@Override
	protected void after() {
		try {
			for (int i = opened.size() - 1; i >= 0; i--) {
				Activity activity = opened.get(i).get();
				if (!activity.isDestroyed()) {
					opened.get(i).pause().stop().destroy();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			server.stop();
		}
	}

	/** Opens a screen (created, started, resumed and visible) and keeps it to close after the test. */
	public <T extends Activity> T open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** Opens the screen of that class that the given screen started last (it may have started others too). */
	public <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent started = null;
		for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
			if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
				started = next;
			}
		}
		assertNotNull(from.getClass().getSimpleName() + " did not start " + screen.getSimpleName(), started);
		return open(screen, started);
	}

	/** Runs the main looper until the condition holds: replies come in on the app's socket threads. */
	public static void idleUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
