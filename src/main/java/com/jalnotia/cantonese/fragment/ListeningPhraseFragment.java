/*
 * Runs one listening quiz question: it plays a phrase's audio, shows the phrase's getKorean text
 * among the texts of two other entries in shuffled slots, and gives ten seconds to pick one. The
 * three entries travel in the fragment arguments and are restored from saved state. onCreateView
 * wires the views before initQuestion starts the timer, the delayed playback and the slot fill. A
 * tap, or the timer running out, goes through next, which plays a feedback sound. On a right
 * answer or a time-out, next reveals pinyin and translation, marks the right slot and asks the
 * host ListeningTestActivity for the next question two seconds later.
 */
package com.jalnotia.cantonese.fragment;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.jalnotia.cantonese.ListeningTestActivity;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.common.UtilRandom;

public class ListeningPhraseFragment extends Fragment implements View.OnClickListener {

    private View fragment;

    /**
     * The entry being asked: its getKorean text is the right answer and its getMp3 name picks the
     * audio file under mp3/.
     */
    private GeneralEntry currenPhraseEntry;
    private CircleButton cbPlaySound;
    private ImageView imgFav;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvTime, tvPinyin, tvTranslate;
    /**
     * The two entries whose getKorean texts fill the wrong-answer slots.
     */
    private GeneralEntry ran2Entry, ran3Entry;

