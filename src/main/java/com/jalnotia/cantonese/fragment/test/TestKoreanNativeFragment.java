/*
 * Asks the user to pick the translation of a phrase's getKorean() text from four choices: the
 * correct one plus three distractor entries, all passed through the arguments and saved state.
 * initQuestion puts the correct translation in a random slot. Each tap goes through next: a wrong
 * choice plays a cue and scores as incorrect, while the first right choice scores, reveals the
 * pinyin, marks the right slot and requests the next question after two seconds. The speaker
 * button replays the phrase audio at any time.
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

public class TestKoreanNativeFragment extends BaseFragment implements View.OnClickListener {
    private GeneralEntry currenPhraseEntry, ran2Entry, ran3Entry, ran4Entry;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvPinyin, tvLanguage;
    private CircleButton cbPlaySound;
    private View fragment;

    /**
     * All four entries are stored under separate keys so that onCreate and onSaveInstanceState can
     * carry them across recreation.
     */
    public static TestKoreanNativeFragment newInstance(GeneralEntry entry, GeneralEntry ran2Entry, GeneralEntry ran3Entry, GeneralEntry ran4Entry) {

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", entry);
        args.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        args.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        args.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
        TestKoreanNativeFragment fragment = new TestKoreanNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }

        // Saved state is read after the arguments, so restored entries replace those from
        // newInstance.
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

    public TestKoreanNativeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_test_korean_native, container, false);
        cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
        tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
        tvLanguage = (TextView) fragment.findViewById(R.id.tvLanguage);
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        });
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);
        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        if (!isAdded()) {
            return;
        }
        // The pinyin stays hidden until the question is answered correctly.
        tvPinyin.setText("");
        tvLanguage.setText(currenPhraseEntry.getKorean());
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // Each case places the correct translation in the slot matching the number, and the
        // distractors fill the other slots in the order ran2, ran3, ran4. For example, 2 puts the
        // answer in tvAnswer3.
        int random = UtilRandom.random(0, 3);
        switch (random) {
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getTranslate());
                tvAnswer2.setText(ran2Entry.getTranslate());
                tvAnswer3.setText(ran3Entry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(currenPhraseEntry.getTranslate());
                tvAnswer3.setText(ran3Entry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(ran3Entry.getTranslate());
                tvAnswer3.setText(currenPhraseEntry.getTranslate());
                tvAnswer4.setText(ran4Entry.getTranslate());
                break;
            case 3:
                tvAnswer1.setText(ran2Entry.getTranslate());
                tvAnswer2.setText(ran3Entry.getTranslate());
                tvAnswer3.setText(ran4Entry.getTranslate());
                tvAnswer4.setText(currenPhraseEntry.getTranslate());
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (!isAdded()) {
            return;
        }
        // The four answer views share this listener, and the chosen view is told apart by its id.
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
     * Set after the first correct answer. Later correct taps then do nothing, but wrong taps still
     * score as incorrect.
     */
    boolean isCorrect = false;

    private boolean next(String answer) {
        if (!isAdded()) {
            return false;
        }
        // A null answer counts as wrong, and it also reveals the answer and moves on to the next
        // question.
        if (answer == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }
        // Answers are checked by comparing the tapped text with the correct translation.
        if (!answer.equals(currenPhraseEntry.getTranslate())) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }
        isCorrect = true;
        return true;
    }

    private void initNewQuestion() {
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        // The correct slot is found by its text, and tvAnswer4 is the fallback. If a distractor
        // shares the correct translation, the first matching slot is the one highlighted.
        if (tvAnswer1.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer2.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if (tvAnswer3.getText().equals(currenPhraseEntry.getTranslate())) {
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        } else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }

        // The two-second delay leaves the highlighted answer and pinyin on screen. The isAdded
        // check skips the request if the fragment has been detached by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ((TestActivity) getActivity()).nextQuestion();
                }
            }
        }, 2000);
    }
}
