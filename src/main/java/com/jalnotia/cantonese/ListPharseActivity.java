/*
 * Shows the phrases of one category as a list and plays their audio from the app's assets, one
 * tapped row at a time or all rows in a loop. getData asks ServerDataController for the list, and
 * handler stores it as lsttopic and builds adapter, so both stay null until that callback has run.
 * indexCurrentEntry is the row shared by tapping, the play-all loop and the practice screens,
 * which receive it with the list. isPlayingAllSound is set or cleared by each button and read by
 * the loop. The favourites dialog writes every phrase to BookMarkDB on a worker thread, and
 * onResume reloads bookmark state and saves the category's average star.
 */
package com.jalnotia.cantonese;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotia.cantonese.adapter.PhraseAdapter;
import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.controller.ServerDataController;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.interfaceobject.OnClickPhrase;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class ListPharseActivity extends BaseActivity implements OnClickPhrase {

	ListView listtopic;
	ArrayList<GeneralEntry> lsttopic;
	PhraseAdapter adapter;
	/**
	 * Index into lsttopic of the highlighted phrase. A tap sets it, the loop advances it, and it
	 * is the row the loop starts from when play-all is next turned on.
	 */
	private int indexCurrentEntry = 0;
	/**
	 * The loop reads this flag when a phrase finishes playing and again after the pause. Clearing
	 * it lets the current phrase end and stops the loop from moving on to the next one.
	 */
	private boolean isPlayingAllSound = false;
	ImageView imgPlayAllSound;
	MediaPlayer mp;
	/**
	 * Replaced in onCreate by the intent extra and saved with an averaged star in onResume.
	 */
	GeneralEntry categoryEntry = new GeneralEntry();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_topic);
		categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
		String title = getIntent().getStringExtra("TITLE");
		if (title != null && !title.equals("")) {
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(title);
		}
		imgPlayAllSound = (ImageView) findViewById(R.id.img_play_all_sound);
		listtopic = (ListView) findViewById(R.id.listtopic);
		findViewById(R.id.img_back).setVisibility(View.VISIBLE);
		findViewById(R.id.img_back).setOnClickListener(v -> finish());
		findViewById(R.id.img_search).setVisibility(View.VISIBLE);
		findViewById(R.id.img_search).setOnClickListener(v -> {
			// Stops the loop before leaving this screen so the next phrase is not started while
			// another screen is open.
			isPlayingAllSound = false;
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
			startActivity(new Intent(ListPharseActivity.this, SearchActivity.class));
		});
		findViewById(R.id.img_favorite).setVisibility(View.VISIBLE);
		findViewById(R.id.img_favorite).setOnClickListener(v -> showMessageAddFav());
		findViewById(R.id.cb_recorder).setOnClickListener(v -> {
			isPlayingAllSound = false;
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
			Intent intent = new Intent(this, RecorderActivity.class);
			intent.putExtra("EXTRA_PHRASE_LIST_DATA", lsttopic);
			intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
			startActivity(intent);
		});
		findViewById(R.id.cb_speaking).setOnClickListener(v -> {
			isPlayingAllSound = false;
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
			Intent intent = new Intent(this, PracticePhraseActivity.class);
			intent.putExtra("EXTRA_PHRASE_LIST_DATA", lsttopic);
			intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
			startActivity(intent);
		});

		findViewById(R.id.cb_listening).setOnClickListener(v -> {
			isPlayingAllSound = false;
			imgPlayAllSound.setImageResource(R.drawable.ic_play);
			Intent intent = new Intent(this, ListeningTestActivity.class);
			intent.putExtra("EXTRA_PHRASE_LIST_DATA", lsttopic);
			startActivity(intent);
		});

		findViewById(R.id.ic_play_all_sound).setOnClickListener(v -> {
			// A single button both starts and stops the loop, and the icon shows what the next
			// press will do.
			isPlayingAllSound = !isPlayingAllSound;
			if (isPlayingAllSound) {
				if (indexCurrentEntry < 0) {
					indexCurrentEntry = 0;
				}
				// Starts at the last tapped row, so tapping row 3 and then this button plays row 3
				// first.
				playAllSoundFromAsset();
				imgPlayAllSound.setImageResource(R.drawable.ic_pause);
			} else {
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
			}
		});
		getData();
		initAds(true, false, false);
	}

	@Override
	public void playSound(String uriFileMp3) {
	}

	/**
	 * Plays one asset file, reusing the existing player after reset or creating the first one.
	 * Returns true once playback has started and false when any step throws, for example when
	 * openFd cannot find the asset.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3) {
		if (this.mp != null) {
			this.mp.reset();
		} else {
			this.mp = new MediaPlayer();
		}
		try {
			if (this.mp.isPlaying()) {
				mp.stop();
				mp.release(); // To release Media Player resources
				mp = new MediaPlayer();
			}
			AssetFileDescriptor afd = getAssets().openFd(uriFileMp3);

			this.mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
					afd.getLength());
			// MediaPlayer keeps its own copy of the descriptor, so closing it once setDataSource
			// has returned does not stop playback.
			afd.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			return true;
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Plays the row at indexCurrentEntry and chains the next row through the completion listener.
	 * With 5 phrases, row 4 finishes, the index becomes 5, which is past size - 1 = 4, and it
	 * wraps to 0.
	 */
	protected void playAllSoundFromAsset() {
		if (mp != null) {
			try {
				mp.reset();
			} catch (Exception e) {
			}
		} else {
			mp = new MediaPlayer();
		}
		try {
			if (this.mp.isPlaying()) {
				mp.stop();
				mp.release(); // To release Media Player resources
				mp = new MediaPlayer();
			}
			// Highlights the playing row before the sound starts.
			adapter.setIndexCurrent(indexCurrentEntry);
			adapter.notifyDataSetChanged();
			AssetFileDescriptor afd = getAssets().openFd("mp3/" + lsttopic.get(indexCurrentEntry).getMp3() + ".m4a");

			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			// When one phrase ends, wait and then play the next one, wrapping around to the first
			this.mp.setOnCompletionListener(mp -> {
				if (isPlayingAllSound) {
					// Posts to the current thread's looper, so the next row begins 1500 ms after
					// the previous one ended.
					new Handler().postDelayed(() -> {
						// The user may have stopped the loop during the pause.
						if (!isPlayingAllSound) {
							return;
						}
						indexCurrentEntry++;
						if (indexCurrentEntry > lsttopic.size() - 1) {
							indexCurrentEntry = 0;
						}
						// Brings the next row to the top over 500 ms as its sound starts.
						listtopic.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
						playAllSoundFromAsset();
					}, 1500);
				}
			});

			mp.start();
		} catch (Exception e) {
			// On any failure the player is released and set to null, so the next play creates a
			// new one. No completion callback follows, so the loop goes no further.
			if (mp != null) {
				mp.release();
			}
			mp = null;
		}
	}

	/**
	 * Requests MESS_ID_GET_LIST_TOPIC for CATEGORY_ID, which defaults to 1. The result arrives in handler.
	 */
	private void getData() {
		WebserviceMess mess = new WebserviceMess();
		mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
		mess.setData(getIntent().getIntExtra("CATEGORY_ID", 1));
		// Runs on the thread pool rather than the serial AsyncTask queue, so other tasks do not
		// delay it.
		new ServerDataController(ListPharseActivity.this, handler, mess)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
	}

	/**
	 * Gets the list on the main thread. Bookmark state goes into the entries before the adapter is
	 * built, so the first draw already shows it. A null message object leaves the list empty.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			UtilFunction.fadeInView(listtopic, 500);
			WebserviceMess obj = (WebserviceMess) ms.obj;
			if (obj == null) {
				return false;
			}
			lsttopic = (ArrayList<GeneralEntry>) obj.getData();
			new BookMarkDB(ListPharseActivity.this).setBookmark(lsttopic);
			adapter = new PhraseAdapter(ListPharseActivity.this, R.layout.item_phrase, lsttopic, ListPharseActivity.this);
			listtopic.setAdapter(adapter);
			return false;
		}
	});

	@Override
	public void finish() {
		// Releasing the player stops any sound still playing when the screen closes.
		if (this.mp != null) {
            this.mp.release();
        }
		super.finish();
		overridePendingTransition(com.mivavo.library.R.animator.open_main, com.mivavo.library.R.animator.close_next);
	}

	/**
	 * Asks for confirmation in a custom dialog. OK starts the database writes on a new thread and
	 * closes the dialog at once, without waiting for them to finish.
	 */
	private void showMessageAddFav() {
		AlertDialog.Builder builder = new AlertDialog.Builder(ListPharseActivity.this);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.alert_dialog_general, null);
		builder.setView(view);
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
			tv_message.setText(com.mivavo.library.R.string.add_all_favorite);
		final AlertDialog dialog = builder.create();
		// Any failure to show the dialog is ignored. The button listeners below are still
		// attached.
		try {
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
		}

		tv_ok.setOnClickListener(v -> {
			new Thread(() -> {
					// Before the phrases have arrived there is nothing to add.
					if (lsttopic == null) {
						return;
					}
					BookMarkDB db = new BookMarkDB(getBaseContext());
					for (GeneralEntry entry : lsttopic) {
						entry.setRemind(true);
						db.addRemindEntry(entry);
					}
					// The writes ran off the main thread, so this message hands the toast and list
					// refresh back to the thread that created the handler.
					handlerAddAllRemind.sendEmptyMessage(0);
			}).start();
			dialog.dismiss();
		});
		tv_cancel.setOnClickListener(v -> dialog.dismiss());
	}

	/**
	 * Runs on the main thread once all phrases are saved, and redraws rows so they show their new
	 * remind state.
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

	@Override
	public void onResume() {
		super.onResume();
		// Skipped until the first list has arrived. On later resumes, such as returning from a
		// practice screen, it reloads bookmark state and saves the category's star.
		if (adapter != null) {
			if (lsttopic != null) {
				BookMarkDB db = new BookMarkDB(ListPharseActivity.this);
				db.setBookmark(lsttopic);
				adapter.setData(lsttopic);
				adapter.notifyDataSetChanged();
				categoryEntry.setStar(getStar());
				db.addCategoryBookmark(categoryEntry, 0);
			}
		}
	}

	/**
	 * Integer average of the entries' stars, truncated. Stars 3, 4 and 4 give 11 / 3 = 3. A null
	 * or empty list gives 0.
	 */
	private int getStar() {
		int star = 0;
		if (lsttopic == null || lsttopic.size() == 0) {
            return star;
        }

		int count = 0;
		for (GeneralEntry entry : lsttopic) {
			count += entry.getStar();
		}
		star = count / lsttopic.size();

		return star;
	}

	@Override
	public void playSoundPhrase(int pos) {
		// Makes the tapped row the start point for play-all and the position passed to the
		// recorder and practice screens.
		indexCurrentEntry = pos;
		adapter.setIndexCurrent(pos);
		adapter.notifyDataSetChanged();
		// A pending loop step sees the cleared flag after its pause and returns, so only the
		// tapped phrase plays.
		isPlayingAllSound = false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		playSoundFromAsset("mp3/" + lsttopic.get(pos).getMp3() + ".m4a");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
