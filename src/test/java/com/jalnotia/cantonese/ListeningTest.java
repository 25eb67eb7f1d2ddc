package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
	private static final int[] ANSWERS = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3};
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());

	private static TextView view(Fragment question, int id) {
		return question.getView().findViewById(id);
	}

	@Test
	public void listeningTestPlaysThePhraseTimesTheAnswerAndRevealsIt() throws Exception {
		List<String> sounds = App.sounds();
		ListPharseActivity list = App.openCategory(App.startHome(), 0);
		List<String> texts = new ArrayList<>();
		for (GeneralEntry e : list.lsttopic) texts.add(e.getKorean());
		list.findViewById(R.id.cb_listening).performClick();
		ListeningTestActivity test = App.follow(list, ListeningTestActivity.class);
		main.idle();

		Fragment question = test.curentFragment;
		GeneralEntry phrase = test.phraseCurrentEntry;
		int time = Integer.parseInt(view(question, R.id.tv_time).getText().toString());
		assertTrue(time >= 9);
		// Three distinct choices from the category, the phrase among them.
		TextView right = null, wrong = null;
		HashSet<String> choices = new HashSet<>();
		for (int id : ANSWERS) {
			TextView answer = view(question, id);
			String text = answer.getText().toString();
			assertTrue(texts.contains(text));
			choices.add(text);
			if (text.equals(phrase.getKorean())) right = answer; else wrong = answer;
		}
		assertEquals(3, choices.size());
		assertTrue(right != null);

		main.idleFor(Duration.ofMillis(500));
		assertEquals("mp3/" + phrase.getMp3() + ".m4a", sounds.get(sounds.size() - 1));
		main.idleFor(Duration.ofMillis(500));
		assertEquals("" + (time - 1), view(question, R.id.tv_time).getText().toString());

		// A wrong answer sounds wrong and leaves the question open.
		wrong.performClick();
		main.idle();
		assertEquals("incorrect.mp3", sounds.get(sounds.size() - 1));
		assertEquals("", view(question, R.id.tvyinpin).getText().toString());
		assertEquals(R.drawable.layer_card_background_selector_answer, shadowOf(right.getBackground()).getCreatedFromResId());

		// The right one sounds right, reveals the answer and moves on two seconds later.
		right.performClick();
		main.idle();
		assertEquals("correct.mp3", sounds.get(sounds.size() - 1));
		assertEquals(phrase.getPinyin(), view(question, R.id.tvyinpin).getText().toString());
		assertEquals(phrase.getTranslate(), view(question, R.id.tvtranslate).getText().toString());
		assertEquals(R.drawable.background_answer_correct, shadowOf(right.getBackground()).getCreatedFromResId());
		main.idleFor(Duration.ofMillis(1990));
		assertEquals(question, test.curentFragment);
		main.idleFor(Duration.ofMillis(20));
		assertNotSame(question, test.curentFragment);
		assertNotEquals(phrase.getKorean(), test.phraseCurrentEntry.getKorean());

		// Unanswered for ten seconds: the time runs out, the answer is revealed, then the next one.
		question = test.curentFragment;
		phrase = test.phraseCurrentEntry;
		main.idleFor(Duration.ofMillis(9000));
		assertEquals("", view(question, R.id.tvyinpin).getText().toString());
		main.idleFor(Duration.ofMillis(1200));
		assertEquals("0", view(question, R.id.tv_time).getText().toString());
		assertEquals("incorrect.mp3", sounds.get(sounds.size() - 1));
		assertEquals(phrase.getPinyin(), view(question, R.id.tvyinpin).getText().toString());
		main.idleFor(Duration.ofMillis(2000));
		assertNotSame(question, test.curentFragment);
	}
}
