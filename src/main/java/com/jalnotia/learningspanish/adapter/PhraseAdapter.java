/*
 * Binds phrase entries to item_phrase rows, shows pinyin only when present, and lets each row play
 * its audio asset or toggle a bookmark stored through BookMarkDB. Search keeps two references:
 * lstfilter holds the full list, PhraseFilter builds a new list from it off the main thread, and
 * publishResults swaps that list into entries on the main thread. getView, the click handlers,
 * addFav and updateRemindUI all index entries, so they follow the last filter result. One
 * MediaPlayer is reused across plays until releasePlayer frees it.
 */
package com.jalnotia.learningspanish.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.database.BookMarkDB;
import com.jalnotia.learningspanish.entry.TopicEntry;

import mivavo.lib.common.UtilLanguage;

import java.util.ArrayList;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class PhraseAdapter extends BaseAdapter implements Filterable {

	public Resources res;
	// unfiltered source list the filter searches in
	private ArrayList<TopicEntry> lstfilter;
	PhraseFilter phrasefilter = new PhraseFilter();
	Context mContext;
	/**
	 * Created on the first play and reused afterwards; null again after releasePlayer.
	 */
	MediaPlayer mp;
	ArrayList<TopicEntry> entries;

	static class ViewHolder {

		CircleButton icspeak;
		ImageView img;
		ImageView img_fav;
		LinearLayout lnItemPhrase;

		TextView tvkorean;
		TextView tvtranslate;
		TextView tvyinpin;

	}

	public PhraseAdapter(Context context, int resource, ArrayList<TopicEntry> entries) {
		mContext = context;
		this.entries = entries;
		// Both fields start as the same list. Filtering later replaces only entries, so lstfilter
		// keeps every phrase and each search starts from it. setData replaces both.
		lstfilter = this.entries;

	}

	public ArrayList<TopicEntry> getEntries() {
		return entries;
	}

	public ArrayList<TopicEntry> getData() {
		return entries;
	}

	public void setData(ArrayList<TopicEntry> data) {
		this.entries = data;
		lstfilter = data;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return entries.get(position).getId();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (vi == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.item_phrase, null);
			holder = new ViewHolder();

			holder.tvkorean = (TextView) vi.findViewById(R.id.tvkorean);
			holder.tvtranslate = (TextView) vi.findViewById(R.id.tvtranslate);
			holder.tvyinpin = (TextView) vi.findViewById(R.id.tvyinpin);

			holder.img = (ImageView) vi.findViewById(R.id.img_sound);
			holder.img_fav = (ImageView) vi.findViewById(R.id.img_fav);
			holder.icspeak = (CircleButton) vi.findViewById(R.id.ic_speak);

			holder.lnItemPhrase = (LinearLayout) vi.findViewById(R.id.ln_item_phrase);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TopicEntry entry = entries.get(position);

		holder.tvkorean.setText(entry.getKorean());
		holder.tvtranslate.setText(entry.getTranslate());

		// Rows are recycled, so the pinyin view is hidden explicitly when pinyin is empty rather
		// than left showing an older row's text.
		if (entry.getPinyin() != null && !entry.getPinyin().equals("")) {
			holder.tvyinpin.setVisibility(View.VISIBLE);
			holder.tvyinpin.setText(entry.getPinyin());
		} else {
			holder.tvyinpin.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind with that bind's position; after a filter
		// changes entries, notifyDataSetChanged rebinds the rows, so the captured positions match
		// the new list.
		holder.img_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFav(holder.img_fav, position);
			}
		});

		holder.icspeak.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playSoundFromAsset("mp3/" + entries.get(position).getMp3() + ".m4a");
			}
		});

		// Tapping anywhere on the row plays the same asset as the speak button.
		holder.lnItemPhrase.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playSoundFromAsset("mp3/" + entries.get(position).getMp3() + ".m4a");
			}
		});

		updateRemindUI(holder.img_fav, position);

		return vi;
	}

	@Override
	public Filter getFilter() {
		return phrasefilter;
	}

	private class PhraseFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Matching is a case-insensitive substring test on title plus translation. For
			// example, "MORN" lowercases to "morn" and matches an entry titled "Good morning", and
			// an empty constraint keeps every entry.
			String inputfilterstring = constraint.toString().toLowerCase(Locale.getDefault());
			FilterResults res = new FilterResults();
			ArrayList<TopicEntry> filterlistresults = new ArrayList<TopicEntry>();
			for (int i = 0; i < lstfilter.size(); i++) {
				String searchText = lstfilter.get(i).getTitle() + " " + lstfilter.get(i).getTranslate();
				
				// The Vietnamese field joins the searchable text only when UtilLanguage reports
				// Vietnamese.
				if (UtilLanguage.isVietnamese(mContext)) {
					searchText += " " + lstfilter.get(i).getVi_();
				}
				
				if (searchText.toLowerCase(Locale.getDefault()).contains(inputfilterstring)) {
					filterlistresults.add(lstfilter.get(i));
				}
			}
			res.count = filterlistresults.size();
			res.values = filterlistresults;

			return res;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults result) {
			// Only entries is replaced, so lstfilter keeps the full list for the next search.
			entries = (ArrayList<TopicEntry>) result.values;
			notifyDataSetChanged();
		}

	}

	private void updateRemindUI(ImageView img_fav, int pos) {
		if (entries.get(pos).isRemind()) {
			img_fav.setImageResource(R.drawable.ic_favorate_on);
		} else {
			img_fav.setImageResource(R.drawable.ic_favorate_off);
		}
	}

	private void addFav(ImageView img_fav, int position) {
		BookMarkDB db = new BookMarkDB(mContext);
		// The flag is changed on the entry object itself, which the filtered list shares with
		// lstfilter, so the mark survives later searches; BookMarkDB is updated in the same step.
		if (entries.get(position).isRemind()) {
			entries.get(position).setRemind(false);
			db.removeRemindEntry(entries.get(position));
			Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
		} else {
			entries.get(position).setRemind(true);
			db.addRemindEntry(entries.get(position));
			Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
		}
		// notifyDataSetChanged redraws the list, and the direct updateRemindUI call refreshes the
		// tapped icon at once.
		notifyDataSetChanged();
		updateRemindUI(img_fav, position);
	}

	/**
	 * Returns true only when the asset was opened, prepared and started; any exception, such as a
	 * missing file, yields false.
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

			// The asset offset and length must go with the descriptor because openFd points into
			// the APK; the descriptor may be closed once setDataSource returns.
			AssetFileDescriptor descriptor = mContext.getAssets().openFd(uriFileMp3);
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			descriptor.close();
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

	/** Frees the player; the owning screen calls this when it is destroyed. */
	public void releasePlayer() {
		if (mp != null) {
			mp.release();
			mp = null;
		}
	}
}
