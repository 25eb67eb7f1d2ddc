/*
 * Tests search in two places: as an activity opened from the phrase list, and as a fragment opened
 * from the home menu. The type helper sets the field's text and polls until the list adapter holds
 * the expected number of rows, so each query is checked by its count. Row and text lookups come
 * from PhrasesTest, and every MediaPlayer source reports 500 ms, so tapping a row can start
 * playback.
 */
package com.jalnotia.cantonese;

import static com.jalnotia.cantonese.PhrasesTest.row;
import static com.jalnotia.cantonese.PhrasesTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.*;

import com.jalnotia.cantonese.fragment.FavoriteFragment;
import com.jalnotia.cantonese.fragment.SearchFragment;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	public void searchFromThePhraseListFiltersClearsAndPlays() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		ListPharseActivity phrases = PhrasesTest.openCategory(App.startHome(), 0).get();
		phrases.findViewById(R.id.img_search).performClick();
		SearchActivity search = App.follow(phrases, SearchActivity.class);
		ListView list = search.findViewById(R.id.listphrase);
		// 20 is the unfiltered number of phrases here, and it is seen again once the field is
		// cleared.
		App.until("all phrases", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		View clear = search.findViewById(R.id.img_delete);

		// The lowercase "thank" finds the capitalised "Thank you", so case does not matter.
		type(search.findViewById(R.id.etsearch), list, "thank", 1);
		assertEquals(View.VISIBLE, clear.getVisibility());
		View thanks = row(list, 0);
		assertEquals("Thank you", text(thanks, R.id.tvtranslate));
		list.performItemClick(thanks, 0, list.getItemIdAtPosition(0));
		assertTrue(search.mp.isPlaying());

		clear.performClick();
		App.until("all phrases again", () -> list.getAdapter().getCount() == 20);
		assertEquals(View.GONE, clear.getVisibility());
	}

	@Test
	public void searchFromTheMenuMatchesTranslationsAsWritten() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		// Storing "vi" in "mivavo_reference" before Home starts makes the translations in the list
		// Vietnamese.
		RuntimeEnvironment.getApplication().getSharedPreferences("mivavo_reference", 0).edit()
				.putString("language_code", "vi").commit();
		HomeActivity home = App.startHome();
		SearchFragment search = PhrasesTest.menu(home, R.id.menu_search, SearchFragment.class);
		View screen = search.getView();
		ListView list = screen.findViewById(R.id.listphrase);
		App.until("all phrases", () -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
		EditText field = screen.findViewById(R.id.etsearch);
		// "CHÀO" finds two rows in any case. The unmarked "buoi" finds the marked "Chào buổi
		// sáng".
		type(field, list, "CHÀO", 2);
		type(field, list, "buoi", 1);
		assertEquals("vnRaw matches", "Chào buổi sáng", text(row(list, 0), R.id.tvtranslate));
		type(field, list, "你好", 0);
		type(field, list, "tr", 3);

		// The phrase played, leaving the search frees the player.
		list.performItemClick(row(list, 0), 0, list.getItemIdAtPosition(0));
		// After the switch to favourites, the search's player is in the END state, meaning it was
		// released.
		MediaPlayer player = App.field(search, "mp");
		assertTrue(player.isPlaying());
		PhrasesTest.menu(home, R.id.menu_fav, FavoriteFragment.class);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	/**
	 * Polls until the row count equals found; the message names the query and the count if the
	 * wait fails.
	 */
	private static void type(EditText field, ListView list, String text, int found) {
		field.setText(text);
		App.until(found + " rows for " + text, () -> list.getAdapter().getCount() == found);
	}
}
