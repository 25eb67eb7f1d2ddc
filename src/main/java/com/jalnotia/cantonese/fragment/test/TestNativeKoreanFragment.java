/*
 * A multiple-choice quiz screen whose prompt is the current phrase's translation, with four answer
 * cards showing that phrase's Korean text and three distractors' Korean text in a random order.
 * newInstance packs the four entries into the arguments, and onCreate restores them, with saved
 * state taking precedence over the arguments. onCreateView then wires the views before
 * initQuestion fills them. Tapping a card sends its text to next, which scores through the host
 * TestActivity. A correct or null answer reveals the pinyin, highlights the correct card and asks
 * the activity for the next question two seconds later.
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

public class TestNativeKoreanFragment extends BaseFragment implements View.OnClickListener {
    private View fragment;
    private CircleButton cbPlaySound;
    private TextView tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4, tvTranslate, tvPinyin;
    /**
     * currenPhraseEntry is the phrase being asked; ran2Entry, ran3Entry and ran4Entry only supply
     * the texts of the wrong answers.
     */
    private GeneralEntry ran2Entry, ran3Entry, ran4Entry, currenPhraseEntry;
    /**
     * Becomes true after the first correct answer. Later taps on the correct card then neither
     * score again nor schedule another advance, while wrong taps are still scored each time.
     */
    boolean isCorrect = false;

    /**
     * The four keys written here must match those read in onCreate and written in
     * onSaveInstanceState, since the entries travel through the Bundle as Serializable values.
     */
    public static TestNativeKoreanFragment newInstance(GeneralEntry currenPhraseEntry,
                                                       GeneralEntry ran2, GeneralEntry ran3,
                                                       GeneralEntry ran4) {
        TestNativeKoreanFragment fragment = new TestNativeKoreanFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        args.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2);
        args.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3);
        args.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4);
        fragment.setArguments(args);
        return fragment;
    }

    public TestNativeKoreanFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            currenPhraseEntry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }
        // Saved state is read after the arguments, so on recreation the entries saved in
        // onSaveInstanceState replace the ones from the arguments.
        if (savedInstanceState != null) {
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same four keys that onCreate reads back, so a recreated fragment asks the
        // same question with the same distractors.
        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_test_native_korean, container, false);
        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        tvAnswer1 = fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 = fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 = fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 = fragment.findViewById(R.id.tv_answer4);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvTranslate = fragment.findViewById(R.id.tv_translate);

        // The audio path is built from the entry's mp3 name; for example, a name "abc" gives
        // "mp3/abc.m4a".
        cbPlaySound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playSound("mp3/"+ currenPhraseEntry.getMp3() + ".m4a");
            }
        });

        // All four cards share this fragment's onClick, which tells them apart by view id.
        tvAnswer1.setOnClickListener(this);
        tvAnswer2.setOnClickListener(this);
        tvAnswer3.setOnClickListener(this);
        tvAnswer4.setOnClickListener(this);

        // Must run after every view field above is assigned, because initQuestion writes to them.
        initQuestion();
        return fragment;
    }

    /**
     * Resets the card backgrounds that an earlier initNewQuestion may have switched to the correct
     * style. It also hides the pinyin until an answer is given and shows the translation as the
     * prompt.
     */
    public void initQuestion() {
        if (!isAdded()) return;
        tvPinyin.setText("");
        tvTranslate.setText(currenPhraseEntry.getTranslate());

        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

        // Random hien thi
        int correctSlot = UtilRandom.random(0, 3);
        // correctSlot is the slot of the correct answer: 0 puts it on tvAnswer1 and 3 on
        // tvAnswer4. The distractors keep the order ran2, ran3, ran4. A value outside 0..3
        // matches no case and leaves the old texts in place.
        switch (correctSlot) {
            case 3:
                tvAnswer1.setText(ran2Entry.getKorean());
                tvAnswer2.setText(ran3Entry.getKorean());
                tvAnswer3.setText(ran4Entry.getKorean());
                tvAnswer4.setText(currenPhraseEntry.getKorean());
                break;
            case 2:
                tvAnswer1.setText(ran2Entry.getKorean());
                tvAnswer2.setText(ran3Entry.getKorean());
                tvAnswer3.setText(currenPhraseEntry.getKorean());
                tvAnswer4.setText(ran4Entry.getKorean());
                break;
            case 1:
                tvAnswer1.setText(ran2Entry.getKorean());
                tvAnswer2.setText(currenPhraseEntry.getKorean());
                tvAnswer3.setText(ran3Entry.getKorean());
                tvAnswer4.setText(ran4Entry.getKorean());
                break;
            case 0:
                tvAnswer1.setText(currenPhraseEntry.getKorean());
                tvAnswer2.setText(ran2Entry.getKorean());
                tvAnswer3.setText(ran3Entry.getKorean());
                tvAnswer4.setText(ran4Entry.getKorean());
                break;
        }

    }

    @Override
    public void onClick(View view) {
        if (!isAdded()) return;
        // Each card passes its displayed text, so next compares strings rather than slot
        // positions.
        switch (view.getId()) {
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
     * A wrong answer is scored as incorrect and leaves the question open for another tap. Only a
     * null answer or the first correct answer reveals the solution and advances. Returns whether
     * the answer matched.
     */
    private boolean next(String answer) {
        if (!isAdded()) return false;
        // Check Null
        if (answer == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            initNewQuestion();
            return false;
        }

        // Check sai dap an
        if (!answer.equals(currenPhraseEntry.getKorean())) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }

        // Neu tra loi dung
        if (!isCorrect) {
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
            playCorrect();
            initNewQuestion();
        }
        isCorrect = true;
        return true;
    }

    /**
     * Finds the correct card by its text: the first of tvAnswer1 to tvAnswer3 whose text equals
     * the Korean string, or tvAnswer4 otherwise. If a distractor in an earlier slot has the same
     * text, that earlier card is the one highlighted.
     */
    private void initNewQuestion() {
        tvPinyin.setText(currenPhraseEntry.getPinyin());

        if (tvAnswer1.getText().equals(currenPhraseEntry.getKorean()))
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        else if (tvAnswer2.getText().equals(currenPhraseEntry.getKorean()))
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        else if (tvAnswer3.getText().equals(currenPhraseEntry.getKorean()))
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        else
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);

        // The two-second delay keeps the pinyin and the highlighted card visible before the
        // activity moves on. The isAdded check skips the call if the fragment was detached during
        // the wait.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) ((TestActivity) Objects.requireNonNull(getActivity())).nextQuestion();
            }
        }, 2000);
    }
}
