/*
 * Shows the bookmarked phrases as a list, loading them from BookMarkDB on a worker thread and
 * handing the result to a main-thread Handler that chooses between the empty view and the list.
 * Tapping a row plays that phrase's audio from the app assets. A play-all toggle chains clips one
 * after another through the MediaPlayer completion callback, with a 1.5 second gap, and wraps back
 * to the first entry. indexCurrentEntry is shared by both playback paths and by the practice
 * buttons, which pass it along with the list to the recorder and speaking screens. A single
 * MediaPlayer field is reused across calls and released in onDetach.
 */
package com.jalnotia.cantonese.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotia.cantonese.ListeningTestActivity;
import com.jalnotia.cantonese.PracticePhraseActivity;
import com.jalnotia.cantonese.RecorderActivity;
import com.jalnotia.cantonese.adapter.PhraseAdapter;
import com.jalnotia.cantonese.common.AdsUtil;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.interfaceobject.OnClickPhrase;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnClickPhrase {
	ListView list;
	Toolbar toolbar;
	/**
	 * Both playback methods share this player, and each call resets or replaces it before loading
	 * a new clip.
	 */
	MediaPlayer mp;
	PhraseAdapter adapter;
	ImageView imgPlayAllSound;
	private View fragment;
	LinearLayout ln_empty;
	/**
	 * The loader thread writes this and the main thread reads it once the handler message arrives,
	 * so it is null until then.
	 */
	ArrayList<GeneralEntry> lsttopic;

	GeneralEntry entry = new GeneralEntry();
	boolean isResume = false;
	/**
	 * Position to scroll to and play after loading, taken from the fragment arguments; -1 means
	 * none.
	 */
	int posReminder = -1;
	/**
	 * Position of the highlighted phrase: a row tap sets it, play-all advances it, and the
	 * recorder and speaking buttons pass it on.
	 */
	int indexCurrentEntry = 0;
	/**
	 * True while play-all mode is on; the completion callback and its delayed step both check it
	 * before going on.
	 */
	boolean isPlayingAllSound = false ;

	public static FavoriteFragment newInstance(int pos){
		FavoriteFragment fragment = new FavoriteFragment();

		Bundle bundle = new Bundle();
		// The int is boxed to an Integer, which is Serializable, and getInt in onCreate reads it
		// back.
		bundle.putSerializable("EXTRA_PHRASE_ENTRY_POS",pos);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if(bundle != null){
			posReminder = bundle.getInt("EXTRA_PHRASE_ENTRY_POS",-1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_fav, container, false);
		ln_empty = (LinearLayout) fragment.findViewById(R.id.ln_empty);
		list = (ListView) fragment.findViewById(R.id.list_fav);
		imgPlayAllSound = (ImageView) fragment.findViewById(R.id.img_play_all_sound);

		// The toolbar belongs to the hosting activity, so its title is set there.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.favorite));

		// Each practice button turns play-all mode off before opening its screen. The clip that is
		// already playing is not stopped, but the chain ends when it completes because the
		// callback sees the flag is off.
		fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isPlayingAllSound = false;
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				Intent intentRecorder = new Intent(getActivity(), RecorderActivity.class);
				intentRecorder.putExtra("EXTRA_PHRASE_LIST_DATA",lsttopic);
				intentRecorder.putExtra("EXTRA_POSITION_PHRASE_ENTRY",indexCurrentEntry);
				startActivity(intentRecorder);
			}
		});
		fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isPlayingAllSound = false;
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				Intent intentTestSpeaking = new Intent(getActivity(), PracticePhraseActivity.class);
				intentTestSpeaking.putExtra("EXTRA_PHRASE_LIST_DATA",lsttopic);
				intentTestSpeaking.putExtra("EXTRA_POSITION_PHRASE_ENTRY",indexCurrentEntry);
				startActivity(intentTestSpeaking);
			}
		});
		fragment.findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isPlayingAllSound = false;
				imgPlayAllSound.setImageResource(R.drawable.ic_play);
				// The listening test receives only the list, not the current position.
				Intent intentTestListening = new Intent(getActivity(), ListeningTestActivity.class);
				intentTestListening.putExtra("EXTRA_PHRASE_LIST_DATA",lsttopic);
				startActivity(intentTestListening);
			}
		});
		fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Turning play-all on starts from the current entry. Turning it off only clears
				// the flag, so the current clip plays to its end and no next clip follows.
				isPlayingAllSound = !isPlayingAllSound;
				
				if(isPlayingAllSound){
					if(indexCurrentEntry < 0){
						indexCurrentEntry = 0;
					}
					
					playAllSoundFromAsset();
					imgPlayAllSound.setImageResource(R.drawable.ic_pause);
				}else{
					imgPlayAllSound.setImageResource(R.drawable.ic_play);
				}
			}
		});
		// The list loads asynchronously, so the view is returned before any rows exist and the
		// handler fills them in later.
		getListFav();
		AdsUtil.addAdMod(getActivity(), fragment);
		return fragment;
	}

	// Called on the main thread once the favorites have been loaded
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			UtilFunction.fadeInView(list,400);

			if(lsttopic == null || lsttopic.size() == 0){
				ln_empty.setVisibility(View.VISIBLE);
				fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
				fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);

				if(isResume && adapter!=null){
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume = false;
				}

			}else{
				ln_empty.setVisibility(View.GONE);
				// The practice bar appears only with more than four favorites: five shows it, four
				// hides it.
				if(lsttopic.size()> 4){
					fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
					fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
				}else{
					fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
					fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
				}

				if(isResume && adapter!=null){
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume = false;
				}else{
					// The first load builds a new adapter, with this fragment as the row click
					// callback.
					adapter = new PhraseAdapter(getActivity(), R.layout.item_phrase, lsttopic, FavoriteFragment.this);
					list.setAdapter(adapter);

					if(posReminder != -1){
						// After 400 ms, scrolls to the reminded entry, plays its audio and marks
						// it in the adapter.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								list.smoothScrollToPositionFromTop(posReminder,0,500);
								playSoundFromAsset("mp3/"+lsttopic.get(posReminder).getMp3() +".m4a");
								adapter.setPosReminder(posReminder);
								adapter.notifyDataSetChanged();
							}
						},400);
					}
				}


			}
			return false;
		}
	});

	/**
	 * Queries the bookmarked entries off the main thread, then sends message 0 so that
	 * handleMessage updates the views on the thread that created the handler.
	 */
	private void getListFav(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
				lsttopic = bookMarkDB.getAllRemindEntry();

				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Plays the entry at indexCurrentEntry and marks it in the adapter, and while play-all is on
	 * it schedules the next entry on completion. It returns false when the asset cannot be loaded
	 * or played.
	 */
	protected boolean playAllSoundFromAsset(){
		if(mp != null){
			try {
				// A failed reset is ignored so that the same player is still reused.
				mp.reset();
			} catch (Exception e) {
			}
		}else{
			mp = new MediaPlayer();
		}

		try{
			if(mp.isPlaying()){
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			adapter.setIndexCurrent(indexCurrentEntry);
			adapter.notifyDataSetChanged();

			// The audio is looked up as mp3/<name>.m4a in the assets, using the entry's mp3 field
			// as the name.
			AssetFileDescriptor descriptor = getActivity().getAssets().openFd("mp3/" +lsttopic.get(indexCurrentEntry).getMp3() + ".m4a");

			// Asset files sit inside the app package, so the player is given the descriptor's
			// offset and length to read only this file's bytes.
			mp.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			// prepare blocks until the clip is ready, so start can run right after it.
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					if(isPlayingAllSound){
						// Move on to the next phrase after a short pause, wrapping around at the end
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// The user may have stopped play-all during the pause.
								if(!isPlayingAllSound){
									return;
								}

								indexCurrentEntry ++;

								// Wraps after the last entry: with three entries, index 2 becomes
								// 3, which is above 2, so it goes back to 0.
								if(indexCurrentEntry > lsttopic.size()-1){
									indexCurrentEntry= 0;
								}

								list.smoothScrollToPositionFromTop(indexCurrentEntry,0,500);

								playAllSoundFromAsset();
							}
						}, 1500);
					}
				}
			});

			mp.start();

			return true;
		} catch(Exception e){
			// A failed load releases and drops the player, and the next call creates a new one. No
			// completion fires, so the play-all chain stops here.
			mp.release();
			mp = null;
			return false;
		}
	}

	/**
	 * Plays one asset clip once with no completion listener, so it never starts a chain. It
	 * returns false if loading fails.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3){
		if(mp != null){
			// Here reset runs outside the try, so an exception from it reaches the caller.
			mp.reset();
		}else{
			mp = new MediaPlayer();
		}

		try{
			if(mp.isPlaying()){
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			AssetFileDescriptor descriptor = getActivity().getAssets().openFd(uriFileMp3);

			mp.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();

			return true;
		} catch(Exception e){
			mp.release();
			mp = null;
			return false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// This refresh runs only after the first load has built the adapter. It picks up bookmark
		// changes made while the fragment was not resumed.
		if(adapter!=null && lsttopic != null){
			// setBookmark reads the remind flags and stars back from the database into the list.
			new BookMarkDB(getActivity()).setBookmark(lsttopic);
			
			adapter.setData(lsttopic);
			adapter.notifyDataSetChanged();
		}

		// On Android 13 and later, a banner shows while the notification permission is missing,
		// and tapping it opens this app's system settings page.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
			if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) !=
					PackageManager.PERMISSION_GRANTED) {
				fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.VISIBLE);
				fragment.findViewById(R.id.ln_enable_notify).setOnClickListener(v -> {
					Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", requireActivity().getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);
				});
			} else {
				fragment.findViewById(R.id.ln_enable_notify).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void playSound(String uriFileMp3) {
		
	}

	@Override
	public void playSoundPhrase(int pos) {
		// A row tap highlights that row and leaves play-all mode, so any pending play-all step
		// returns without advancing. It then plays the tapped phrase once.
		indexCurrentEntry = pos;
		adapter.setIndexCurrent(pos);
		adapter.notifyDataSetChanged();
		isPlayingAllSound = false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		
		playSoundFromAsset("mp3/"+lsttopic.get(pos).getMp3() +".m4a");
	}

	@Override
	public void onDetach() {
		// Frees the player's native resources when the fragment leaves its activity.
		if(mp!=null){
			mp.release();
		}
		super.onDetach();
	}
}
