package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The host's part in tests: starts the app from SplashActivity and follows the screens it opens.
 * The app's timers, tasks and downloads run on real threads, so waits run the main looper.
 */
public final class App {
	private App() {
	}

	/** Starts the stand-in server and SplashActivity, and follows it to HomeActivity. */
	public static HomeActivity startHome() throws Exception {
		StandInServer.start();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		return follow(splash, HomeActivity.class);
	}

	/** Waits until the activity starts another of the given class, then creates and shows it. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		until(screen.getSimpleName() + " to be started", () -> shadowOf(from).peekNextStartedActivity() != null);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next.getComponent());
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	public static void until(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
