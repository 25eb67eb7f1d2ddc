/*
 * Checks how Home shows the categories and where each row's buttons lead. The first test stores
 * two scored category bookmarks in BookMarkDB before Home starts. It then reads the first rows'
 * title, translation, score bar, stars and thumbnail, and taps practice, translate and the row
 * itself, checking the intent each tap starts. The second test runs under the landscape qualifier,
 * where Home shows a grid and hides the list. Row, text and drawable helpers come from
 * PhrasesTest.
 */
package com.jalnotia.cantonese;

import static com.jalnotia.cantonese.PhrasesTest.res;
import static com.jalnotia.cantonese.PhrasesTest.row;
import static com.jalnotia.cantonese.PhrasesTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.translate.DictionaryActivity;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Test
	public void categoriesShowScoreStarsAndThumbnailAndOpenTheirScreens() throws Exception {
		BookMarkDB db = new BookMarkDB(RuntimeEnvironment.getApplication());
		GeneralEntry greetings = PhrasesTest.entry(1, 3);
		greetings.setScore(200);
		// The scores are stored through addCategoryBookmark before Home starts, so Home reads them
		// when it builds its rows.
		db.addCategoryBookmark(greetings, 0);
		GeneralEntry eating = PhrasesTest.entry(2, 0);
		eating.setScore(450);
		db.addCategoryBookmark(eating, 1);
		HomeActivity home = App.startHome();
		ListView list = home.findViewById(R.id.listcategory);
		App.until("the categories", () -> list.getAdapter() != null);
		assertEquals(View.GONE, home.findViewById(R.id.gridview_category).getVisibility());
		assertEquals(4, list.getAdapter().getCount());

		View first = row(list, 0);
		assertEquals("打招呼", text(first, R.id.title));
		assertEquals("Greetings", text(first, R.id.tv_translate));
		// The bar shows the score as a percentage of 300 with integer division: 200 * 100 / 300 =
		// 66. The second row's 450 would give 150, and the bar holds 100, so the value is capped.
		assertEquals("200 of 300", 66, ((ProgressBar) first.findViewById(R.id.numberbar)).getProgress());
		assertEquals("capped", 100, ((ProgressBar) row(list, 1).findViewById(R.id.numberbar)).getProgress());
		// With a score of 200, the third star is lit and the fourth is not.
		assertEquals(PhrasesTest.STAR_ON, res(first, R.id.img_star3));
		assertEquals(PhrasesTest.STAR_OFF, res(first, R.id.img_star4));
		ImageView thumbnail = first.findViewById(R.id.img_video);
		App.until("the thumbnail from the image server", () -> thumbnail.getDrawable() != null);

		first.findViewById(R.id.btn_practice).performClick();
		// getNextStartedActivity removes the intent it returns, so each tap's intent is read on
		// its own and neither screen is built.
		Intent practice = shadowOf(home).getNextStartedActivity();
		assertEquals(TestActivity.class.getName(), practice.getComponent().getClassName());
		// The category goes to TestActivity as a serialized GeneralEntry under this extra key,
		// spelled as the app spells it.
		assertEquals(1, ((GeneralEntry) practice.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getId());
		first.findViewById(R.id.img_translate).performClick();
		Intent translate = shadowOf(home).getNextStartedActivity();
		assertEquals(DictionaryActivity.class.getName(), translate.getComponent().getClassName());
		assertEquals("打招呼", translate.getStringExtra(Def.EXTRA_WORD_TRANSLATE));

		first.findViewById(R.id.item_general).performClick();
		ListPharseActivity phrases = App.follow(home, ListPharseActivity.class);
		assertEquals("打招呼", text(phrases.getWindow().getDecorView(), R.id.tv_title));
		ListView topics = phrases.findViewById(R.id.listtopic);
		// The phrase list is not filled when the activity is set up, so the test waits for an
		// adapter holding five rows.
		App.until("its phrases", () -> topics.getAdapter() != null && topics.getAdapter().getCount() == 5);
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsTheCategoriesInAGrid() throws Exception {
		HomeActivity home = App.startHome();
		GridView grid = home.findViewById(R.id.gridview_category);
		App.until("the categories", () -> grid.getAdapter() != null);
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.listcategory).getVisibility());
		// Item 1 of the grid is the second category, the same order the list uses.
		assertEquals("Eating Out", text(row(grid, 1), R.id.tv_translate));
	}
}
