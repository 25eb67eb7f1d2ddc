/*
 * Covers speaking practice: opening it from a phrase list or a filtered search row, stepping
 * between phrases with wrap-around, and grading speech. Grading uses either the in-app
 * SpeechRecognizer or the system recognizer activity, and the stars are checked back on the list.
 * The last test pins the pure rules: BaseVoiceRecognizer.similarity and the similarity-to-star
 * cut-offs of PracticePhraseActivity.getStar. The helpers stars, heard and shownPhrase read from
 * or feed the practice screen's current fragment.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.voice.BaseVoiceRecognizer;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import mivavo.lib.controler.ReferenceControl;

@RunWith(RobolectricTestRunner.class)
public class PracticePhraseTest {

	/** Stars lit in a screen's star row, after checking they are lit from the left. */
	static int stars(View screen) {
		int[] ids = {R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5};
		int lit = 0;
		for (int i = 0; i < 5; i++) {
			ImageView star = screen.findViewById(ids[i]);
			if (shadowOf(star.getDrawable()).getCreatedFromResId() == com.mivavo.library.R.drawable.ic_star_on) {
				// A lit star must have only lit stars to its left. With stars 1, 2 and 4 lit, star
				// 4 comes at i 3 with lit 2 and fails.
				assertEquals("stars lit from the left", i, lit);
				lit++;
			}
		}
		return lit;
	}

	static Bundle heard(String... texts) {
		Bundle results = new Bundle();
		// Packs texts the way a SpeechRecognizer hands over its results, one candidate per entry.
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
		return results;
	}

	static String shownPhrase(Activity screen) {
		// The phrase text sits in tvenglish inside the fragment held by main_fragment.
		return ((TextView) screen.findViewById(R.id.main_fragment).findViewById(R.id.tvenglish)).getText().toString();
	}

	@Test
	public void speakingFromAPhraseListGradesStoresAndShowsTheStars() throws Exception {
		HomeActivity home = App.startHome();
		shadowOf(home.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		ActivityController<ListPharseActivity> listScreen = PhrasesTest.openCategory(home, 0);
		ListPharseActivity list = listScreen.get();
		ArrayList<GeneralEntry> phrases = list.lsttopic;
		assertEquals(5, phrases.size());

		list.findViewById(R.id.cb_speaking).performClick();
		PracticePhraseActivity practice = App.follow(list, PracticePhraseActivity.class);
		App.until("the first phrase", () -> practice.findViewById(R.id.tvenglish) != null);
		assertEquals(phrases.get(0).getKorean(), shownPhrase(practice));
		// The first phrase starts with no star lit in this test.
		assertEquals(0, stars(practice.findViewById(R.id.main_fragment)));

		// Previous from the first phrase wraps to the last, next wraps back.
		practice.findViewById(R.id.img_hand_left).performClick();
		App.until("the last phrase", () -> shownPhrase(practice).equals(phrases.get(4).getKorean()));
		practice.findViewById(R.id.img_hand_right).performClick();
		App.until("the first phrase again", () -> shownPhrase(practice).equals(phrases.get(0).getKorean()));

		// The speaker listens after its 500 ms lift; hearing the phrase gives five stars.
		practice.findViewById(R.id.fr_speaker).performClick();
		// The recognizer is fetched only after the 500 ms, as the latest one created.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		shadowOf(recognizer).triggerOnRmsChanged(3f);
		// Only the second candidate matches, once its trailing "!" is ignored, and that one
		// candidate is enough for five stars.
		shadowOf(recognizer).triggerOnResults(heard("nothing alike", phrases.get(0).getKorean() + "!"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, stars(practice.findViewById(R.id.main_fragment)));
		// The recognizer is destroyed once a result has been graded.
		assertTrue(shadowOf(recognizer).isDestroyed());

		// With the speaker error flag, the system recognizer is asked; its answer grades phrase 2.
		ReferenceControl.setSpeakerError(practice, true);
		practice.findViewById(R.id.img_hand_right).performClick();
		App.until("the second phrase", () -> shownPhrase(practice).equals(phrases.get(1).getKorean()));
		practice.findViewById(R.id.fr_speaker).performClick();
		// With the flag set, the speaker starts the system recognizer activity for a result. The
		// test answers it by hand with phrase 2's own text.
		Intent ask = shadowOf(practice).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
		Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList(phrases.get(1).getKorean())));
		shadowOf(practice).receiveResult(ask, Activity.RESULT_OK, answer);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, stars(practice.findViewById(R.id.main_fragment)));

		// Closing returns to the list, which stores the category's average star: (5 + 5) / 5.
		practice.findViewById(R.id.img_close).performClick();
		assertTrue(practice.isFinishing());
		listScreen.pause().resume();
		// After resume the first phrase's entry carries its five stars, and the category row below
		// is the opened one.
		assertEquals(5, list.lsttopic.get(0).getStar());
		GeneralEntry category = new BookMarkDB(list).getAllCategoryBookMark().get(0);
		assertEquals(list.categoryEntry.getId(), category.getId());
		assertEquals(2, category.getStar());
	}

	@Test
	public void aFilteredSearchRowOpensPracticeAtItsOwnPhrase() throws Exception {
		ListPharseActivity list = PhrasesTest.openCategory(App.startHome(), 0).get();
		list.findViewById(R.id.img_search).performClick();
		SearchActivity search = App.follow(list, SearchActivity.class);
		ListView rows = search.findViewById(R.id.listphrase);
		App.until("all phrases", () -> rows.getChildCount() > 0);
		// The last phrase's translation is typed so the filtered list starts with a different
		// entry than the full one.
		GeneralEntry last = search.lstphrase.get(search.lstphrase.size() - 1);
		((EditText) search.findViewById(R.id.etsearch)).setText(last.getTranslate());
		// Entries are compared by identity, so this wait ends once the adapter's first entry is no
		// longer the full list's first. The next wait lasts until every filtered row has a view.
		App.until("the filtered rows", () -> search.adapter.getEntries().get(0) != search.lstphrase.get(0));
		App.until("the rows shown", () -> rows.getChildCount() == search.adapter.getCount());
		GeneralEntry tapped = search.adapter.getEntries().get(0);
		rows.getChildAt(0).findViewById(R.id.ln_item_phrase).performClick();
		PracticePhraseActivity practice = App.follow(search, PracticePhraseActivity.class);
		App.until("the phrase", () -> practice.findViewById(R.id.tvenglish) != null);
		// Practice opens at the tapped entry, not at the first phrase of the full list.
		assertEquals(tapped.getKorean(), shownPhrase(practice));
	}

	@Test
	public void similarityAndStarThresholds() {
		// Case, spaces and punctuation are ignored, so "Nei hou!" and "nei  HOU" match fully and
		// an empty text equals "?!".
		assertEquals(1, BaseVoiceRecognizer.similarity("Nei hou!", "nei  HOU"), 0);
		assertEquals(1, BaseVoiceRecognizer.similarity("", "?!"), 0);
		// Against an empty text, or with no letter in common, the score is 0.
		assertEquals(0, BaseVoiceRecognizer.similarity("abc", ""), 0);
		assertEquals(0, BaseVoiceRecognizer.similarity("abc", "xyz"), 0);
		// "a.b e d" reduces to "abed", with one letter of four differing, for 0.75. "ab" holds two
		// of the four letters, for 0.5.
		assertEquals(0.75, BaseVoiceRecognizer.similarity("abcd", "a.b e d"), 1e-9);
		assertEquals(0.5, BaseVoiceRecognizer.similarity("abcd", "ab"), 1e-9);

		// Each pair straddles a cut-off: a value exactly at 0.92, 0.8, 0.6 or 0.4 takes the lower
		// star, and even 0 still gets one star.
		double[] at = {0.93, 0.92, 0.81, 0.8, 0.61, 0.6, 0.41, 0.4, 0};
		int[] star = {5, 4, 4, 3, 3, 2, 2, 1, 1};
		for (int i = 0; i < at.length; i++) {
			assertEquals("similarity " + at[i], star[i], PracticePhraseActivity.getStar(at[i]));
		}
	}
}
