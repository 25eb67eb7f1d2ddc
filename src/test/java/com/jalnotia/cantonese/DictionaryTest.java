/*
 * Checks the translation screen: two services' results for a word, its search and ok buttons, the
 * word-by-word dialog, punctuation handling, the error case and the offline banner. open() starts
 * the local server and builds DictionaryActivity from an intent carrying the word, the source
 * language and an optional target. The first test reaches the screen through Home's translate
 * button instead. The expected results are the input text after a bracketed tag naming the
 * language pair, so each assertion also shows which languages a service was asked for.
 */
package com.jalnotia.cantonese;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.translate.Contants;
import com.jalnotia.cantonese.translate.DictionaryActivity;
import com.jalnotia.learningcantonese.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mivavo.lib.base.BasePlusTranslateActivity;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

	static String text(DictionaryActivity dictionary, int id) {
		return ((TextView) dictionary.findViewById(id)).getText().toString();
	}

	static void untilBothResults(DictionaryActivity dictionary) {
		// Both result views must be non-empty. Once they are, the spinner and the offline layout
		// must be hidden.
		App.until("both services' results", () -> !text(dictionary, R.id.tv_result_google).isEmpty()
				&& !text(dictionary, R.id.tv_result_yandex).isEmpty());
		assertEquals(View.GONE, dictionary.findViewById(R.id.pb_dictionary_search).getVisibility());
		assertEquals(View.GONE, dictionary.findViewById(R.id.layout_no_internet).getVisibility());
	}

	static DictionaryActivity open(String word, String from, String to) throws Exception {
		StandInServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DictionaryActivity.class)
				.putExtra(Def.EXTRA_WORD_TRANSLATE, word).putExtra(Def.EXTRA_FROM_TRANSLATE, from);
		// The target extra is left out when to is null, which the error case relies on.
		if (to != null) intent.putExtra(Def.EXTRA_TO_TRANSLATE, to);
		// The activity is built directly from the intent rather than followed from another screen.
		return Robolectric.buildActivity(DictionaryActivity.class, intent).setup().get();
	}

	@Test
	public void categoryTranslateButtonShowsBothServicesThenSearchAndOk() throws Exception {
		HomeActivity home = App.startHome();
		ListView categories = home.findViewById(R.id.listcategory);
		App.until("the categories", () -> categories.getChildCount() > 0);
		View row = categories.getChildAt(0);
		String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
		row.findViewById(R.id.img_translate).performClick();
		DictionaryActivity dictionary = App.follow(home, DictionaryActivity.class);

		assertEquals(title, text(dictionary, R.id.txt_example_title));
		untilBothResults(dictionary);
		// From Home, the word goes to English, with the first service given zh-CN and the second
		// given zh as the source.
		assertEquals("[stand-in zh-CN\u2192en] " + title, text(dictionary, R.id.tv_result_google));
		assertEquals("[stand-in zh\u2192en] " + title, text(dictionary, R.id.tv_result_yandex));

		dictionary.findViewById(R.id.img_example_search).performClick();
		// Search starts a market intent for the package named by the string resource.
		assertEquals("market://details?id=" + dictionary.getString(R.string.package_combo_translate),
				shadowOf(dictionary).getNextStartedActivity().getDataString());
		// Runs queued main-thread work before ok is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		dictionary.findViewById(R.id.img_example_ok).performClick();
		assertTrue(dictionary.isFinishing());
	}

	@Test
	public void wordDialogHasACellPerWordAndATapTranslatesTheWord() throws Exception {
		StandInServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasePlusTranslateActivity.class)
				.putExtra(BasePlusTranslateActivity.EXTRA_PHRASE, "Good morning friend")
				.putExtra(BasePlusTranslateActivity.EXTRA_FROM_TRANSLATE, "vi");
		BasePlusTranslateActivity dialog = Robolectric.buildActivity(BasePlusTranslateActivity.class, intent).setup().get();
		GridView words = dialog.findViewById(com.mivavo.library.R.id.gridview_translate);
		// The phrase has three words, so the grid has three cells; cell 1 holds the middle word.
		App.until("the word cells", () -> words.getChildCount() == 3);
		View cell = words.getChildAt(1);
		assertEquals("morning", ((TextView) cell.findViewById(com.mivavo.library.R.id.tv_word)).getText().toString());

		// performItemClick runs the grid's item listener for position 1, as a tap on that cell
		// would.
		words.performItemClick(cell, 1, 1);
		DictionaryActivity dictionary = App.follow(dialog, DictionaryActivity.class);
		assertEquals("morning", text(dictionary, R.id.txt_example_title));
		untilBothResults(dictionary);
		assertTrue(text(dictionary, R.id.tv_result_google).endsWith("] morning"));
		// The source language comes from the dialog's extra, not from the dictionary's own
		// default.
		assertTrue("from the given language", text(dictionary, R.id.tv_result_google).startsWith("[stand-in vi\u2192"));
	}

	@Test
	public void punctuationKeptErrorRuleAndOfflineBanner() throws Exception {
		// Masked for the services and restored in both results.
		DictionaryActivity dictionary = open(" Hi. Why? Now! ", "en", "vi");
		untilBothResults(dictionary);
		assertEquals("[stand-in en\u2192vi] Hi. Why? Now!", text(dictionary, R.id.tv_result_google));
		assertEquals("[stand-in en\u2192vi] Hi. Why? Now!", text(dictionary, R.id.tv_result_yandex));
		// The first service failing with the second's result shown is no error.
		dictionary.showError(String.valueOf(Contants.ErrorCode.GOOGLEAPI));
		assertEquals("Hi. Why? Now!", text(dictionary, R.id.txt_example_title));

		// Both services fail (no target language): the first service's error is shown.
		DictionaryActivity failed = open("Hi", "en", null);
		App.until("the error", () -> text(failed, R.id.txt_example_title).equals("ERROR TRANSLATE"));
		assertEquals(View.GONE, failed.findViewById(R.id.pb_dictionary_search).getVisibility());
		assertEquals("", text(failed, R.id.tv_result_google));

		// Offline: only the banner.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as no connection. It is set before open so the screen sees
		// it when created.
		shadowOf(cm).setActiveNetworkInfo(null);
		DictionaryActivity offline = open("Hi", "en", "vi");
		assertEquals(View.VISIBLE, offline.findViewById(R.id.layout_no_internet).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.pb_dictionary_search).getVisibility());
	}
}
