/*
 * Drives the app through Home, a category's phrase list, its practice screen and the dictionary,
 * and checks at each step what the ad areas hold when no ad is ever served. A second test checks
 * that a stored pro flag hides the ads. Each screen is reached by tapping a view on the first
 * category row and handing the started intent to App.follow, which builds the next activity. Waits
 * go through App.until, which runs the main looper until a condition holds or fifteen seconds
 * pass.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;
import com.jalnotia.cantonese.translate.DictionaryActivity;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Ads against the stand-in, where no ad ever loads; pro (a purchase) turns them off. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	@Test
	public void withNoAdServedEachAdPathRunsToItsEnd() throws Exception {
		HomeActivity home = App.startHome();
		ListView categories = home.findViewById(R.id.listcategory);
		View banner = home.findViewById(R.id.adView);
		// The three native ads fail, so the category list keeps its rows and the banner shows.
		App.until("the banner in place of the native ads", () -> banner.getVisibility() == View.VISIBLE);
		// The adapter still counts four categories, so no native ad rows were added to the list.
		// The banner has no children because nothing was loaded into it.
		assertEquals(4, categories.getAdapter().getCount());
		assertEquals(0, ((ViewGroup) banner).getChildCount());

		App.until("the category rows", () -> categories.getChildCount() > 0);
		categories.getChildAt(0).findViewById(R.id.item_general).performClick();
		ListPharseActivity phrases = App.follow(home, ListPharseActivity.class);
		ViewGroup lnAdmob = phrases.findViewById(R.id.lnAdmob);
		// The phrase screen adds exactly one child to lnAdmob, an AdView, even though no ad fills
		// it.
		assertEquals(1, lnAdmob.getChildCount());
		assertTrue(lnAdmob.getChildAt(0) instanceof AdView);
		phrases.findViewById(R.id.img_back).performClick();
		assertTrue(phrases.isFinishing());

		// The test screen asks for a banner and an interstitial, which never loads: close just closes.
		categories.getChildAt(0).findViewById(R.id.btn_practice).performClick();
		TestActivity test = App.follow(home, TestActivity.class);
		assertTrue(((ViewGroup) test.findViewById(R.id.lnAdmob)).getChildAt(0) instanceof AdView);
		// Runs the main-thread work queued by the banner and interstitial requests before close is
		// tapped.
		shadowOf(Looper.getMainLooper()).idle();
		test.findViewById(R.id.img_close).performClick();
		assertTrue(test.isFinishing());

		// The dictionary's native ad fails too: its ad area stays empty.
		categories.getChildAt(0).findViewById(R.id.img_translate).performClick();
		DictionaryActivity dictionary = App.follow(home, DictionaryActivity.class);
		// Runs the posted ad callbacks so the failed native ad has had its turn at the frame
		// before the frame is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ((FrameLayout) dictionary.findViewById(R.id.ads_fragment)).getChildCount());
	}

	@Test
	public void proTurnsAdsOff() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The flag is written before startHome so Home reads pro_active as true when it is
		// created. commit, unlike apply, writes synchronously.
		app.getSharedPreferences("mivavo_reference", Context.MODE_PRIVATE).edit().putBoolean("pro_active", true).commit();
		HomeActivity home = App.startHome();
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the category rows", () -> categories.getChildCount() > 0);
		// With pro on, the banner is gone, and the phrase list adds no view to lnAdmob.
		assertEquals(View.GONE, home.findViewById(R.id.adView).getVisibility());

		categories.getChildAt(0).findViewById(R.id.item_general).performClick();
		ListPharseActivity phrases = App.follow(home, ListPharseActivity.class);
		assertEquals(0, ((ViewGroup) phrases.findViewById(R.id.lnAdmob)).getChildCount());
	}
}
