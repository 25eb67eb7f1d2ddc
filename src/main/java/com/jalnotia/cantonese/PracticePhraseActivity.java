package com.jalnotia.cantonese;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.common.DefMessage;
import com.jalnotia.cantonese.controller.ServerDataController;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.PracticePhraseFragment;
import com.jalnotia.cantonese.voice.BaseVoiceRecognizer;
import com.jalnotia.cantonese.voice.NoPopupVoiceRecognizer;
import com.jalnotia.cantonese.voice.Speaker;
import com.jalnotia.cantonese.voice.VoiceRecognitionListener;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;

/**
 * Speaking practice: one phrase at a time, walked in order with wrap-around. The speaker button
 * grades the spoken phrase with TestActivity's star thresholds and stores the star on the
 * phrase's bookmark row, where ListPharseActivity reads it for the category's star.
 */
public class PracticePhraseActivity extends BaseActivity {
    private final int SPEECH_RECOGNITION_CODE = 1111;
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    int indexCurrent = 0;
    PracticePhraseFragment curentFragment;
    Speaker speaker;
    NoPopupVoiceRecognizer voice;
    double levelsoundBefore = -2.5;
    int countSpeech = 0;
    boolean isSuccessVoice = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_practice_phrase);
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra(DefMessage.EXTRA_PHRASE_LIST_DATA);
        indexCurrent = getIntent().getIntExtra(DefMessage.EXTRA_POSITION_PHRASE_ENTRY, 0);
        boolean isSearch = getIntent().getBooleanExtra(DefMessage.EXTRA_PHRASE_IS_SEARCH, false);
        speaker = new Speaker(this, findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xfff44336);
        findViewById(R.id.img_close).setOnClickListener(v -> finish());
        findViewById(R.id.img_hand_right).setOnClickListener(v -> nextQuestion());
        findViewById(R.id.img_hand_left).setOnClickListener(v -> previousQuestion());
        findViewById(R.id.fr_speaker).setOnClickListener(v -> {
            // As in TestActivity: without RECORD_AUDIO the tap only requests it.
            if (ActivityCompat.checkSelfPermission(PracticePhraseActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(PracticePhraseActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
            } else {
                if (!UtilFunction.isOnline(PracticePhraseActivity.this)) {
                    UtilToast.showMessage(com.mivavo.library.R.string.no_internet_connect, PracticePhraseActivity.this);
                    return;
                }
                if (ReferenceControl.isSpeakerError(PracticePhraseActivity.this)) {
                    startSpeakerGoogle();
                    return;
                }
                // A second tap while listening cancels the attempt.
                if (speaker.isVoicing() && voice != null) {
                    stopVoice();
                } else {
                    speaker.moveUp(500);
                    // Listening starts when the moveUp animation ends.
                    new Handler().postDelayed(() -> {
                        countSpeech = 0;
                        startVoice();
                    }, 500);
                }
            }
        });
        initAds(true, true, true);
        // From search only the flag comes: all phrases are loaded here, and the position indexes
        // them.
        if (isSearch)
            getData();
        else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
    }

    private void initSpeakPhrase() {
        // With no phrase the container stays blank and the speaker hidden.
        if (data == null || data.size() == 0)
            return;

        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment);
        speaker.show();
    }

    // Receives all phrases (search mode)
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess mess = (WebserviceMess) msg.obj;
            if (mess == null)
                return false;

            data = (ArrayList<GeneralEntry>) mess.getData();
            // Stars and remind flags are applied before the first phrase is shown.
            new BookMarkDB(PracticePhraseActivity.this).setBookmark(data);
            UtilFunction.fadein(PracticePhraseActivity.this, R.id.main_fragment, 500);
            initSpeakPhrase();
            return false;
        }
    });

    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController controller = new ServerDataController(PracticePhraseActivity.this, handler, mess);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    protected void changeFragment(Fragment targetFragment) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        com.mivavo.library.R.animator.fade_in,
                        com.mivavo.library.R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .commit();
    }

    /**
     * isNext picks the slide direction, so forward and back animate opposite ways.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        if (isNext) {
            ft.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,
                    R.animator.slide_fragment_horizontal_left_out);
        } else {
            ft.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in,
                    R.animator.slide_fragment_horizontal_right_out);
        }

        ft.replace(R.id.main_fragment, targetFragment, "fragment");
        ft.commit();
    }

    private void nextQuestion() {
        if (data == null || data.size() == 0)
            return;

        stopVoice();
        indexCurrent++;
        if (indexCurrent >= data.size()) {
            indexCurrent = 0;
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    private void previousQuestion() {
        if (data == null || data.size() == 0)
            return;

        stopVoice();
        indexCurrent--;
        if (indexCurrent < 0) {
            indexCurrent = data.size() - 1;
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }

    /** Cancels listening and brings the speaker back to rest. */
    private void stopVoice() {
        speaker.stop();
        speaker.moveDown(600);
        if (voice != null)
            voice.stop();
        countSpeech = 0;
    }

    /**
     * TestActivity's star thresholds, strict: above 0.92 gives 5, above 0.8 gives 4, above 0.6
     * gives 3, above 0.4 gives 2, else 1.
     */
    static int getStar(double result) {
        int star = 1;
        if (result > 0.92)
            star = 5;
        else if (result > 0.8)
            star = 4;
        else if (result > 0.6)
            star = 3;
        else if (result > 0.4)
            star = 2;
        return star;
    }

    /** Stores the star on the phrase's bookmark row and shows it. */
    private void saveStar(int star) {
        phraseCurrentEntry.setStar(star);
        BookMarkDB bmdb = new BookMarkDB(this);
        bmdb.addBookmarkEntry(phraseCurrentEntry);
        curentFragment.updateStar(star);
    }

    public void startVoice() {
        // The listener is TestActivity's, except that a result keeps this phrase on screen.
        if (voice == null) {
            voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
                @Override
                public void onStartOfSpeech() {
                    speaker.setVoicing(true);
                    levelsoundBefore = -2.5;
                    speaker.update(levelsoundBefore);
                    // Watchdog: no sound level within 5 s sets the speaker error flag, so later
                    // taps use the system recognizer.
                    if (!isSuccessVoice) {
                        new Handler().postDelayed(() -> {
                            if (!isSuccessVoice) {
                                Toast.makeText(PracticePhraseActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                                speaker.stop();
                                speaker.moveDown(600);
                                voice.stop();
                                ReferenceControl.setSpeakerError(PracticePhraseActivity.this, true);
                            }
                        }, 5000);
                    }
                }

                @Override
                public void onReadyForSpeech() {
                    Toast toast = Toast.makeText(PracticePhraseActivity.this, getString(com.mivavo.library.R.string.start_speaking) + ": " + phraseCurrentEntry.getKorean(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

                @Override
                public void onSpeeching(double rmsdB) {
                    isSuccessVoice = true;
                    double level;
                    if (rmsdB > levelsoundBefore) {
                        level = levelsoundBefore + 0.9;
                    } else {
                        level = levelsoundBefore - 0.4;
                    }
                    speaker.update(level);
                    levelsoundBefore = level;
                }

                @Override
                public void onResultOfSpeech(double resultSpeech, String strResult) {
                    speaker.stop();
                    speaker.moveDown(600);
                    voice.stop();
                    countSpeech = 0;
                    saveStar(getStar(resultSpeech));
                }

                @Override
                public void onErrorOfSpeech(String strError) {
                    // Four retries; the fifth error gives up.
                    if (countSpeech > 3) {
                        if (speaker.isVoicing()) {
                            Toast.makeText(PracticePhraseActivity.this, strError + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                            stopVoice();
                        }
                        return;
                    }
                    voice.listen(getNameSpeech());
                    countSpeech = countSpeech + 1;
                }
            });
        }
        voice.listen(getNameSpeech());
    }

    /**
     * Strips ? ' . , ! and surrounding spaces, as TestActivity does.
     */
    private String getNameSpeech() {
        return phraseCurrentEntry.getKorean().trim().replace("?", "").replace("'", "").trim().replace(".", "").trim().replace(",", "").trim().replace("!", "").trim();
    }

    /**
     * The system recognizer, used once the speaker error flag is set; the result comes back to
     * onActivityResult.
     */
    private void startSpeakerGoogle() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                "free_form");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak now:\n" + phraseCurrentEntry.getKorean().trim());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh");
        intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 5);
        intent.putExtra(
                RecognizerIntent.EXTRA_SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS,
                20000);
        try {
            startActivityForResult(intent, SPEECH_RECOGNITION_CODE);
        } catch (ActivityNotFoundException e) {
            UtilFunction.showEnableGoogle(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPEECH_RECOGNITION_CODE) {
            if (resultCode == RESULT_OK && null != data) {
                ArrayList<String> results = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The best candidate counts.
                double result = -1;
                for (int i = 0; i < results.size(); i++) {
                    double similarity =
                            BaseVoiceRecognizer.similarity(getNameSpeech(), results.get(i));
                    if (similarity > result)
                        result = similarity;
                }
                saveStar(getStar(result));
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (voice != null) {
            voice.stop();
        }
        super.onDestroy();
    }

}
