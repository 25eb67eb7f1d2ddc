package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.test.BaseFragment;
import com.jalnotia.cantonese.fragment.test.TestCompleteWordFragment;
import com.jalnotia.cantonese.fragment.test.TestKoreanNativeFragment;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class CategoryTestTest {
	static final int[] ANSWERS = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4};

	/** Taps the practice button of a category row on Home and waits for the first question. */
	static TestActivity practice(HomeActivity home, int row) {
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the category rows", () -> categories.getChildCount() > row);
		categories.getChildAt(row).findViewById(R.id.btn_practice).performClick();
		TestActivity test = App.follow(home, TestActivity.class);
		App.until("the first question", () -> test.curentFragment != null && test.curentFragment.getView() != null);
		return test;
	}

	/** Moves on the way the app does after each question until one of the given type comes. */
	static BaseFragment drive(TestActivity test, Class<?> type, Predicate<BaseFragment> also) {
		for (int i = 0; i < 500 && !(type.isInstance(test.curentFragment) && also.test(test.curentFragment)); i++) {
			test.nextQuestion();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(type.isInstance(test.curentFragment));
		return test.curentFragment;
	}

	static List<TextView> children(BaseFragment question, int id) {
		ViewGroup group = question.getView().findViewById(id);
		List<TextView> views = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) views.add((TextView) group.getChildAt(i));
		return views;
	}

	static TextView answer(BaseFragment question, boolean right, GeneralEntry phrase) {
		for (int id : ANSWERS) {
			TextView answer = question.getView().findViewById(id);
			if (answer.getText().toString().equals(phrase.getTranslate()) == right) return answer;
		}
		throw new AssertionError("no " + right + " answer");
	}

	static int stored(TestActivity test, int category) {
		for (GeneralEntry e : new BookMarkDB(test).getAllCategoryBookMark()) if (e.getId() == category) return e.getScore();
		return -1;
	}

	@Test
	public void practiceScoresAnswersStoresTheScoreAndKeepsMissedPhrases() throws Exception {
		List<String> sounds = App.sounds();
		TestActivity test = practice(App.startHome(), 0);
		int category = test.categoryEntry.getId();
		TextView score = test.findViewById(R.id.tv_score);
		ProgressBar bar = test.findViewById(R.id.numberbar);
		assertEquals("0", score.getText().toString());

		// Multiple choice: the right translation earns 5, shows in the bar and is stored.
		BaseFragment q = drive(test, TestKoreanNativeFragment.class, f -> true);
		GeneralEntry phrase = test.phraseCurrentEntry;
		assertEquals(phrase.getKorean(), ((TextView) q.getView().findViewById(R.id.tvLanguage)).getText().toString());
		int heard = sounds.size();
		answer(q, true, phrase).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5", score.getText().toString());
		assertEquals("+5 " + test.getString(R.string.score), ShadowToast.getTextOfLatestToast());
		assertEquals(1, bar.getProgress());
		assertTrue(sounds.subList(heard, sounds.size()).contains("correct.mp3"));
		assertEquals(phrase.getPinyin(), ((TextView) q.getView().findViewById(R.id.tvyinpin)).getText().toString());
		App.until("the score stored", () -> stored(test, category) == 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNotSame(q, test.curentFragment);

		// Word completion: a wrong word costs 3, each word in its turn earns 5.
		BaseFragment c = drive(test, TestCompleteWordFragment.class, f -> children(f, R.id.flexbox_word).size() > 1);
		List<TextView> words = children(c, R.id.flexbox_word), choices = children(c, R.id.flexbox_choose);
		String first = words.get(0).getText().toString();
		heard = sounds.size();
		choices.stream().filter(v -> !v.getText().toString().equals(first)).findFirst().get().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", score.getText().toString());
		assertEquals("-3 " + test.getString(R.string.score), ShadowToast.getTextOfLatestToast());
		assertTrue(sounds.subList(heard, sounds.size()).contains("incorrect.mp3"));
		for (TextView word : words) {
			TextView choice = choices.stream().filter(v -> v.isClickable() && v.getText().equals(word.getText())).findFirst().get();
			choice.performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(!choice.isClickable());
		}
		int afterWords = 2 + 5 * words.size();
		assertEquals("" + afterWords, score.getText().toString());
		App.until("the question after the completed phrase", () -> test.curentFragment != c);

		// Two misses before the right answer lower the score: the phrase is kept as a reminder.
		q = drive(test, TestKoreanNativeFragment.class, f -> true);
		GeneralEntry missed = test.phraseCurrentEntry;
		answer(q, false, missed).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(q, false, missed).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		answer(q, true, missed).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals("" + (afterWords - 1), score.getText().toString());
		assertNotSame(q, test.curentFragment);
		assertNotNull(new BookMarkDB(test).getAllBookMarkEntry().stream().filter(e -> e.getId() == missed.getId() && e.isRemind()).findFirst().orElse(null));
		App.until("the lower score stored", () -> stored(test, category) == afterWords - 1);
	}
}
