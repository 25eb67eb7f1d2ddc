/*
 * Backs a list of phrase rows. Each GeneralEntry is bound to a recycled row that shows its text,
 * pinyin, a five-star rating, a reminder toggle, a speaker button and an optional translate
 * button. The shown list lives in entries, while lstfilter keeps the list passed to the
 * constructor. PhraseFilter searches lstfilter and swaps the matches into entries, so getCount,
 * getView and every click act on the current matches. Tapping a row opens PracticePhraseActivity,
 * the speaker hands the position to the OnClickPhrase callback or plays a bundled asset through
 * one shared MediaPlayer, and the reminder icon writes through to BookMarkDB.
 */
package com.jalnotia.cantonese.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.cantonese.PracticePhraseActivity;
import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.interfaceobject.OnClickPhrase;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.common.UtilLanguage;

import java.util.ArrayList;
import java.util.Locale;

public class PhraseAdapter extends BaseAdapter implements Filterable {
    public Resources res;
    ArrayList<GeneralEntry> entries;
    Context mContext;
    MediaPlayer mp;
    OnClickPhrase onclickPhrase;
    /**
     * Position of the current row, which getView paints purple; -1 marks no row, since list
     * positions start at 0.
     */
    int indexCurrent = -1;
    /**
     * Position painted red. It is checked before indexCurrent, so when both hold the same position
     * the row is red.
     */
    int posReminder = -1;
    /**
     * Decides what startSpeaking sends to the practice screen; the owner sets it while a search is
     * shown.
     */
    boolean isSearch = false;
    PhraseFilter phrasefilter = new PhraseFilter();
    /**
     * List given to the constructor. The filter always searches it, so each new query starts from
     * all entries rather than from the previous matches, and startSpeaking maps search positions
     * back into it.
     */
    private ArrayList<GeneralEntry> lstfilter;
    static class ViewHolder {
        TextView tvkorean;
        TextView tvtranslate;
        TextView tvyinpin;
        ImageView img;
        ImageView img_fav;
        ImageButton imgTranslate;
        CircleButton icspeak;
        LinearLayout lnItemPhrase;
        LinearLayout lnStar;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;
    }

    public ArrayList<GeneralEntry> getEntries() {
        return entries;
    }

    public PhraseAdapter(Context context, int layoutResourceId,
                         ArrayList<GeneralEntry> entries, OnClickPhrase onclickPhrase) {
        this.mContext = context;
        this.entries = entries;
        lstfilter = entries;
        this.onclickPhrase = onclickPhrase;



    }

    public ArrayList<GeneralEntry> getData() {
        return entries;
    }

    /**
     * Replaces only the shown list; lstfilter still holds the constructor's list, so a later
     * filter searches that one.
     */
    public void setData(ArrayList<GeneralEntry> lst) {
        entries = lst;
    }

    public int getPosReminder() {
        return posReminder;
    }

    public void setPosReminder(int posReminder) {
        this.posReminder = posReminder;
    }

    public void setIndexCurrent(int indexCurrent) {
        this.indexCurrent = indexCurrent;

    }

