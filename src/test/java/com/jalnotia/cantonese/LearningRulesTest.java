/*
 * Checks the two local stores directly. BookMarkDB keeps per-word rows, each with a practice star
 * and a remind flag used as the favourite, plus per-category rows. ReadDB reads phrases and
 * categories under the chosen language. Entries come from PhrasesTest.entry, so only their id and
 * star are set. The language is switched by writing the preference value that the later reads
 * reflect.
 */
package com.jalnotia.cantonese;

import static com.jalnotia.cantonese.PhrasesTest.entry;
import static org.junit.Assert.*;

import android.content.Context;

import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.database.ReadDB;
import com.jalnotia.cantonese.entry.GeneralEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LearningRulesTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void bookmarksKeepOneRowPerWordAndPerCategoryTypeWithTheirRemindFlag() {
		BookMarkDB db = new BookMarkDB(context);
		GeneralEntry word = entry(7, 2);
		// Adding the same id twice updates its single row: the star goes from 2 to 4 and the count
		// stays 1.
		db.addBookmarkEntry(word);
		word.setStar(4);
		db.addBookmarkEntry(word);
		assertEquals(1, db.getAllBookMarkEntry().size());
		assertEquals(4, db.getAllBookMarkEntry().get(0).getStar());
		assertFalse("practised only is no favourite", db.isRemind(7));
		assertTrue(db.getAllRemindEntry().isEmpty());

		db.addRemindEntry(word);
		assertTrue(db.isRemind(7));
		assertEquals(1, db.getAllRemindEntry().size());
		// setBookmark fills a fresh list in place from the stored rows. Entry 7 arrives with star
		// 0 and comes back with remind on and star 4.
		ArrayList<GeneralEntry> shown = new ArrayList<>(List.of(entry(7, 0)));
		db.setBookmark(shown);
		assertTrue(shown.get(0).isRemind());
		assertEquals("favouriting keeps the star", 4, shown.get(0).getStar());

		db.removeRemindEntry(word);
		assertFalse(db.isRemind(7));
		assertTrue(db.getAllRemindEntry().isEmpty());
		db.setBookmark(shown);
		assertFalse(shown.get(0).isRemind());
		assertEquals(4, shown.get(0).getStar());

		// Rows are keyed by category id and type. Two type-0 adds for category 1 share a row,
		// while a type-1 add makes a second one.
		db.addCategoryBookmark(entry(1, 3), 0);
		db.addCategoryBookmark(entry(1, 5), 0);
		assertEquals("one row per category and type", 1, db.getAllCategoryBookMark().size());
		db.addCategoryBookmark(entry(1, 1), 1);
		assertEquals(2, db.getAllCategoryBookMark().size());
		ArrayList<GeneralEntry> categories = new ArrayList<>(List.of(entry(1, 0)));
		db.setCategoryBookMark(categories);
		// When merged back, the type-1 row's star 1 overrides the type-0 row's star 5.
		assertEquals("the latest row wins", 1, categories.get(0).getStar());
	}

	@Test
	public void phrasesDecodeByTheirRowIdAndReadTheChosenTranslation() throws Exception {
		App.startHome();
		ReadDB db = new ReadDB(context);
		ArrayList<GeneralEntry> all = db.getAllListPharse();
		assertEquals(20, all.size());
		// Each phrase's sound name is its id padded to two digits, so id 7 gives "phrase_07".
		for (GeneralEntry phrase : all) assertEquals(String.format("phrase_%02d", phrase.getId()), phrase.getMp3());
		assertEquals("你好", all.get(0).getKorean());
		assertEquals("Hello", all.get(0).getTranslate());
		assertFalse(all.get(0).isShowTranslate());

		language("vi");
		GeneralEntry hello = db.getListPharse(1).get(0);
		assertEquals("Xin chào", hello.getTranslate());
		assertEquals("Xin chao", hello.getVi_());
		assertEquals("Chào hỏi", db.getListCategory().get(0).getTranslate());

		language("fr");
		hello = db.getListPharse(1).get(0);
		// A language with no column falls back to English and marks the translation to be shown.
		assertEquals("no fr column: English", "Hello", hello.getTranslate());
		assertTrue(hello.isShowTranslate());
	}

	private void language(String code) {
		// commit() writes synchronously, so the next database read already sees the new code.
		context.getSharedPreferences("mivavo_reference", 0).edit().putString("language_code", code).commit();
	}
}