    /**
     * Packs the three entries as Serializable arguments under the same keys that onCreate and
     * onSaveInstanceState use, so a fragment the system rebuilds keeps its question.
     */
    public static ListeningPhraseFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ran2Entry, GeneralEntry ran3Entry) {
        ListeningPhraseFragment fragment = new ListeningPhraseFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        bundle.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        bundle.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            currenPhraseEntry = (GeneralEntry) arg.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) arg.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) arg.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");

        }
        // Saved state is read after the arguments, so after a recreation the saved entries win,
        // including a remind flag changed by addFav.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState
                    .getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) savedInstanceState
                    .getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) savedInstanceState
                    .getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_listening_phrase, container, false);

        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        imgFav = fragment.findViewById(R.id.img_fav);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvTime = fragment.findViewById(R.id.tv_time);

        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvTranslate = fragment.findViewById(R.id.tvtranslate);

        // Needs currenPhraseEntry, so onCreate must already have set it from the arguments or
        // saved state.
        updateRemindUI();

        // Replays the phrase on demand through the same player as the automatic playback.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSoundFromAsset("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        });

        imgFav.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                addFav();
            }
        });

        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);

        initQuestion();

        return fragment;
    }

    public void initQuestion() {
        // The views are bound only once onCreateView has run, so the method returns early when the
        // fragment is not attached.
        if (!isAdded()) return;

        // Clears the previous reveal and resets the slot backgrounds, since initNewQuestion may
        // have marked one as correct.
        tvTime.setText("");
        tvPinyin.setText("");
        tvTranslate.setText("");

        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        //Display time
        timeRemain = new CountDownTimer(10100, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvTime.setText("" + millisUntilFinished / 1000);
            }

            @Override
            public void onFinish() {
                tvTime.setText("0");
                // A null answer stands for a time-out, so next plays the wrong sound and then
                // reveals the answer.
                next(null);
            }
        };
        timeRemain.start();

        //Play sound
        Handler handler = new Handler();
        // The 500 ms delay lets the view appear before the phrase starts playing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playSoundFromAsset("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        }, 500);

        //Display Answer
        int random = UtilRandom.random(0, 2);
        // The random value picks the slot for the right answer: 0 puts it first, 1 second and 2
        // third, with the two other entries filling the remaining slots in order.
        switch (random) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getKorean());
                tvAnswer2.setText(ran2Entry.getKorean());
                tvAnswer3.setText(ran3Entry.getKorean());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getKorean());
                tvAnswer2.setText(currenPhraseEntry.getKorean());
                tvAnswer3.setText(ran3Entry.getKorean());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getKorean());
                tvAnswer2.setText(ran3Entry.getKorean());
                tvAnswer3.setText(currenPhraseEntry.getKorean());
                break;
        }
    }

    /**
     * Flips the entry's remind flag and mirrors it in BookMarkDB: removeRemindEntry when the flag
     * was set, addBookmarkEntry when it was not. It then shows a toast and redraws the icon. The
     * flag changes on the same object that onSaveInstanceState writes out.
     */
    private void addFav() {
        BookMarkDB bookMarkDB = new BookMarkDB(getActivity());


        if (currenPhraseEntry.isRemind()) {
            currenPhraseEntry.setRemind(false);
            bookMarkDB.removeRemindEntry(currenPhraseEntry);
            Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();

        } else {
            currenPhraseEntry.setRemind(true);

            bookMarkDB.addBookmarkEntry(currenPhraseEntry);
            Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();

        }
        updateRemindUI();

    }

    private void updateRemindUI() {
        if (currenPhraseEntry.isRemind())
            imgFav.setImageResource(R.drawable.ic_favorate_on);
        else
            imgFav.setImageResource(R.drawable.ic_favorate_off);

    }

    /**
     * mp is created lazily by playSoundFromAsset and released in onDetach; timeRemain holds the
     * running countdown so that next can cancel it.
     */
    private MediaPlayer mp;
    private CountDownTimer timeRemain;

    /**
     * One MediaPlayer is shared by the phrase and the feedback sounds, so starting any sound cuts
     * off the one playing. The path is relative to the assets folder. On any failure the player is
     * released and dropped, the next call builds a new one, and false is returned.
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {
        if (mp != null)
            mp.reset();
        else
            mp = new MediaPlayer();

        try {

            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            // The descriptor can be closed right after setDataSource, because the player has taken
            // what it needs from it by then.
            AssetFileDescriptor afd = getActivity().getAssets().openFd(uriFileMp3);

            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

            afd.close();
            // prepare is synchronous, so start runs only once the file is ready; a missing asset
            // or an unreadable file throws and ends in the catch.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e) {
            mp.release();
            mp = null;
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) return;

        // The tapped slot's shown text is passed to next, which compares it with the right entry's
        // text rather than checking the slot position.
        switch (v.getId()) {
            case R.id.tv_answer1:
                next(tvAnswer1.getText().toString());
                break;
            case R.id.tv_answer2:
                next(tvAnswer2.getText().toString());
                break;
            case R.id.tv_answer3:
                next(tvAnswer3.getText().toString());
                break;
        }
    }

    /**
     * Returns true only for a right answer. A wrong pick plays the wrong sound but leaves the
     * timer and the question open, so the learner can try again until time runs out. A null answer
     * or a right answer reveals the answer and moves on.
     */
    private boolean next(String answer) {
        if (!isAdded()) return false;

        if (answer == null) {
            playincorrect();
            initNewQuestion();
            return false;
        }

        if (!answer.equals(currenPhraseEntry.getKorean())) {
            playincorrect();
            return false;
        }

        // A right answer stops the clock, so no time-out follows it during the reveal.
        timeRemain.cancel();
        playCorrect();

        initNewQuestion();

        return true;
    }

    /**
     * Reveals pinyin and translation and marks the slot whose text equals the right answer,
     * falling back to the third slot when neither of the first two matches.
     */
    private void initNewQuestion() {
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        tvTranslate.setText(currenPhraseEntry.getTranslate());

        if (tvAnswer1.getText().equals(currenPhraseEntry.getKorean())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getKorean()))
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        else
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);

        // After two seconds the host moves on. The isAdded check drops the call if the fragment
        // has left in the meantime, and the host must be a ListeningTestActivity or the cast
        // throws.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!isAdded()) return;

                ((ListeningTestActivity) getActivity()).nextQuestion();
            }
        }, 2000);

    }

    /**
     * The feedback files sit at the root of the assets, unlike the phrase audio, which sits under
     * mp3/.
     */
    protected void playincorrect() {
        playSoundFromAsset("incorrect.mp3");
    }

    protected void playCorrect() {
        playSoundFromAsset("correct.mp3");
    }


    @Override
    public void onDetach() {
        if (mp != null) {
            mp.release();
        }
        super.onDetach();
    }

}