    public void setSearch(boolean isSearch) {
        this.isSearch = isSearch;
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
    public long getItemId(final int position) {
        // Returns the entry's own id rather than its position, so an id stays with its entry when
        // filtering moves it.
        return entries.get(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;

        // Inflates and looks up the child views only for a new row; a recycled row carries its
        // ViewHolder in its tag, which skips the lookups.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_phrase, null);
            holder = new ViewHolder();
            holder.tvkorean = (TextView) view.findViewById(R.id.tvkorean);
            holder.tvtranslate = (TextView) view.findViewById(R.id.tvtranslate);
            holder.tvyinpin = (TextView) view.findViewById(R.id.tvyinpin);
            holder.img = (ImageView) view.findViewById(R.id.img_sound);
            holder.img_fav = (ImageView) view.findViewById(R.id.img_fav);
            holder.imgTranslate = view.findViewById(R.id.img_translate);
            holder.icspeak = view.findViewById(R.id.ic_speak);
            holder.lnItemPhrase = view.findViewById(R.id.ln_item_phrase);
            holder.lnStar = view.findViewById(R.id.ln_star);
            holder.imgStar1 = view.findViewById(R.id.img_star1);
            holder.imgStar2 = view.findViewById(R.id.img_star2);
            holder.imgStar3 = view.findViewById(R.id.img_star3);
            holder.imgStar4 = view.findViewById(R.id.img_star4);
            holder.imgStar5 = view.findViewById(R.id.img_star5);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Everything below is rebound on every call, because a recycled row still holds the
        // colours, icons and listeners of the entry it showed before.
        GeneralEntry unit = entries.get(position);
        holder.tvyinpin.setText(unit.getPinyin());
        holder.tvkorean.setText(unit.getKorean());
        holder.tvtranslate.setText(unit.getTranslate());
        // Picks the text and speaker colour: red for posReminder, else purple for indexCurrent,
        // else the default. With posReminder 3 and indexCurrent 3, row 3 is red and no row is
        // purple.
        if (position == posReminder) {
            holder.tvkorean.setTextColor(
                    mContext.getResources().getColor(com.mivavo.library.R.color.text_red_500_color));
            holder.icspeak.setColor(mContext.getResources().getColor(com.mivavo.library.R.color.background_red_500_color));

        } else if (position == indexCurrent) {
            holder.tvkorean.setTextColor(
                    mContext.getResources().getColor(com.mivavo.library.R.color.background_purple_500_color));
            holder.icspeak.setColor(mContext.getResources().getColor(com.mivavo.library.R.color.background_purple_500_color));
        } else {
            holder.tvkorean.setTextColor(mContext.getResources().getColor(com.mivavo.library.R.color.main_jalnotia));
            holder.icspeak.setColor(mContext.getResources().getColor(com.mivavo.library.R.color.main_jalnotia));
        }


        // Lights as many stars as the rating and switches the rest off. A rating of 3 lights stars
        // 1 to 3; 0, a negative value or anything above 5 leaves all five off. Each case sets all
        // five icons so none keeps a recycled row's state.
        int star = unit.getStar();
        switch (star) {
            case 1:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 2:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 3:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 4:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 5:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                break;
            default:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
        }

        // Hides the pinyin line when the value is null or empty, so the row shows no blank gap.
        if (unit.getPinyin() != null && !unit.getPinyin().equals("")) {
            holder.tvyinpin.setVisibility(View.VISIBLE);
            holder.tvyinpin.setText(unit.getPinyin());
        } else {
            holder.tvyinpin.setVisibility(View.GONE);
        }

        // The listeners capture this call's position, which is why they are set again on every
        // bind.
        holder.img_fav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addFav(holder.img_fav, position);

            }
        });

