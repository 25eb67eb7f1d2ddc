/*
 * Runs a word-ordering exercise for one phrase. The phrase comes from the arguments, or from saved
 * state when restoring. run splits it into words, shows them as tiles in flexboxWord and shows a
 * shuffled copy as tappable choices in flexboxChoose. The user must tap the choices in sentence
 * order: posCompleteSen points at the next slot, and each correct tap fills that slot, disables
 * the choice and scores. After the last word, a two-second timer asks TestActivity for the next
 * question. Wrong taps score as incorrect and play a cue with a shake; once two have been made,
 * further misses reveal a hint instead.
 */
package com.jalnotia.cantonese.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.cantonese.TestActivity;
import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TestCompleteWordFragment extends BaseFragment {
    /**
     * Shuffled choice words, indexed in step with wordArray and with the choice tiles' view ids.
     */
    private List<String> listChoose = new ArrayList<>();
    private GeneralEntry currenPhraseEntry;
    private FlexboxLayout flexboxWord;
    private FlexboxLayout flexboxChoose;
    private View fragment;
    private TextView tvMean;
    private List<String> wordArray;
    /**
     * Index in wordArray of the next word to place, which is also the view id of its tile in
     * flexboxWord.
     */
    private int posCompleteSen = 0;
    /**
     * Wrong taps since the last correct one; reset to 0 on each correct tap.
     */
    private int countHint = 0;

    public static TestCompleteWordFragment newInstance(GeneralEntry currenPhraseEntry) {

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        TestCompleteWordFragment fragment = new TestCompleteWordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
        }
        // Saved state is read after the arguments, so a restored phrase overrides the one from
        // newInstance.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        super.onSaveInstanceState(outState);
    }

    public TestCompleteWordFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_complete_word, container, false);
        initView();
        return fragment;
    }

    public void initView() {
        // The guard is needed because the code below uses getActivity() and resources, which are
        // unavailable when the fragment is detached.
        if (!isAdded()) {
            return;
        }
        flexboxWord = (FlexboxLayout) fragment.findViewById(R.id.flexbox_word);
        flexboxChoose = (FlexboxLayout) fragment.findViewById(R.id.flexbox_choose);
        tvMean = (TextView) fragment.findViewById(R.id.tvMean);
        flexboxWord.setFlexDirection(FlexDirection.ROW);
        flexboxChoose.setFlexDirection(FlexDirection.ROW);
        run();
    }

    private void nextQuestion() {
        // TimerTask runs on the Timer's own thread, so it cannot touch the UI or the activity
        // directly and posts to handlernextQuestion instead.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlernextQuestion.sendEmptyMessage(0);
                // Its one task done, the timer's thread ends.
                timer.cancel();
            }
        }, 2000);
    }

    private void run() {
        // The phrase audio starts half a second after the tiles are built.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        }, 500);
        tvMean.setText(currenPhraseEntry.getTranslate());
        // A double space takes priority as the separator, then a single space; if that still gives
        // one piece, the text is split into single characters. For example, "a b  c" gives ["a b",
        // "c"], "nei hou" gives ["nei", "hou"], and "你好" gives ["你", "好"].
        if (currenPhraseEntry.getKorean().contains("  ")) {
            wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getKorean().trim().split("  ")));
        } else {
            wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getKorean().trim().split(" ")));
            if (wordArray.size() <= 1) {
                wordArray = new ArrayList<>(Arrays.asList(currenPhraseEntry.getKorean().trim().split("")));
            }
        }
        // Phrases longer than 20 pieces are skipped and no tiles are built.
        if (wordArray.size() > 20) {
            if (isAdded()) {
                ((TestActivity) getActivity()).nextQuestion();
            }
            return;
        }
        posCompleteSen = 0;
        /**
         * shuffled choices
         */
        getRandomItem(wordArray);
        // Empty pieces get no tile, which leaves a gap in the id sequence that the click handler
        // steps over.
        if (listChoose != null && listChoose.size() > 0) {
            for (int i = 0; i < wordArray.size(); i++) {
                if (!TextUtils.isEmpty(wordArray.get(i))) {
                    createListWord(i, wordArray.get(i), flexboxWord);
                }
                if (!TextUtils.isEmpty(listChoose.get(i))) {
                    createListChoose(i, listChoose.get(i), flexboxChoose);
                }
            }
        }
    }

    /**
     * Shuffles by drawing a random index from the words still left and moving that word out each
     * time. For three words, the draw size goes 3, 2, 1 and listChoose gains all three in random
     * order.
     */
    private void getRandomItem(List<String> questions) {

        List<String> lists = new ArrayList<>(questions);
        int size = lists.size();
        for (int i = 0; i < size; i++) {
            int index = (int) (Math.random() * lists.size());
            listChoose.add(lists.get(index));
            lists.remove(index);
        }
    }

    private void createListWord(int index, String word, FlexboxLayout flexboxLayout) {
        TextView textView = new TextView(getActivity());
        // Using the word position as the view id lets the click handler find the slot with
        // findViewById(posCompleteSen).
        textView.setId(index);
        textView.setTextSize(24);
        textView.setText(word);
        textView.setBackgroundResource(R.drawable.textview_line);
        textView.setTextColor(getResources().getColor(com.mivavo.library.R.color.background_main_color));
        int padding = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp);
        int margin = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._2sdp);
        textView.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(lp);
        flexboxLayout.addView(textView);
    }

    private void createListChoose(int index, String word, FlexboxLayout flexboxLayout) {
        TextView textView = new TextView(getActivity());
        textView.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        textView.setText(word);
        textView.setTextColor(getResources().getColor(com.mivavo.library.R.color.text_grey_600_color));
        // The choice ids repeat the word tiles' ids 0..n-1, but they live in a different
        // container, so each lookup searches only its own flexbox.
        textView.setId(index);
        textView.setTextSize(20);
        textView.setGravity(Gravity.CENTER);
        int paddingVertical = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._7sdp);
        int paddingHorizontal = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._10sdp);
        int margin = getResources().getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp);
        textView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(textView.getText().toString())) {
                return;
            }
            // Ignores taps once every slot has been filled.
            if (posCompleteSen >= wordArray.size()) {
                return;
            }
            TextView blankView = (TextView) flexboxWord.findViewById(posCompleteSen);
            // A missing tile means that piece was empty, so the position moves past it by one.
            if (blankView == null) {
                posCompleteSen++;
                blankView = (TextView) flexboxWord.findViewById(posCompleteSen);
            }
            // The match is by text, so when a word occurs twice either copy of the choice fills
            // the current slot.
            if (textView.getText().equals(wordArray.get(posCompleteSen))) {
                blankView.setTextColor(getResources().getColor(com.mivavo.library.R.color.text_grey_800_color));
                blankView.setText(wordArray.get(posCompleteSen));
                textView.setTextColor(getResources().getColor(com.mivavo.library.R.color.text_grey_200_color));
                textView.setBackgroundResource(R.drawable.background_word_correct);
                textView.setClickable(false);
                // The next-question timer is scheduled while posCompleteSen still points at the
                // last slot; the increment below then moves it to wordArray.size(), which blocks
                // further taps.
                if (posCompleteSen >= (wordArray.size() - 1)) {
                    nextQuestion();
                }
                playCorrect();
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                countHint = 0;
                posCompleteSen++;
            } else {
                // The first and second wrong taps increment countHint to 1 and then 2 and shake
                // the choice. From the third on, the expected choice is highlighted and the phrase
                // audio replays instead. Every wrong tap is still scored as incorrect.
                if (countHint >= 2) {
                    showHint();
                    playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
                } else {
                    playincorrect();
                    startShakeAnimation(textView);
                    countHint++;
                }
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            }
        });
        textView.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(margin, margin, margin, margin);
        textView.setLayoutParams(lp);
        flexboxLayout.addView(textView);
    }

    /**
     * Looks up choices by ids 0..size-1 and highlights only the first one that is still clickable
     * and matches the expected word. Choices already used were made unclickable, so they are
     * skipped.
     */
    private void showHint() {
        for (int count = 0; count < listChoose.size(); count++) {
            TextView btnChoose = flexboxChoose.findViewById(count);
            if (btnChoose != null && btnChoose.isClickable()) {
                if (btnChoose.getText().equals(wordArray.get(posCompleteSen))) {
                    btnChoose.setTextColor(getResources().getColor(com.mivavo.library.R.color.text_white_color));
                    btnChoose.setBackgroundResource(R.drawable.btn_red_background);
                    return;
                }
            }
        }
    }

    /**
     * shake animation for a wrong choice
     *
     */
    private void startShakeAnimation(View view) {
        Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        view.startAnimation(shake);
    }

    /**
     * Built without a Looper, it runs on the thread that constructs the fragment, which lets the
     * timer thread hand control back to it.
     */
    Handler handlernextQuestion = new Handler(ms -> {
        if(isAdded()) ((TestActivity) getActivity()).nextQuestion();
        return false;
    });
}
