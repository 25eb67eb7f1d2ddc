/*
 * Shows one phrase entry with its text, pinyin, optional translation, a five-star rating and a
 * reminder toggle, and plays the phrase's audio from the app assets. newInstance puts the entry in
 * the arguments, and onCreate reads it back, preferring saved state when present. onCreateView
 * then fills every view from it and wires the click handlers. The reminder toggle changes the
 * entry's flag and the bookmark database together, then redraws the icon. One MediaPlayer field is
 * kept across plays and released in onDestroy.
 */
package com.jalnotia.cantonese.fragment;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PracticePhraseFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PracticePhraseFragment extends Fragment {

    /**
     * Entry shown by this fragment; onCreate must have set it to a non-null value before
     * onCreateView runs, since every view is filled from it.
     */
    private GeneralEntry phraseEntry;
    private TextView tvEnglish, tvPinyin, tvTranslate;
    private ImageView imgStar1, imgStar2, imgStar3, imgStar4, imgStar5;
    private ImageView imgFav;
    private View fragment;
    private CircleButton cbPlaySound;
    /**
     * Player kept between taps so each play can reset and reuse it; null until the first play,
     * after a failed play and after onDestroy.
     */
    private MediaPlayer mp;

    public PracticePhraseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param phraseEntry entry.
     * @return A new instance of fragment PracticePhraseFragment.
     */
    public static PracticePhraseFragment newInstance(GeneralEntry phraseEntry) {
        // The entry goes in under the same key that onCreate and onSaveInstanceState use, so the
        // framework can rebuild the fragment with it after recreation.
        PracticePhraseFragment fragment = new PracticePhraseFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            phraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
        }

        // Saved state is read after the arguments, so it wins: a restored fragment shows the entry
        // as last saved, including a reminder flag toggled after creation, not the one first
        // passed in.
        if (savedInstanceState != null) {
            phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saving the current entry carries the reminder flag set by addFav across recreation.
        outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_practice_phrase, container, false);
        tvEnglish = (TextView) fragment.findViewById(R.id.tvenglish);
        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        imgFav = (ImageView) fragment.findViewById(R.id.img_fav);

        imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
        imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
        imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
        imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
        imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);

        tvEnglish.setText(phraseEntry.getKorean());
        tvPinyin.setText(phraseEntry.getPinyin());
        // An empty translation hides the text view instead of leaving a blank line; getTranslate
        // must not return null here.
        if (phraseEntry.getTranslate().equals("")) {
            tvTranslate.setVisibility(View.GONE);
        } else {
            tvTranslate.setText(phraseEntry.getTranslate());
        }
        // The translate icon is shown per entry; its click sends the getKorean text to
        // Util.translate with the "zh-CN" code.
        if (phraseEntry.isShowTranslate()) {
            fragment.findViewById(R.id.img_translate).setVisibility(View.VISIBLE);
        } else {
            fragment.findViewById(R.id.img_translate).setVisibility(View.GONE);
        }

        updateStar(phraseEntry.getStar());
        updateRemindUI();

        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The asset path is built from the entry's mp3 name, e.g. a name of "abc" gives
                // "mp3/abc.m4a"; the boolean result is ignored here.
                playSoundFromAsset("mp3/" + phraseEntry.getMp3() + ".m4a");
            }
        });

        imgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.translate(getActivity(), phraseEntry.getKorean(), "zh-CN");
            }
        });
        return fragment;
    }

    /**
     * Lights the first star stars and turns the rest off, e.g. 3 gives on, on, on, off, off. Any
     * value outside 1 to 5, such as 0, a negative or 6, falls to default and shows all five off.
     * It needs the star views bound, as onCreateView does before calling it.
     */
    public void updateStar(int star) {
        switch (star) {
            case 1:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 2:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 3:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 4:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 5:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                break;
            default:
                imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
        }
    }

    /**
     * When the reminder is set it clears the flag and removes the entry from the bookmark
     * database, otherwise it sets the flag and adds it; a toast follows either way, then the icon
     * is redrawn from the new flag.
     */
    private void addFav() {
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
        if (phraseEntry.isRemind()) {
            phraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
        } else {
            phraseEntry.setRemind(true);
            bookMarkDB.addBookmarkEntry(phraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
        }
        updateRemindUI();
    }

    private void updateRemindUI() {
        if (phraseEntry.isRemind()) {
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        } else {
            imgFav.setImageResource(R.drawable.ic_favorate_off);
        }
    }

    /**
     * Returns true once playback has started and false if opening, preparing or starting throws.
     * An existing player is reset for reuse, otherwise a new one is made.
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {
        AssetFileDescriptor afd;
        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }
            // openFd gives a descriptor onto the asset inside the package file, so setDataSource
            // needs its start offset and length rather than the whole file; openFd throws for an
            // asset stored compressed, which ends in the catch.
            afd = getActivity().getAssets().openFd(uriFileMp3);
            try {
                mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor may be closed as soon as setDataSource has returned, or failed.
                afd.close();
            }
            // prepare runs synchronously, so start can follow at once.
            mp.prepare();
            mp.setVolume(1.0f, 1.0f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            // Releasing and dropping the player makes the next call build a fresh one instead of
            // reusing one left in an unknown state.
            mp.release();
            mp = null;
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Releasing frees the native player; nulling it makes any later playSoundFromAsset call
        // create a new one rather than reset a released one.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

}