        holder.icspeak.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a callback is set, the owner plays the sound. Otherwise the asset path is
                // built from the entry's mp3 name, so a name p12 plays mp3/p12.m4a.
                if (onclickPhrase != null) {

                    onclickPhrase.playSoundPhrase(position);
                } else {
                    playSoundFromAsset("mp3/" + entries.get(position).getMp3() + ".m4a");
                }
            }
        });

        holder.lnItemPhrase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the practice screen for this row.
                startSpeaking(position);
            }
        });

        if (unit.isShowTranslate()) {
            holder.imgTranslate.setVisibility(View.VISIBLE);
        } else {
            holder.imgTranslate.setVisibility(View.GONE);
        }

        // Translates the Korean text into zh-CN. The cast means the adapter must be built with an
        // Activity context, or the click throws ClassCastException.
        holder.imgTranslate.setOnClickListener(v -> Util.translate((Activity) mContext, unit.getKorean(), "zh-CN"));

        // Sets the reminder icon from the entry's current flag.
        updateRemindUI(holder.img_fav, position);

        return view;
    }

    @Override
    public Filter getFilter() {
        return phrasefilter;
    }

    private void updateRemindUI(ImageView img_fav, int pos) {
        if (entries.get(pos).isRemind()) {
            img_fav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            img_fav.setImageResource(R.drawable.ic_favorate_off);
        }

    }

    private void addFav(ImageView img_fav, int position) {
        // Flips the entry's reminder flag, mirrors it in BookMarkDB and confirms with a toast. The
        // change lands on the entry object, and the filter copies references, so it also holds in
        // lstfilter.
        BookMarkDB markDB = new BookMarkDB(mContext);
        if (entries.get(position).isRemind()) {
            entries.get(position).setRemind(false);
            markDB.removeRemindEntry(entries.get(position));
            Toast.makeText(mContext, R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            entries.get(position).setRemind(true);
            markDB.addRemindEntry(entries.get(position));
            Toast.makeText(mContext, R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        // Redraws all rows and also sets the tapped icon at once, without waiting for the rebind.
        notifyDataSetChanged();
        updateRemindUI(img_fav, position);
    }

    private class PhraseFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercases the query with the default locale, as is done to each entry's text below,
            // so matching ignores case.
            constraint = constraint.toString().toLowerCase(Locale.getDefault());
            FilterResults result = new FilterResults();
            ArrayList<GeneralEntry> lst = new ArrayList<>();
            // Runs over lstfilter rather than entries, so narrowing or widening a query always
            // starts from the full list.
            for (int i = 0; i < lstfilter.size(); i++) {

                String contentDoc = lstfilter.get(i).getTitle() + " " + lstfilter.get(i).getTranslate();
                // Vietnamese text is searched only when the device language check says Vietnamese.
                if (UtilLanguage.isVietnamese(mContext)) {
                    contentDoc += " " + lstfilter.get(i).getVi_();
                }
                // Keeps entries whose joined text contains the query. The query hello matches the
                // title Hello friend, and an empty query matches every entry, which restores the
                // full list.
                if (contentDoc.toLowerCase(Locale.getDefault()).contains(constraint)) {

                    lst.add(lstfilter.get(i));
                }
            }

            result.values = lst;
            result.count = lst.size();
            return result;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // The Filter framework calls this on the UI thread; it swaps the matches into the
            // shown list while lstfilter stays unchanged.
            entries = (ArrayList<GeneralEntry>) results.values;
            notifyDataSetChanged();

        }
    }

    protected boolean playSoundFromAsset(String uriFileMp3) {
        // One player is reused for every tap; reset puts a used player back in its idle state so a
        // new data source can be set.
        if (mp == null) {
            mp = new MediaPlayer();
        } else {
            mp.reset();
        }
        try {
            // A player that is still playing is stopped, released and replaced before the new clip
            // is loaded.
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            AssetFileDescriptor descriptor = mContext.getAssets().openFd(uriFileMp3);
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            // Loads the clip synchronously before starting, so start runs only once the clip is
            // ready.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Frees the player of the speaker buttons; the screen calls it when it is destroyed. */
    public void releasePlayer() {
        if (mp != null) {
            mp.release();
            mp = null;
        }
    }

    protected void startSpeaking(int position) {

        Intent intent = new Intent(mContext, PracticePhraseActivity.class);
        // Outside search mode, the whole shown list is sent. In search mode, only the flag is
        // sent, with the entry's position in the whole list, which the practice screen loads.
        if (!isSearch) {
            intent.putExtra("EXTRA_PHRASE_LIST_DATA", entries);
        } else {
            intent.putExtra("EXTRA_PHRASE_IS_SEARCH", isSearch);
        }
        // In search mode the position is converted with indexOf on lstfilter, so the second match
        // that is entry 17 of the whole list sends 17. An entry not found there would send -1.
        // Outside search mode the row position is sent unchanged.
        intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", isSearch ? lstfilter.indexOf(entries.get(position)) : position);

        mContext.startActivity(intent);

    }
}
