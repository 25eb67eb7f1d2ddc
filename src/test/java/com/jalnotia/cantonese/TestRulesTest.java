package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.test.BaseFragment;
import com.jalnotia.cantonese.fragment.test.TestCompleteWordFragment;
import com.jalnotia.cantonese.fragment.test.TestSpeakingFragment;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
