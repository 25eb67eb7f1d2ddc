package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.test.BaseFragment;
import com.jalnotia.cantonese.fragment.test.TestCompleteWordFragment;
import com.jalnotia.cantonese.fragment.test.TestKoreanNativeFragment;
import com.jalnotia.cantonese.fragment.test.TestSpeakingFragment;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TestRulesTest {

	@Test
	public void everyQuestionOffersDistinctChoicesWithTheAnswerAmongThem() throws Exception {
		TestActivity test = CategoryTestTest.practice(App.startHome(), 1);
		Set<Class<?>> types = new HashSet<>();
		for (int i = 0; i < 150; i++) {
			BaseFragment q = test.curentFragment;
			GeneralEntry phrase = test.phraseCurrentEntry;
			types.add(q.getClass());
			if (q instanceof TestCompleteWordFragment) {
				List<String> words = new ArrayList<>(), choices = new ArrayList<>();
				for (TextView v : CategoryTestTest.children(q, R.id.flexbox_word)) words.add(v.getText().toString());
				for (TextView v : CategoryTestTest.children(q, R.id.flexbox_choose)) choices.add(v.getText().toString());
				assertEquals(String.join("", words), phrase.getKorean().replace(" ", ""));
				words.sort(null);
				choices.sort(null);
				assertEquals(words, choices);
			} else if (!(q instanceof TestSpeakingFragment)) {
				Set<String> texts = new HashSet<>();
				for (int id : CategoryTestTest.ANSWERS) texts.add(((TextView) q.getView().findViewById(id)).getText().toString());
				assertEquals(q.getClass().getSimpleName(), 4, texts.size());
				assertTrue(q.getClass().getSimpleName(), texts.contains(phrase.getKorean()) || texts.contains(phrase.getTranslate()) || texts.contains(phrase.getPinyin()));
			}
			test.nextQuestion();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(8, types.size());
	}

	@Test
	public void eachCategoryKeepsItsOwnScore() throws Exception {
		HomeActivity home = App.startHome();
		TestActivity first = CategoryTestTest.practice(home, 0);
		for (int i = 0; i < 2; i++) {
			BaseFragment q = CategoryTestTest.drive(first, TestKoreanNativeFragment.class, f -> true);
			CategoryTestTest.answer(q, true, first.phraseCurrentEntry).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		}
		App.until("the first category's score stored", () -> CategoryTestTest.stored(first, first.categoryEntry.getId()) == 10);
		first.finish();

		// Home's notification permission request is not followed in these steps.
		while (shadowOf(home).getNextStartedActivity() != null) ;
		TestActivity second = CategoryTestTest.practice(home, 1);
		assertEquals("0", ((TextView) second.findViewById(R.id.tv_score)).getText().toString());
		BaseFragment q = CategoryTestTest.drive(second, TestKoreanNativeFragment.class, f -> true);
		CategoryTestTest.answer(q, true, second.phraseCurrentEntry).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		App.until("the second category's score stored", () -> CategoryTestTest.stored(second, second.categoryEntry.getId()) == 5);
		assertEquals(10, CategoryTestTest.stored(second, first.categoryEntry.getId()));

		// Started again, Home shows each category's own score bar, and its practice starts there.
		while (shadowOf(home).getNextStartedActivity() != null) ;
		home = App.startHome();
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the category rows", () -> categories.getChildCount() > 1);
		assertEquals(3, ((ProgressBar) categories.getChildAt(0).findViewById(R.id.numberbar)).getProgress());
		assertEquals(1, ((ProgressBar) categories.getChildAt(1).findViewById(R.id.numberbar)).getProgress());
		while (shadowOf(home).getNextStartedActivity() != null) ;
		assertEquals("10", ((TextView) CategoryTestTest.practice(home, 0).findViewById(R.id.tv_score)).getText().toString());
	}
}
