package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

	/** The value of a field that the app keeps to itself, such as a screen's player. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Stands in for the speaker: returns the list, filled as the app plays them, of the sounds it
	 * plays, each named by its asset path ("file" for one outside the assets, such as a take).
	 */
	public static List<String> sounds() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		List<String> names = new ArrayList<>(List.of("correct.mp3", "incorrect.mp3"));
		for (String voice : assets.list("mp3")) names.add("mp3/" + voice);
		Map<Long, String> byOffset = new HashMap<>();
		for (String name : names) {
			try (AssetFileDescriptor afd = assets.openFd(name)) {
				byOffset.put(afd.getStartOffset(), name);
			}
		}
		DataSource.setFileDescriptorTransform((fd, offset) -> byOffset.getOrDefault(offset, "file"));
		List<String> played = new ArrayList<>();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(names.stream().filter(n -> ds.equals(DataSource.toDataSource(n))).findFirst().orElse("file"));
			return new ShadowMediaPlayer.MediaInfo(500, 0);
		});
		return played;
	}
}
