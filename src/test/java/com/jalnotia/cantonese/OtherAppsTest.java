/*
 * Follows the cross-promotion features. Home loads the other-apps list into the static
 * DefJalnotiaApp.appList and writes a database file. The side menu opens a screen listing those
 * apps. Pressing back on Home then opens nothing, the rating screen, or a one-off promo screen.
 * Which one depends on the network, the rating choice stored through ReferenceControl, and which
 * listed apps are installed or already promoted.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.awabeapp.JalnotiaAppActivity;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class OtherAppsTest {

	@Test
	public void homeLoadsTheAppsTheMenuListsThemAndLeavingShowsRatingThenEachPromoOnce() throws Exception {
		// The static list is cleared so the later wait only passes once this Home has loaded it
		// again.
		DefJalnotiaApp.appList = null;
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
		HomeActivity home = App.startHome();
		App.until("the apps list", () -> DefJalnotiaApp.appList != null && !DefJalnotiaApp.appList.isEmpty());
		// Resolved without creating the folder, in the place where the loaded database is
		// expected.
		File dir = UtilStorage.getStorageDirByMinFreeSpace(home, "com.jalnotia", 0, false);
		assertTrue(new File(dir, home.getString(R.string.sdcard_jalnotia_db_new)).isFile());
		// Only the quiz app is installed, so the list and the promos below treat it apart from the
		// other two.
		HomeMenuTest.install(home, "com.example.sampletonequiz");

		HomeMenuTest.choose(home, R.id.menu_app_jalnotia);
		JalnotiaAppActivity apps = App.follow(home, JalnotiaAppActivity.class);
		ListView list = apps.findViewById(R.id.lv_jalnotia_app);
		// Three apps are listed. Rows built by the adapter show install for the missing flashcards
		// app and open for the installed quiz.
		assertEquals(3, list.getAdapter().getCount());
		View flashcards = list.getAdapter().getView(0, null, list);
		View quiz = list.getAdapter().getView(1, null, list);
		assertEquals("Sample Flashcards", text(flashcards, R.id.tv_jalnotia_app_name));
		assertEquals(apps.getString(R.string.jalnotia_app_install), text(flashcards, R.id.tv_jalnotia_app_action));
		assertEquals(apps.getString(R.string.jalnotia_app_open), text(quiz, R.id.tv_jalnotia_app_action));
		list.performItemClick(flashcards, 0, 0);
		// Tapping a missing app opens its market page, while tapping an installed one launches it.
		assertEquals("market://details?id=com.example.sampleflashcards", HomeMenuTest.next(apps).getDataString());
		list.performItemClick(quiz, 1, 1);
		assertEquals("com.example.sampletonequiz", HomeMenuTest.next(apps).getComponent().getPackageName());

		// Leaving offline just closes Home; online the rating screen comes first, and "later"
		// only closes it, so it comes again.
		ConnectivityManager net = home.getSystemService(ConnectivityManager.class);
		NetworkInfo online = net.getActiveNetworkInfo();
		shadowOf(net).setActiveNetworkInfo(null);
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
		shadowOf(net).setActiveNetworkInfo(online);
		// A new Home is set up for each leave, since the earlier one is already finishing.
		RatingJalnotiaAppActivity rating = leave(Robolectric.setupActivity(HomeActivity.class),
				RatingJalnotiaAppActivity.class);
		rating.findViewById(R.id.btn_rating_app_later).performClick();
		assertTrue(rating.isFinishing());
		// "Later" only finishes the screen and leaves the skip flag unset, so the next leave shows
		// rating again.
		assertFalse(DefJalnotiaApp.isSkipRatingApp(rating));
		rating = leave(Robolectric.setupActivity(HomeActivity.class), RatingJalnotiaAppActivity.class);
		rating.findViewById(R.id.btn_rating_app_rate).performClick();
		assertEquals("market://details?id=" + rating.getPackageName(), HomeMenuTest.next(rating).getDataString());
		// Rating opens this app's market page and records the app as rated. After that, leaving
		// moves on to the promos.
		assertTrue(ReferenceControl.isRatedApp(rating));

		// Then one promo each time, for an app neither installed nor shown before.
		for (String app : new String[]{"flashcards", "travelphrases"}) {
			AdmodJalnotiaAppActivity promo = leave(Robolectric.setupActivity(HomeActivity.class),
					AdmodJalnotiaAppActivity.class);
			promo.findViewById(R.id.btn_admod_app_install).performClick();
			assertEquals("market://details?id=com.example.sample" + app, HomeMenuTest.next(promo).getDataString());
		}
		home = Robolectric.setupActivity(HomeActivity.class);
		// With rating done and both uninstalled apps already promoted, leaving only finishes Home.
		home.onBackPressed();
		assertTrue(home.isFinishing());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void ratingScreenNeverButtonSkipsTheRating() {
		RatingJalnotiaAppActivity rating = Robolectric.setupActivity(RatingJalnotiaAppActivity.class);
		// "Never" finishes without opening the market, sets the skip flag, and does not count as
		// rated.
		rating.findViewById(R.id.btn_rating_app_never).performClick();
		assertTrue(rating.isFinishing());
		assertTrue(DefJalnotiaApp.isSkipRatingApp(rating));
		assertFalse(ReferenceControl.isRatedApp(rating));
		assertNull(shadowOf(rating).getNextStartedActivity());
	}

	/** Presses back on Home and follows to the screen its leaving opens. */
	private static <T extends Activity> T leave(HomeActivity home, Class<T> screen) {
		// The screen to follow is looked up from what Home started as it finished.
		home.onBackPressed();
		assertTrue(home.isFinishing());
		return App.follow(home, screen);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
