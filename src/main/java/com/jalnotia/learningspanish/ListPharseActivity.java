/*
 * Lists the phrases of one category and plays a phrase's audio when it is tapped. onCreate reads
 * TITLE and CATEGORY_ID from the intent and wires the back, search and favorite buttons. It then
 * calls getData, which runs ServerDataController on the thread pool. The reply reaches handler,
 * which stores lsttopic, passes it to BookMarkDB.setRemind and builds the adapter. The favorite
 * dialog marks every loaded phrase as reminded on a worker thread and refreshes the list through
 * handlerAddAllRemind. onDestroy releases both players.
 */
package com.jalnotia.learningspanish;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.adapter.PhraseAdapter;
import com.jalnotia.learningspanish.common.Util;
import com.jalnotia.learningspanish.controller.ServerDataController;
import com.jalnotia.learningspanish.database.BookMarkDB;
import com.jalnotia.learningspanish.entry.TopicEntry;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class ListPharseActivity extends BaseActivity {
	PhraseAdapter adapter;
	ArrayList<TopicEntry> lsttopic;
	ListView listtopic;
	MediaPlayer mp;
	TextView tvtitle, tvpinyin, tvkorean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilLanguage.updateLanguage(this);
		Util.changeSystemStatusBar(R.color.main_jalnotia_status_bar, this);
		setContentView(R.layout.activity_list_topic);
		String title = getIntent().getStringExtra("TITLE");
		// Only a non-null, non-empty TITLE replaces the layout's own title text.
		if (title != null && !title.equals("")) {
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(title);
		}
		listtopic = (ListView) findViewById(R.id.listtopic);
		listtopic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The asset path is built from the entry: getMp3 returning "abc" gives
				// "mp3/abc.m4a". position indexes lsttopic, which lines up with the rows because
				// handler builds the adapter from that same list.
				playSoundFromAsset("mp3/" + lsttopic.get(position).getMp3() + ".m4a");
			}
		});

		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.img_search).setVisibility(View.VISIBLE);
		findViewById(R.id.img_search).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentsearch = new Intent(ListPharseActivity.this, SearchActivity.class);
				startActivity(intentsearch);
			}
		});

		findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);
		findViewById(R.id.img_favorite).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMessageAddFav();
			}
		});

		getData();
		initAds(true, false, false,true);
	}

	@SuppressLint("InflateParams")
	private void showMessageAddFav() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		LayoutInflater inflater = ListPharseActivity.this.getLayoutInflater();

		View dialogView = inflater.inflate(R.layout.alert_dialog_general, null);
		dialogBuilder.setView(dialogView);
		TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
		TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
		TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);

		tvMessage.setText(com.mivavo.library.R.string.add_all_favorite);
		final AlertDialog alertDialog = dialogBuilder.create();
		// An exception from show is swallowed, so the click handlers below are still attached.
		try {
			alertDialog.show();
			alertDialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
		}

		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marks every loaded phrase as reminded and stores it on a worker thread. It does
				// nothing until handler has set lsttopic and adapter.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (lsttopic == null) {
							return;
						}
						BookMarkDB db = new BookMarkDB(getBaseContext());
						for (TopicEntry entry : lsttopic) {
							entry.setRemind(true);
							db.addRemindEntry(entry);
						}
						handlerAddAllRemind.sendEmptyMessage(0);
					}
				}).start();

				alertDialog.dismiss();
			}
		});

		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Runs on the main thread after the worker thread has stored every entry. It shows a toast and
	 * rebinds the same lsttopic so the rows redraw with their remind flags.
	 */
	Handler handlerAddAllRemind = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Toast.makeText(getBaseContext(), R.string.add_remind_sucessful, Toast.LENGTH_SHORT).show();
			adapter.setData(lsttopic);
			adapter.notifyDataSetChanged();
			return false;
		}
	});

	/**
	 * mp is reused across taps: an existing player is reset, otherwise a new one is made. The
	 * asset is then opened through openFd, and its start offset and length are passed to
	 * setDataSource because the asset sits inside a larger file. The descriptor is closed once the
	 * data source is set. Returns true when playback starts and false on any exception, such as a
	 * missing asset.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3) {
		if (mp != null) {
			mp.reset();
		} else
			mp = new MediaPlayer();
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			AssetFileDescriptor descriptor;
			descriptor = getAssets().openFd(uriFileMp3);
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();

			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception e) {

		}
		return false;

	}

	private void getData() {
		WebserviceMess reqMessage = new WebserviceMess();
		reqMessage.setMessId(3);
		// Sends request id 3 with the category id, which defaults to 1 when the intent carries no
		// CATEGORY_ID.
		int categoryId = getIntent().getIntExtra("CATEGORY_ID", 1);
		reqMessage.setData(categoryId);
		ServerDataController server = new ServerDataController(this, handler, reqMessage);
		server.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

	}

	Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message ms) {
			WebserviceMess mess = (WebserviceMess) ms.obj;
			// A null obj leaves lsttopic and adapter as they were, so the list stays empty.
			if (mess != null) {
				lsttopic = (ArrayList<TopicEntry>) mess.getData();

				BookMarkDB db = new BookMarkDB(ListPharseActivity.this);
				db.setRemind(lsttopic);
				adapter = new PhraseAdapter(ListPharseActivity.this, R.layout.item_phrase, lsttopic);
				listtopic.setAdapter(adapter);
			}
			return false;
		}
	});

	@Override
	public void finish() {
		super.finish();
		// After super.finish, applies the open_main and close_next animations to the exit.
		overridePendingTransition(R.animator.open_main, R.animator.close_next);
	}

	@Override
	protected void onDestroy() {
		// mp is released and set to null here; the adapter is separately asked to release the
		// player it keeps.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		if (adapter != null) {
			adapter.releasePlayer();
		}
		super.onDestroy();
	}
}
