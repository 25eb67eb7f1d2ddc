/*
 * Drives the home screen's side menu through Robolectric on the main looper. The toolbar's
 * navigation button toggles the menu. Each item either swaps the fragment in the main container or
 * starts an outside intent. Looper time is advanced by hand with slide(), and the main fragment
 * only changes after the closing slide has run. The static helpers choose, main, install and next
 * are reused by the other suites, so their behaviour is shared by those tests too.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalnotia.cantonese.fragment.FavoriteFragment;
import com.jalnotia.cantonese.fragment.PhraseFragment;
import com.jalnotia.cantonese.fragment.SearchFragment;
import com.jalnotia.cantonese.fragment.SettingFragment;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable.IconState;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	@Test
	public void menuButtonSlidesTheMenuAndItsItemsSwitchTheMainAreaAfterItCloses() throws Exception {
		HomeActivity home = App.startHome();
		View menu = home.findViewById(R.id.menu);
		Toolbar toolbar = home.findViewById(R.id.toolbar);
		MaterialMenuDrawable icon = (MaterialMenuDrawable) toolbar.getNavigationIcon();
		// The menu starts hidden and the main area starts on the phrase categories.
		assertEquals(View.GONE, menu.getVisibility());
		assertTrue(main(home) instanceof PhraseFragment);

		menuButton(home).performClick();
		slide();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Fully open means visible with no horizontal offset. The navigation drawable turns from
		// burger to arrow and back again with the menu.
		assertEquals(0f, menu.getTranslationX(), 0f);
		assertEquals(IconState.ARROW, icon.getIconState());
		menuButton(home).performClick();
		slide();
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(IconState.BURGER, icon.getIconState());

		// The two arrays are parallel: items[i] must show shown[i]. Each item differs from the one
		// before it, so the assertSame check really catches a switch that happened too early. The
		// list ends on the phrase item, so Home finishes where it began.
		int[] items = {R.id.menu_search, R.id.menu_fav, R.id.menu_setting, R.id.menu_phrase};
		Class<?>[] shown = {SearchFragment.class, FavoriteFragment.class, SettingFragment.class, PhraseFragment.class};
		for (int i = 0; i < items.length; i++) {
			Fragment before = main(home);
			choose(home, items[i]);
			// choose() leaves the menu closing but not yet closed, so the old fragment must still
			// be in place here.
			assertSame("the action waits for the menu to close", before, main(home));
			slide();
			assertEquals(View.GONE, menu.getVisibility());
			assertEquals(IconState.BURGER, icon.getIconState());
			Class<?> screen = shown[i];
			// The switch may still be pending after the slide, so the new fragment type is awaited
			// rather than checked at once.
			App.until(screen.getSimpleName(), () -> screen.isInstance(main(home)));
			assertTrue(main(home).isResumed());
		}
	}

	@Test
	public void anItemChosenJustBeforeLeavingTheAppIsShownOnReturn() throws Exception {
		App.startHome();
		// A second Home is built from its own controller so its lifecycle can be stepped by hand.
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = screen.get();
		choose(home, R.id.menu_fav);
		// The screen is paused, saved and stopped straight after the tap, before the closing slide
		// has run. The fragment switch therefore lands while the activity is stopped.
		screen.pause().saveInstanceState(new Bundle()).stop();
		App.until("the favourites", () -> main(home) instanceof FavoriteFragment);
		// On return the favourites fragment must be both present and resumed.
		screen.restart().resume();
		assertTrue(main(home).isResumed());
	}

	@Test
	public void menuActionsAndTheTranslateIconSendTheirIntents() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		HomeActivity home = App.startHome();
		choose(home, R.id.menu_rating);
		// The rating item opens the market page for this app's own package name.
		assertEquals("market://details?id=" + home.getPackageName(), next(home).getDataString());

		choose(home, R.id.menu_mail);
		// Mail and share arrive wrapped: the started intent carries the real one in EXTRA_INTENT.
		Intent mail = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + home.getString(R.string.email_deverloper), mail.getDataString());
		assertEquals(home.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		choose(home, R.id.menu_share);
		Intent share = next(home).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(home.getString(R.string.learning_spanish_des), share.getStringExtra(Intent.EXTRA_TEXT));

		ConnectivityManager net = home.getSystemService(ConnectivityManager.class);
		NetworkInfo online = net.getActiveNetworkInfo();
		// With no active network the translate icon only shows a toast and starts nothing. The
		// saved network info is put back afterwards.
		shadowOf(net).setActiveNetworkInfo(null);
		home.findViewById(R.id.img_translate).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(home.getString(R.string.no_internet_connect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(net).setActiveNetworkInfo(online);
		String translator = home.getString(R.string.package_combo_translate);
		home.findViewById(R.id.img_translate).performClick();
		// Online and without the translator installed, the icon opens its market page. Once
		// install() has registered a launcher activity, the same tap launches that package
		// directly.
		assertEquals("market://details?id=" + translator, next(home).getDataString());
		install(home, translator);
		shadowOf(Looper.getMainLooper()).idle();
		home.findViewById(R.id.img_translate).performClick();
		assertEquals(translator, next(home).getComponent().getPackageName());
	}

	/** Opens the side menu with the toolbar's menu button and taps the item. */
	static void choose(HomeActivity home, int item) {
		menuButton(home).performClick();
		slide();
		home.findViewById(item).performClick();
	}

	static Fragment main(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
	}

	/** Installs an app with a launcher screen. */
	static void install(Context context, String pkg) {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		// The launcher activity is named pkg + ".Main", so for "com.example.app" it is
		// "com.example.app.Main". The MAIN and LAUNCHER filter is what lets a launch-intent lookup
		// for pkg find it.
		ComponentName launcher = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(launcher, filter);
	}

	/** The next intent the activity starts (the menu starts them from a timer). */
	static Intent next(Activity activity) {
		// peek leaves the intent queued while waiting, then get removes it. A later call therefore
		// sees the following intent rather than this one again.
		App.until("an intent", () -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View menuButton(HomeActivity home) {
		Toolbar toolbar = home.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			// The first ImageButton child of the toolbar is taken as its navigation button. A
			// toolbar without one fails the test.
			if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
		}
		throw new AssertionError("no menu button");
	}

	private static void slide() {
		// Every visibility and icon check in these tests follows one step of 300 ms of main-looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}
}
