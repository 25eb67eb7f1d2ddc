/*
 * Plays the category practice screen (TestActivity) through its question types. It checks scoring,
 * sounds, the stored score and the reminder kept for a missed phrase, and that a question arriving
 * while the screen is stopped is still shown. practice() opens the screen from a Home row. drive()
 * calls nextQuestion until a fragment of the wanted type is current. tap() picks an answer by
 * comparing its text with the current phrase's translation. The tests read TestActivity's
 * curentFragment, phraseCurrentEntry and categoryEntry fields directly, so each step waits for or
 * idles the main looper before reading them.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class CategoryTestTest {
	/**
	 * The answer view ids of a multiple-choice question, in the order tap checks them.
	 */
	static final int[] ANSWERS = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4};
	/**
	 * One shadow of the main looper shared by the instance methods. idle runs posted work, and
	 * idleFor also moves the looper's clock forward.
	 */
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());

	/** Taps a category row's practice button on Home (past Home's other requests). */
	static TestActivity practice(HomeActivity home, int row) {
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the category rows", () -> categories.getChildCount() > row);
		while (shadowOf(home).getNextStartedActivity() != null) ;
		categories.getChildAt(row).findViewById(R.id.btn_practice).performClick();
		TestActivity test = App.follow(home, TestActivity.class);
		// The first question fragment is added after the activity is set up, so the test waits for
		// a fragment that has a view.
		App.until("the first question", () -> test.curentFragment != null && test.curentFragment.getView() != null);
		return test;
	}

	/** Moves on the way the app does after each question until one of the given type comes. */
	static BaseFragment drive(TestActivity test, Class<?> type, Predicate<BaseFragment> also) {
		// Stops after 500 moves, and then the assert below fails. The also predicate lets a caller
		// reject a fragment of the right type.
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
		// Each child is cast to TextView, so the group must hold only TextViews.
		for (int i = 0; i < group.getChildCount(); i++) views.add((TextView) group.getChildAt(i));
		return views;
	}

	private void tap(BaseFragment question, boolean right, GeneralEntry phrase) {
		for (int id : ANSWERS) {
			TextView answer = question.getView().findViewById(id);
			// With right true, this clicks the first answer equal to the translation; with right
			// false, the first answer that differs. If no answer qualifies, nothing is clicked.
			if (answer.getText().toString().equals(phrase.getTranslate()) == right) {
				answer.performClick();
				main.idle();
				return;
			}
		}
	}

	@Test
	public void theNextQuestionComingWhileTheAppIsAwayIsShown() throws Exception {
		HomeActivity home = App.startHome();
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the category rows", () -> categories.getChildCount() > 0);
		while (shadowOf(home).getNextStartedActivity() != null) ;
		categories.getChildAt(0).findViewById(R.id.btn_practice).performClick();
		ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		TestActivity test = screen.get();
		App.until("the first question", () -> test.curentFragment != null && test.curentFragment.getView() != null);
		BaseFragment q = drive(test, TestKoreanNativeFragment.class, f -> true);
		tap(q, true, test.phraseCurrentEntry);
		// The right answer leads the app to move on by itself. Pausing, saving state and stopping
		// first checks that the switch still happens after state is saved.
		screen.pause().saveInstanceState(new Bundle()).stop();
		main.idleFor(Duration.ofMillis(2000));
		assertNotSame(q, test.curentFragment);
		// The replacement is the fragment registered under the "fragment" tag.
		assertSame(test.curentFragment, test.getFragmentManager().findFragmentByTag("fragment"));
	}

	@Test
	public void practiceScoresAnswersStoresTheScoreAndKeepsMissedPhrases() throws Exception {
		// The sound recorder is installed before any screen starts, so every sound played
		// afterwards is listed.
		List<String> sounds = App.sounds();
		TestActivity test = practice(App.startHome(), 0);
		TextView score = test.findViewById(R.id.tv_score);
		ProgressBar bar = test.findViewById(R.id.numberbar);
		assertEquals("0", score.getText().toString());

		// Multiple choice: the right translation earns 5, shows in the bar and reveals the pinyin.
		BaseFragment q = drive(test, TestKoreanNativeFragment.class, f -> true);
		GeneralEntry phrase = test.phraseCurrentEntry;
		// Remembers how many sounds were heard, so only those from this answer are checked.
		int heard = sounds.size();
		tap(q, true, phrase);
		assertEquals("5", score.getText().toString());
		assertEquals(1, bar.getProgress());
		assertTrue(sounds.subList(heard, sounds.size()).contains("correct.mp3"));
		assertEquals(phrase.getPinyin(), ((TextView) q.getView().findViewById(R.id.tvyinpin)).getText().toString());
		// Moving the clock 2000 ms lets the app go to its next question without a call to
		// nextQuestion.
		main.idleFor(Duration.ofMillis(2000));
		assertNotSame(q, test.curentFragment);

		// Word completion: a wrong word costs 3, each word in its turn earns 5.
		BaseFragment c = drive(test, TestCompleteWordFragment.class, f -> children(f, R.id.flexbox_word).stream().map(v -> v.getText().toString()).distinct().count() > 1);
		List<TextView> words = children(c, R.id.flexbox_word), choices = children(c, R.id.flexbox_choose);
		heard = sounds.size();
		// A wrong choice takes 3 from the 5 earned so far, giving 2.
		choices.stream().filter(v -> !v.getText().equals(words.get(0).getText())).findFirst().get().performClick();
		main.idle();
		assertEquals("2", score.getText().toString());
		assertTrue(sounds.subList(heard, sounds.size()).contains("incorrect.mp3"));
		for (TextView word : words) {
			// Each word is matched to a still-clickable choice with its text, so repeated words
			// use different choices. A used choice stops being clickable.
			TextView choice = choices.stream().filter(v -> v.isClickable() && v.getText().equals(word.getText())).findFirst().get();
			choice.performClick();
			main.idle();
			assertTrue(!choice.isClickable());
		}
		// The screen shows 2 + 5 per word after completion, and total is one less. With 4 words,
		// 22 is shown and total is 21. total is what the score should be after the question missed
		// twice below, and it is checked on screen, in the database and on Home.
		int total = 2 + 5 * words.size() - 1;
		assertEquals("" + (total + 1), score.getText().toString());
		App.until("the question after the completed phrase", () -> test.curentFragment != c);

		// Two misses before the right answer lower the score: the phrase is kept as a reminder.
		q = drive(test, TestKoreanNativeFragment.class, f -> true);
		GeneralEntry missed = test.phraseCurrentEntry;
		// Two wrong taps, then the right one. The phrase must then be stored as a bookmark entry
		// with its remind flag set.
		tap(q, false, missed);
		tap(q, false, missed);
		tap(q, true, missed);
		main.idleFor(Duration.ofMillis(2000));
		assertEquals("" + total, score.getText().toString());
		assertNotSame(q, test.curentFragment);
		assertTrue(new BookMarkDB(test).getAllBookMarkEntry().stream().anyMatch(e -> e.getId() == missed.getId() && e.isRemind()));
		// The score is not stored at once, so the test polls the category bookmark until it holds
		// total.
		App.until("the score stored", () -> new BookMarkDB(test).getAllCategoryBookMark().stream()
				.anyMatch(e -> e.getId() == test.categoryEntry.getId() && e.getScore() == total));

		// Started again, Home shows this category's score in its bar and no other's, and the
		// practice goes on from it.
		HomeActivity home = App.startHome();
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the category rows", () -> categories.getChildCount() > 1);
		// Home's bar uses the same integer percentage. For example, a total of 21 gives 21 * 100 /
		// 300 = 7.
		assertEquals(total * 100 / 300, ((ProgressBar) categories.getChildAt(0).findViewById(R.id.numberbar)).getProgress());
		assertEquals(0, ((ProgressBar) categories.getChildAt(1).findViewById(R.id.numberbar)).getProgress());
		// Opening practice on the same row again starts the score display at the stored total.
		assertEquals("" + total, ((TextView) practice(home, 0).findViewById(R.id.tv_score)).getText().toString());
	}
}
