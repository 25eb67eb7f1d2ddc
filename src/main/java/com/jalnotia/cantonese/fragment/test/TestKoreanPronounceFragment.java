/*
 * Runs one multiple-choice question that shows a phrase's Korean text and offers four pinyin
 * readings: the phrase's own and one from each of three distractor entries passed to newInstance.
 * The four entries travel in the arguments Bundle, are read back in onCreate and are written again
 * in onSaveInstanceState under the same keys, so they survive recreation. onCreateView binds the
 * views and calls initQuestion, which puts the correct reading in a random slot. Each answer tap
 * goes through onClick to next, which scores it through TestActivity. On the first correct answer,
 * initNewQuestion reveals the translation, marks the right slot and asks the activity for the next
 * question two seconds later.
 */
package com.jalnotia.cantonese.fragment.test;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.jalnotia.cantonese.TestActivity;
import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.common.UtilRandom;

import java.util.Objects;

public class TestKoreanPronounceFragment extends BaseFragment implements View.OnClickListener {
    private CircleButton cbPlaySound;
    private View fragment;
    private GeneralEntry currenPhraseEntry, ran4Entry, ran3Entry, ran2Entry;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvLanguage, tvTranslate;
    /**
     * Set once the right answer has been scored, so a later tap on the correct slot skips scoring
     * and the delayed advance, while taps on wrong slots still score as incorrect. Nothing here
     * sets it back to false, so it stays true for the life of this instance.
     */
    boolean isCorrect = false;

    public TestKoreanPronounceFragment() {
        // Required empty public constructor
    }

    /**
     * The keys must match the ones read in onCreate and written in onSaveInstanceState;
     * ranPhraseEntry2 to ranPhraseEntry4 become the three wrong options.
     */
    public static TestKoreanPronounceFragment newInstance(GeneralEntry phraseEntry, GeneralEntry ranPhraseEntry2,
                                                          GeneralEntry ranPhraseEntry3, GeneralEntry ranPhraseEntry4) {
        TestKoreanPronounceFragment fragment = new TestKoreanPronounceFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
        args.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ranPhraseEntry2);
        args.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ranPhraseEntry3);
        args.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ranPhraseEntry4);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            currenPhraseEntry = (GeneralEntry) getArguments().getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) getArguments().getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) getArguments().getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) getArguments().getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }

        // Saved state is read after the arguments, so after recreation the saved entries replace
        // the ones from the arguments.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_test_korean_pronounce, container, false);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = fragment.findViewById(R.id.tv_answer4);
        tvLanguage = fragment.findViewById(R.id.tv_language);
        tvTranslate = fragment.findViewById(R.id.tv_translate);
        // Replays the current phrase's audio from mp3/<mp3 name>.m4a; for example, an mp3 value of
        // abc gives mp3/abc.m4a.
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        });

        // All four answer views share this fragment as their listener, and onClick tells them
        // apart by view id.
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);

        // Must run after every view above is bound, since initQuestion writes to all of them.
        initQuestion();
        return fragment;
    }
    /**
     * Resets the screen for the question: the Korean text becomes the prompt, the translation is
     * cleared, every slot gets its normal background, and then the slots are filled. Returns early
     * when the fragment is not attached.
     */
    public void initQuestion() {
        // validate fragment
        if(!isAdded()) return;
        tvLanguage.setText(currenPhraseEntry.getKorean());
        tvTranslate.setText("");

        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // Picks the slot for the correct pinyin, and the distractors fill the other slots in ran2,
        // ran3, ran4 order. For example, 2 puts the correct pinyin in tvAnswer3, with ran2, ran3
        // and ran4 in slots 1, 2 and 4. A value outside 0 to 3 matches no case and leaves the slot
        // texts as they were.
        int correctSlot = UtilRandom.random(0, 3);
        switch (correctSlot) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getPinyin());
                tvAnswer2.setText(ran2Entry.getPinyin());
                tvAnswer3.setText(ran3Entry.getPinyin());
                tvAnswer4.setText(ran4Entry.getPinyin());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getPinyin());
                tvAnswer2.setText(currenPhraseEntry.getPinyin());
                tvAnswer3.setText(ran3Entry.getPinyin());
                tvAnswer4.setText(ran4Entry.getPinyin());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getPinyin());
                tvAnswer2.setText(ran3Entry.getPinyin());
                tvAnswer3.setText(currenPhraseEntry.getPinyin());
                tvAnswer4.setText(ran4Entry.getPinyin());
                break;
            case 3:
                tvAnswer1.setText(ran2Entry.getPinyin());
                tvAnswer2.setText(ran3Entry.getPinyin());
                tvAnswer3.setText(ran4Entry.getPinyin());
                tvAnswer4.setText(currenPhraseEntry.getPinyin());
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // validate fragment
        if(!isAdded()) return;
        // Passes the tapped slot's current text to next, which compares it with the correct
        // pinyin.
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
            case R.id.tv_answer4:
                next(tvAnswer4.getText().toString());
                break;
        }
    }
    /**
     * Returns true when answer equals the current phrase's pinyin.
     */
    private boolean next(String answer)
    {
        // validate fragment
        if(!isAdded()) return false;
        // A null answer counts as incorrect and, unlike a wrong choice, also reveals the answer
        // and schedules the next question.
        if (answer == null) {
            playincorrect();
            ((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        // A wrong pick is scored each time it is tapped and leaves the question open, so the user
        // can keep choosing.
        if (!answer.equals(currenPhraseEntry.getPinyin())) {
            playincorrect();
            ((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }
        else
        {
            // Only the first correct tap scores, plays the sound and advances; later taps on the
            // right slot just return true.
            if(!isCorrect)
            {
                ((TestActivity)getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                playCorrect();
                initNewQuestion();
            }
            isCorrect = true;
            return true;
        }
    }

    private void initNewQuestion() {
        tvTranslate.setText(currenPhraseEntry.getTranslate());
        // Highlights the first slot whose text equals the correct pinyin, so a distractor with the
        // same pinyin in an earlier slot is the one marked. The last branch marks tvAnswer4
        // without comparing.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getPinyin())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getPinyin())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getPinyin())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }
        // The delayed callback checks isAdded again because the fragment may have been removed
        // during the two seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // validate fragment
                if(!isAdded()) return;
                ((TestActivity) Objects.requireNonNull(getActivity())).nextQuestion();
            }
        }, 2000);
    }
}
