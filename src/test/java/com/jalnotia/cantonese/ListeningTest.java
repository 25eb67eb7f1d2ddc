/*
 * Walks one listening quiz opened from a phrase category. On the shared main looper it checks the
 * order of the sound, the one-second countdown, the answer reveal and the move to the next
 * question. Sounds are read from App.sounds(), whose last element is taken as the file most
 * recently played. All timing comes from idling the looper by fixed amounts. The quiz screen's
 * curentFragment and phraseCurrentEntry fields are read directly to know which question and answer
 * are showing.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.widget.TextView;

import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListeningTest {
	/**
	 * Held as a field so every idle in the test moves the same main-looper clock.
	 */
	private final ShadowLooper main = shadowOf(Looper.getMainLooper());

	private static String text(Fragment question, int id) {
		// Reads from the question fragment's own view, so only that question's widgets are
		// searched.
		return ((TextView) question.getView().findViewById(id)).getText().toString();
	}

	@Test
	public void listeningTestPlaysThePhraseTimesTheAnswerAndRevealsIt() throws Exception {
		List<String> sounds = App.sounds();
		ListPharseActivity list = PhrasesTest.openCategory(App.startHome(), 0).get();
		list.findViewById(R.id.cb_listening).performClick();
		ListeningTestActivity test = App.follow(list, ListeningTestActivity.class);
		main.idle();

		// Three distinct choices from the category, the phrase among them.
		Fragment question = test.curentFragment;
		GeneralEntry phrase = test.phraseCurrentEntry;
		TextView right = null, wrong = null;
		HashSet<String> choices = new HashSet<>();
		for (int id : new int[]{R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3}) {
			TextView answer = question.getView().findViewById(id);
			// Every choice must be a phrase of the opened category, and the three must hold no
			// duplicates.
			assertTrue(list.lsttopic.stream().anyMatch(e -> e.getKorean().equals(answer.getText().toString())));
			choices.add(answer.getText().toString());
			if (answer.getText().toString().equals(phrase.getKorean())) right = answer; else wrong = answer;
		}
		assertEquals(3, choices.size());
		assertNotNull(right);

		// The countdown starts at 9 or more. The phrase sound follows after 500 ms, and the shown
		// value drops by one after a full second.
		int time = Integer.parseInt(text(question, R.id.tv_time));
		assertTrue(time >= 9);
		main.idleFor(Duration.ofMillis(500));
		assertEquals("mp3/" + phrase.getMp3() + ".m4a", sounds.get(sounds.size() - 1));
		main.idleFor(Duration.ofMillis(500));
		assertEquals("" + (time - 1), text(question, R.id.tv_time));

		// A wrong answer sounds wrong and leaves the question open.
		wrong.performClick();
		main.idle();
		assertEquals("incorrect.mp3", sounds.get(sounds.size() - 1));
		// tvyinpin stays empty until the right answer or the time-out reveals it.
		assertEquals("", text(question, R.id.tvyinpin));

		// The right one, late: it sounds right, reveals the answer, and the next question comes two
		// seconds later with no time-out in between.
		while (!text(question, R.id.tv_time).equals("1")) main.idleFor(Duration.ofMillis(100));
		// Answering with 1 second left means a time-out would fall inside the next two seconds.
		// The last sound still being correct.mp3 at 1990 ms shows the answer stopped the
		// countdown.
		right.performClick();
		main.idle();
		assertEquals(phrase.getPinyin(), text(question, R.id.tvyinpin));
		assertEquals(phrase.getTranslate(), text(question, R.id.tvtranslate));
		assertEquals(R.drawable.background_answer_correct, shadowOf(right.getBackground()).getCreatedFromResId());
		// The next question must appear between 1990 and 2010 ms after the answer.
		main.idleFor(Duration.ofMillis(1990));
		assertSame(question, test.curentFragment);
		assertEquals("correct.mp3", sounds.get(sounds.size() - 1));
		main.idleFor(Duration.ofMillis(20));
		assertNotSame(question, test.curentFragment);
		assertNotEquals(phrase.getKorean(), test.phraseCurrentEntry.getKorean());

		// Unanswered for ten seconds: the time runs out, the answer is revealed, then the next one.
		question = test.curentFragment;
		phrase = test.phraseCurrentEntry;
		// After 9 s the answer is still hidden. By 10.2 s the countdown reads 0, the wrong sound
		// plays and the pinyin is shown.
		main.idleFor(Duration.ofMillis(9000));
		assertEquals("", text(question, R.id.tvyinpin));
		main.idleFor(Duration.ofMillis(1200));
		assertEquals("0", text(question, R.id.tv_time));
		assertEquals("incorrect.mp3", sounds.get(sounds.size() - 1));
		assertEquals(phrase.getPinyin(), text(question, R.id.tvyinpin));
		main.idleFor(Duration.ofMillis(2000));
		assertNotSame(question, test.curentFragment);
	}
}
