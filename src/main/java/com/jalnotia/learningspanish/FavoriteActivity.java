/*
 * Shows the saved favorite phrases in a list. onCreate binds the views and calls getListFav, which
 * reads BookMarkDB.getAllRemindEntry into lsttopic on a new thread and then messages handler.
 * handler runs on the main thread and either shows the empty panel or fills the list. onDestroy
 * asks the adapter to release its player.
 */
package com.jalnotia.learningspanish;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.adapter.PhraseAdapter;
import com.jalnotia.learningspanish.common.Util;
import com.jalnotia.learningspanish.database.BookMarkDB;
import com.jalnotia.learningspanish.entry.TopicEntry;

import java.util.ArrayList;

public class FavoriteActivity extends Activity {
	ArrayList<TopicEntry> lsttopic;
	TopicEntry entry = new TopicEntry();
	PhraseAdapter adapter;
	ListView list;
	boolean isResume = false;
	LinearLayout ln_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.changeSystemStatusBar(com.mivavo.library.R.color.background_blue_500_color, this);
		setContentView(R.layout.activity_favorite);
		ln_empty = (LinearLayout) findViewById(R.id.ln_empty);
		list = (ListView) findViewById(R.id.list_fav);
		getListFav();
	}

	/**
	 * The database read runs off the main thread, and all view work waits for the message to
	 * handler, because views may only be touched from the thread that created them.
	 */
	private void getListFav() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				BookMarkDB db = new BookMarkDB(FavoriteActivity.this);
				lsttopic = db.getAllRemindEntry();
				handler.sendEmptyMessage(0);
			}
		}).start();

	}

	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			// A null list and an empty list are treated alike: ln_empty is shown.
			if (lsttopic == null || lsttopic.size() == 0) {
				ln_empty.setVisibility(View.VISIBLE);
				if (isResume && adapter != null) {
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume = false;
					return false;
				}

			} else {
				ln_empty.setVisibility(View.GONE);
				// When isResume is set and an adapter already exists, that adapter gets the new
				// list and the flag is cleared, so no second adapter is built.
				if (isResume && adapter != null) {
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume = false;
					return false;
				}
				adapter = new PhraseAdapter(FavoriteActivity.this, R.layout.item_phrase, lsttopic);
				list.setAdapter(adapter);
			}
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.releasePlayer();
		}
		super.onDestroy();
	}
}
