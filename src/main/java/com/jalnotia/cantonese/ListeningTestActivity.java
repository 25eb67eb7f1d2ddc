/*
 * Runs a listening quiz over a list of phrases, which comes either from the intent or, when a
 * CATEGORY_ID is given, from ServerDataController. Each question takes one phrase and two others,
 * chosen by UtilRandom indices, and shows them in a new ListeningPhraseFragment. The first
 * question fades in and nextQuestion slides the next one in from the right. indexCurrent carries
 * the previous question's index into each new choice.
 */
package com.jalnotia.cantonese;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.controller.ServerDataController;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.ListeningPhraseFragment;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class ListeningTestActivity extends BaseActivity {

	/**
	 * Replaced by the intent list or the fetched list, and can become null if the extra is absent.
	 * Both question builders check for that.
	 */
	ArrayList<GeneralEntry> data = new ArrayList<>();
	GeneralEntry phraseCurrentEntry = new GeneralEntry();
	ListeningPhraseFragment curentFragment ;
	int indexCurrent = 0;
	/**
	 * Indices of the two other phrases for the current question. They are overwritten before they
	 * are first read.
	 */
	int ran2 = 1;
	int ran3 = 2;
	/**
	 * -1 means use the list from the intent. Any other value fetches that category's list instead.
	 */
	int categoryId =-1;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_listening_phrase);
		data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
		indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
		categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
		findViewById(R.id.img_close).setOnClickListener(v -> {
            finish();
        });
		
		initAds(true, true, true);
		
		if (categoryId != -1){
			getData();
		} else {
			// With the list already in hand, the first question is shown at once. Otherwise
			// handler shows it after the fetch.
			UtilFunction.fadein(this, R.id.main_fragment, 1200);
			initSpeakPhrase();
		}
	}

	public void initSpeakPhrase() {
		// With no phrases, no fragment is added and the screen stays empty.
		if (data == null || data.size() == 0) {
            return;
        }
		// indexCurrent is chosen first because the next two calls take it as input, and the third
		// call also takes ran2.
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);
		
		curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
		changeFragment(curentFragment);
	}

	/**
	 * Picks a question the same way as initSpeakPhrase but slides it in instead of fading it in.
	 */
	public void nextQuestion(){
		if (data == null || data.size() == 0) {
            return;
        }
		indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
		ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
		phraseCurrentEntry = data.get(indexCurrent);
		
		curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
		changeFragment(curentFragment, true);
	}

	private void getData() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
		mess.setData(categoryId);
		new ServerDataController(ListeningTestActivity.this, handler, mess)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Runs on the main thread with the fetched list, applies bookmark state to it, and then shows
	 * the first question. A null message object leaves the screen empty.
	 */
	Handler handler = new Handler(ms -> {
        WebserviceMess obj = (WebserviceMess) ms.obj;
        if (obj == null) {
            return false;
        }
        data = (ArrayList<GeneralEntry>) obj.getData();
        new BookMarkDB(ListeningTestActivity.this).setBookmark(data);
        UtilFunction.fadein(this, R.id.main_fragment, 500);
        initSpeakPhrase();
        return false;
    });
	
	
	
	protected void changeFragment(Fragment targetFragment){
		// Reusing the tag "fragment" means each question replaces the last in the same container.
		getFragmentManager().beginTransaction()
			.setCustomAnimations(com.mivavo.library.R.animator.fade_in, com.mivavo.library.R.animator.fade_out)
			.replace(R.id.main_fragment, targetFragment, "fragment")
			.commit();
	}

	private void changeFragment(Fragment targetFragment, boolean isNext){
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		// The shown code passes only true, so new questions always enter from the right.
		if (isNext) {
			transaction.setCustomAnimations(
					R.animator.slide_fragment_horizontal_right_in,
					R.animator.slide_fragment_horizontal_left_out);
		} else {
			transaction.setCustomAnimations(
					R.animator.slide_fragment_horizontal_left_in,
					R.animator.slide_fragment_horizontal_right_out);
		}

		transaction.replace(R.id.main_fragment, targetFragment, "fragment");
		try {
			// Committing after the activity has saved its state throws IllegalStateException. It
			// is ignored here, so that question is not shown.
			transaction.commit();
		} catch (Exception e) {

		}
	}

}
