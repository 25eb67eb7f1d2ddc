/*
 * Tests the speaking question of the practice quiz. The question type is random, so questions are
 * skipped until a speaking one shows. tapSpeaker clicks the speaker, waits for a new
 * SpeechRecognizer and reports a sound level to it. Errors are retried, and a correct result is
 * graded in stars and points and stored in BookMarkDB. The next question follows one second later.
 * With the speaker error flag set, the answer comes from the system recognition activity instead
 * and is graded the same way.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.fragment.test.TestSpeakingFragment;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class SpeakingTest {

	/** Taps the speaker and waits for the recognizer it starts after its 500 ms lift. */
	static SpeechRecognizer tapSpeaker(TestActivity test) {
		// The current recognizer is kept so the wait can tell when the tap has made a new one.
		SpeechRecognizer before = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		test.findViewById(R.id.fr_speaker).performClick();
		App.until("the recognizer", () -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != before);
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		shadowOf(recognizer).triggerOnRmsChanged(3f);
		return recognizer;
	}

	@Test
	public void speakingQuestionRetriesErrorsThenGradesScoresAndMovesOn() throws Exception {
		HomeActivity home = App.startHome();
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the categories", () -> categories.getChildCount() > 0);
		categories.getChildAt(0).findViewById(R.id.btn_practice).performClick();
		TestActivity test = App.follow(home, TestActivity.class);
		App.until("the first question", () -> test.curentFragment != null);
		// The question type is drawn at random: questions are asked until a speaking one shows.
		while (!(test.curentFragment instanceof TestSpeakingFragment)) {
			test.nextQuestion();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The question is an android.app.Fragment, so it is found through getFragmentManager.
		Fragment question = test.getFragmentManager().findFragmentByTag("fragment");
		assertTrue(question instanceof TestSpeakingFragment);
		String phrase = test.phraseCurrentEntry.getKorean();
		assertEquals(phrase, ((TextView) question.getView().findViewById(R.id.tvenglish)).getText().toString());

		// Four errors are retried on the same recognizer; the fifth gives up.
		SpeechRecognizer recognizer = tapSpeaker(test);
		// The first four ERROR_NO_MATCH errors leave the same recognizer alive.
		for (int i = 0; i < 4; i++) {
			shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse("retry " + i, shadowOf(recognizer).isDestroyed());
		}
		// On the fifth error the recognizer is destroyed, a "TRY AGAIN" toast shows, and no stars
		// are given.
		shadowOf(recognizer).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(recognizer).isDestroyed());
		assertEquals(test.getString(R.string.voice_error_no_match) + ". TRY AGAIN", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PracticePhraseTest.stars(question.getView()));

		// A new tap listens again; hearing the phrase gives five stars and 5 x 3 points.
		int score = Integer.parseInt(((TextView) test.findViewById(R.id.tv_score)).getText().toString());
		recognizer = tapSpeaker(test);
		// The phrase is the second of two candidates and still earns five stars.
		shadowOf(recognizer).triggerOnResults(PracticePhraseTest.heard("nothing", phrase));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, PracticePhraseTest.stars(question.getView()));
		assertEquals(String.valueOf(score + 15), ((TextView) test.findViewById(R.id.tv_score)).getText().toString());
		assertEquals(5, new BookMarkDB(test).getAllBookMarkEntry().get(0).getStar());
		// The category score is polled, since it may be stored after the looper is idle.
		App.until("the category score stored",
				() -> new BookMarkDB(test).getAllCategoryBookMark().size() == 1
						&& new BookMarkDB(test).getAllCategoryBookMark().get(0).getScore() == score + 15);

		// A second later the next question replaces it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNotSame(question, test.getFragmentManager().findFragmentByTag("fragment"));

		// With the speaker error flag, the system recognizer is asked and its answer is graded.
		while (!(test.curentFragment instanceof TestSpeakingFragment)) {
			test.nextQuestion();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// The flag is set after the question shows, so the next tap asks for
		// ACTION_RECOGNIZE_SPEECH through an activity for result.
		ReferenceControl.setSpeakerError(test, true);
		int before = Integer.parseInt(((TextView) test.findViewById(R.id.tv_score)).getText().toString());
		test.findViewById(R.id.fr_speaker).performClick();
		App.until("the system recognizer", () -> shadowOf(test).peekNextStartedActivityForResult() != null);
		Intent ask = shadowOf(test).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		// The result is delivered as RESULT_OK, with the current phrase as the only candidate.
		shadowOf(test).receiveResult(ask, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
				RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(test.phraseCurrentEntry.getKorean()))));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, PracticePhraseTest.stars(test.curentFragment.getView()));
		assertEquals(String.valueOf(before + 15), ((TextView) test.findViewById(R.id.tv_score)).getText().toString());
	}
}
