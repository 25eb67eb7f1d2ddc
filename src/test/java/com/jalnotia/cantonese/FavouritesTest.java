/*
 * Follows the favourites screen from Home's menu through its empty state, a list built from
 * phrases favourited in a category, the practice bar and play-all. open() shows FavoriteFragment
 * from the menu and waits until it shows either a list or the empty layout. The fragment is
 * reopened after each change so the list is reloaded. The media info provider gives every sound
 * 500 ms, so play-all's timing can be stepped with idleFor.
 */
package com.jalnotia.cantonese;

import static com.jalnotia.cantonese.PhrasesTest.color;
import static com.jalnotia.cantonese.PhrasesTest.menu;
import static com.jalnotia.cantonese.PhrasesTest.openCategory;
import static com.jalnotia.cantonese.PhrasesTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.fragment.FavoriteFragment;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Test
	public void favouritesShowEmptyStateListPracticeBarAndPlayAll() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		HomeActivity home = App.startHome();
		View favourites = open(home);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.ln_empty).getVisibility());
		assertEquals(View.GONE, favourites.findViewById(R.id.ln_practice).getVisibility());

		// Stored before the category is opened. Row 3 of the favourites later shows its fourth
		// star lit, so this entry's data carries into the favourites list.
		new BookMarkDB(home).addBookmarkEntry(PhrasesTest.entry(2, 4));
		ListPharseActivity phrases = openCategory(home, 0).get();
		PhrasesTest.favouriteAll(phrases);
		ListView list = phrases.findViewById(R.id.listtopic);
		// Un-favouriting row 0 after favouriting all of them leaves four.
		row(list, 0).findViewById(R.id.img_fav).performClick();
		phrases.findViewById(R.id.img_back).performClick();
		favourites = open(home);
		ListView favs = favourites.findViewById(R.id.list_fav);
		assertEquals("the un-favourited phrase is gone", 4, favs.getAdapter().getCount());
		// With four entries the practice bar stays hidden; with five, below, it shows.
		assertEquals("four entries: no practice bar", View.GONE, favourites.findViewById(R.id.ln_practice).getVisibility());
		assertEquals("a practised favourite shows its stars", PhrasesTest.STAR_ON, PhrasesTest.res(row(favs, 3), R.id.img_star4));

		phrases = openCategory(home, 0).get();
		list = phrases.findViewById(R.id.listtopic);
		assertEquals(R.drawable.ic_favorate_on, PhrasesTest.res(row(list, 1), R.id.img_fav));
		// Row 1 is still a favourite and row 0 is not. Tapping row 0 again brings the list to
		// five.
		assertEquals(R.drawable.ic_favorate_off, PhrasesTest.res(row(list, 0), R.id.img_fav));
		row(list, 0).findViewById(R.id.img_fav).performClick();
		favourites = open(home);
		favs = favourites.findViewById(R.id.list_fav);
		assertEquals(5, favs.getAdapter().getCount());
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.ln_practice).getVisibility());

		int purple = PhrasesTest.purple();
		favourites.findViewById(R.id.ic_play_all_sound).performClick();
		// The playing row is coloured purple.
		assertEquals(purple, color(favs, 0));
		// 2100 ms covers the first phrase and the pause before the second starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("the next favourite plays", purple, color(favs, 1));
		// A row tapped in the pause after a phrase ends play-all: the loop moves on no more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// A tap on row 3 while play-all waits plays that row alone.
		row(favs, 3).findViewById(R.id.ic_speak).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// Row 3 is still the coloured row 2000 ms later, so play-all did not go on to row 4.
		assertEquals(purple, color(favs, 3));
	}

	private static View open(HomeActivity home) {
		View view = menu(home, R.id.menu_fav, FavoriteFragment.class).getView();
		ListView list = view.findViewById(R.id.list_fav);
		// Either an adapter is set or the empty layout is visible, whichever the stored favourites
		// lead to.
		App.until("the favourites", () -> list.getAdapter() != null
				|| view.findViewById(R.id.ln_empty).getVisibility() == View.VISIBLE);
		return view;
	}
}
