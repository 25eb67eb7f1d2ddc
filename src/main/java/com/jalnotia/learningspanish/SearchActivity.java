/*
 * Lists phrases in a searchable ListView. getdata asks a ServerDataController for message id 4 on
 * the thread pool, and handler takes the returned WebserviceMess, passes its list to
 * BookMarkDB.setRemind, builds a PhraseAdapter and reapplies the current search text. Typing in
 * etsearch filters that adapter and toggles the clear icon, and tapping a row plays that phrase's
 * audio from assets. The activity and the adapter each hold their own MediaPlayer, and onDestroy
 * releases both.
 */
package com.jalnotia.learningspanish;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.adapter.PhraseAdapter;
import com.jalnotia.learningspanish.common.Util;
import com.jalnotia.learningspanish.controller.ServerDataController;
import com.jalnotia.learningspanish.database.BookMarkDB;
import com.jalnotia.learningspanish.entry.TopicEntry;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {

	ListView list;
	PhraseAdapter adapter;
	TopicEntry entry = new TopicEntry();

	ImageView img_delete;
	EditText etsearch;

	ArrayList<TopicEntry> lstphrase;
	MediaPlayer mp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
		setContentView(R.layout.activity_search);
		list = (ListView) findViewById(R.id.listphrase);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		// getdata runs before etsearch is looked up below, which works because the reply is
		// handled on the main thread only after onCreate has returned and assigned etsearch.
		getdata();

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the adapter's current, possibly filtered, list, so the sound
				// matches the visible row; audio assets are named mp3/<mp3 value>.m4a.
				playSoundFromAsset("mp3/" + adapter.getEntries().get(position).getMp3() + ".m4a");
			}
		});

		img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etsearch.setText("");
			}
		});

		etsearch = (EditText) findViewById(R.id.etsearch);
		etsearch.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// adapter stays null until the data reply arrives; text typed before then is
				// applied by the handler's own filter call.
				if (adapter != null) {
					adapter.getFilter().filter(s.toString());
				}
				if (!etsearch.getText().toString().equals("")) {
					img_delete.setVisibility(View.VISIBLE);
				} else {
					img_delete.setVisibility(View.GONE);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {

			}
		});
		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (UtilFunction.isTablet(this)) {
			initAds(true, true, false, false);
		} else {
			initAds(false, true, false, false);
		}
	}

	private void getdata() {
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(4);
		new ServerDataController(this, handler, reqMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	Handler handler = new Handler(new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message ms) {
			WebserviceMess mess = (WebserviceMess) ms.obj;
			// A null obj leaves the list empty and adapter unset.
			if (mess != null) {
				lstphrase = (ArrayList<TopicEntry>) mess.getData();
				
				BookMarkDB db = new BookMarkDB(SearchActivity.this);
				db.setRemind(lstphrase);
				
				adapter = new PhraseAdapter(SearchActivity.this, R.layout.item_phrase, lstphrase);
				list.setAdapter(adapter);
				// Reapplies whatever was typed while loading; an empty string keeps every entry,
				// since any text contains "".
				adapter.getFilter().filter(etsearch.getText().toString());
			}
			return false;
		}
	});

	/**
	 * Returns true only when the asset was opened, prepared and started; any exception, such as a
	 * missing asset, leaves the result false.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3) {
		if (mp != null) {
			mp.reset();
		} else {
			mp = new MediaPlayer();
		}
		boolean isSucess = false;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			// openFd returns a region inside the APK, so the start offset and length must go with
			// the descriptor, which may be closed once setDataSource has returned.
			AssetFileDescriptor descriptor = getAssets().openFd(uriFileMp3);
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			// prepare is synchronous, so start can follow directly on the calling thread.
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			isSucess = true;
		} catch (Exception ex) {
			// failure is reported through the return value
		}
		return isSucess;
	}

	@Override
	public void finish() {
		super.finish();
		UtilFunction.closeKeyboard(this,etsearch);
	}

	@Override
	protected void onDestroy() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
		// The adapter owns a separate player for its row buttons, so it is freed here as well.
		if (adapter != null) {
			adapter.releasePlayer();
		}
		super.onDestroy();
	}
	
}
