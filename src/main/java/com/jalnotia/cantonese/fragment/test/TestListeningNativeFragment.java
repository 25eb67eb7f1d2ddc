/*
 * Runs one multiple-choice listening question: it plays a phrase's audio and shows four
 * translation choices, one from the phrase and three from other entries. The four entries arrive
 * in the arguments bundle built by newInstance, and are saved again under the same keys so
 * onCreate can restore them. onCreateView binds the views and calls initQuestion, which places the
 * correct choice in a random slot. Taps go through onClick to next, which reports scores to the
 * hosting TestActivity. On the first correct pick, initNewQuestion reveals the pinyin and
 * getKorean text, highlights the right slot, and two seconds later asks the activity for the next
 * question.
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

public class TestListeningNativeFragment extends BaseFragment implements View.OnClickListener {

    private View fragment;

    /**
     * Phrase under test: its translation is the right answer, and its getMp3 value builds the
     * audio path.
     */
    private GeneralEntry currenPhraseEntry;
    /**
     * Distractor entries; their translations fill the three remaining slots in the order 2, 3, 4.
     */
    private GeneralEntry ran2Entry;
    private GeneralEntry ran3Entry;
    private GeneralEntry ran4Entry;

    private CircleButton cbPlaySound;
    private TextView tvAnswer1;
    private TextView tvAnswer2;
    private TextView tvAnswer3;
    private TextView tvAnswer4;
    private TextView tvPinyin;
    private TextView tvLanguage;
    /**
     * Set once the correct choice has been picked, so more taps on it neither score again nor
     * schedule another nextQuestion. Nothing in this class sets it back to false.
     */
    boolean isCorrect = false;

    public TestListeningNativeFragment() {
    }

    /**
     * Packs the four entries into the arguments bundle so they survive fragment recreation. The
     * keys must match those read in onCreate and written in onSaveInstanceState. The host must be
     * a TestActivity, because next and initNewQuestion cast getActivity() to it.
     */
    public static TestListeningNativeFragment newInstance(GeneralEntry currenPhraseEntry, GeneralEntry ran2Entry,
                                                          GeneralEntry ran3Entry, GeneralEntry ran4Entry) {
        TestListeningNativeFragment fragment = new TestListeningNativeFragment();

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        args.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        args.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        args.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);

        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //-- GET ON ARGUMENT INFO.
        Bundle bundle = getArguments();
        if (bundle != null) {
            currenPhraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }


        //-- GET STATE INFO.
        if (savedInstanceState != null) {
            // When saved state is present, it overwrites the argument values, so restored entries
            // take precedence over the ones given to newInstance.
            currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
            ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
            ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
            ran4Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys as the arguments, so onCreate reads either source the same way.
        outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
        outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
        outState.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_test_listening_native, container, false);

        cbPlaySound = fragment.findViewById(R.id.ic_speak);
        tvAnswer1 =fragment.findViewById(R.id.tv_answer1);
        tvAnswer2 =fragment.findViewById(R.id.tv_answer2);
        tvAnswer3 =fragment.findViewById(R.id.tv_answer3);
        tvAnswer4 =fragment.findViewById(R.id.tv_answer4);
        tvPinyin = fragment.findViewById(R.id.tvyinpin);
        tvLanguage = fragment.findViewById(R.id.tvLanguage);

        // The speaker button replays the current phrase from the mp3 folder with an .m4a
        // extension; for example, a getMp3 value of "a1" plays "mp3/a1.m4a".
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

        // Fills the answer slots here because initQuestion needs every view above to be bound
        // already.
        initQuestion();
        return fragment;
    }

    public void initQuestion() {
        // Returns without touching any view when the fragment is not attached to an activity.
        if(!isAdded()) return;

        // Clears the revealed text and restores the default card background on all four slots,
        // undoing what initNewQuestion shows after a correct pick.
        tvPinyin.setText("");
        tvLanguage.setText("");
        tvAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        tvAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
        // Plays the phrase audio half a second after setup rather than immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                playSound("mp3/" + currenPhraseEntry.getMp3() + ".m4a");
            }
        },500);
        // Chooses the slot for the correct translation; the switch handles the values 0 to 3. The
        // distractors keep their ran2, ran3, ran4 order in the other slots. For example, 2 gives
        // slot 1 ran2, slot 2 ran3, slot 3 the phrase and slot 4 ran4.
        int rightAnswer = UtilRandom.random(0,3);
        switch (rightAnswer) {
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
        if(!isAdded()) return;

        // Sends the tapped view's own text to next, which compares it with the phrase's
        // translation.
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
     * Scores one tap and returns whether it was right. A wrong text reports an incorrect score but
     * leaves the question open, so every further wrong tap is scored too. A correct text scores,
     * plays the success sound and reveals the answer only the first time, because of isCorrect.
     */
    private boolean next(String myAnswer){
        if(!isAdded()) return false;

        // A null answer counts as incorrect but, unlike a wrong text, also reveals the answer and
        // moves on.
        if(myAnswer == null) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);

            initNewQuestion();
            return false;
        }
        else if (!myAnswer.equals(currenPhraseEntry.getTranslate())) {
            playincorrect();
            ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
            return false;
        }
        else{
            if(!isCorrect){
                ((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
                playCorrect();
                initNewQuestion();
            }
            isCorrect = true;
            return true;
        }
    }

    /**
     * Shows the phrase's pinyin and getKorean text and gives the correct-answer background to the
     * slot holding the translation. Slots 1 to 3 are compared by text and slot 4 is the fallback.
     * If a distractor shares the correct translation, the earliest matching slot is the one
     * marked.
     */
    private void initNewQuestion(){
        tvPinyin.setText(currenPhraseEntry.getPinyin());
        tvLanguage.setText(currenPhraseEntry.getKorean());
        if(tvAnswer1.getText().equals(currenPhraseEntry.getTranslate())){
            tvAnswer1.setBackgroundResource(R.drawable.background_answer_correct);
        } else if(tvAnswer2.getText().equals(currenPhraseEntry.getTranslate())){
            tvAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
        } else if(tvAnswer3.getText().equals(currenPhraseEntry.getTranslate())){
            tvAnswer3.setBackgroundResource(R.drawable.background_answer_correct);
        }else {
            tvAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
        }
        // After 2000 ms, asks TestActivity for the next question. The isAdded check skips this if
        // the fragment was detached during the wait, when getActivity() could be null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isAdded()) return;

                ((TestActivity) getActivity()).nextQuestion();
            }
        }, 2 * 1000);
    }
}
