/*
 * Runs a quiz over a list of phrase entries taken from the intent, and refetches that list for the
 * category when the category id is not -1. initSpeakPhrase and nextQuestion draw a current phrase
 * plus three other indices, and initCurrentFragment builds a question fragment of a randomly drawn
 * type. updateScore adds points to the category entry and saves it. When the score has dropped
 * since the last question, nextQuestion flags the phrase for review and slides in a new question.
 * For speaking questions the speaker button starts NoPopupVoiceRecognizer, which rates the match
 * as 1 to 5 stars, or, once a speaker error is stored through ReferenceControl, the platform
 * recognizer, whose candidates are rated the same way in onActivityResult.
 */
package com.jalnotia.cantonese;

import android.Manifest;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.controller.ServerDataController;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.test.BaseFragment;
import com.jalnotia.cantonese.fragment.test.TestCompleteWordFragment;
import com.jalnotia.cantonese.fragment.test.TestKoreanNativeFragment;
import com.jalnotia.cantonese.fragment.test.TestKoreanPronounceFragment;
import com.jalnotia.cantonese.fragment.test.TestListeningKoreanFragment;
import com.jalnotia.cantonese.fragment.test.TestListeningNativeFragment;
import com.jalnotia.cantonese.fragment.test.TestListeningPronounceFragment;
import com.jalnotia.cantonese.fragment.test.TestNativeKoreanFragment;
import com.jalnotia.cantonese.fragment.test.TestSpeakingFragment;
import com.jalnotia.cantonese.interfaceobject.OnClickPhrase;
import com.jalnotia.cantonese.voice.BaseVoiceRecognizer;
import com.jalnotia.cantonese.voice.NoPopupVoiceRecognizer;
import com.jalnotia.cantonese.voice.Speaker;
import com.jalnotia.cantonese.voice.VoiceRecognitionListener;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestActivity extends BaseActivity implements OnClickPhrase {

    /**
     * Created in the constructor with no explicit looper, so it uses the main thread's looper. The
     * Timer in the speaker click posts to it, which makes startVoice run on the UI thread and not
     * on the timer thread.
     */
    final Handler handlerStartVoice;
    GeneralEntry categoryEntry;
    Speaker speaker;
    NoPopupVoiceRecognizer voice;
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    BaseFragment curentFragment;
    ProgressBar numberBar;
    /**
     * Position of the current phrase in data. It starts at the intent's position and is then
     * replaced on each question by UtilRandom.getRandomIndex, which gets the previous value as its
     * first argument.
     */
    int indexCurrent = 0;
    TextView tvScore;
    /**
     * Category score when the current question began. nextQuestion compares the score against it:
     * scoreOld 30 and a score of 27 now means points were lost on this question.
     */
    int scoreOld;
    /**
     * Indices of the three other entries that multiple-choice fragments receive. They are drawn
     * again for each question.
     */
    int ran2 = 1, ran3 = 2, ran4 = 3;
    private final int SPEECH_RECOGNITION_CODE = 1111;
    /**
     * Result of getData. It replaces the intent's list with the fetched one, applies bookmark
     * state, fades the question area in and starts the first question. A null result object leaves
     * the intent's list in place and shows no question.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess mess = (WebserviceMess) msg.obj;
            if (mess == null) {
                return false;
            }
            TestActivity.this.data = (ArrayList<GeneralEntry>) mess.getData();
            BookMarkDB bmdb = new BookMarkDB(TestActivity.this);
            bmdb.setBookmark(TestActivity.this.data);
            UtilFunction.fadein(TestActivity.this, R.id.main_fragment, 500);
            initSpeakPhrase();
            return false;
        }
    });
    /**
     * Level shown by the speaker animation. It resets to -2.5 at each start of speech and moves in
     * fixed steps in onSpeeching.
     */
    double levelsoundBefore = -2.5;
    /**
     * Number of retries after recognizer errors. It is reset when listening starts from the
     * handler, when the user cancels, and after a result.
     */
    int countSpeech = 0;
    /**
     * Set by the first level reading in onSpeeching and not cleared anywhere in this class, so the
     * five-second check in onStartOfSpeech only acts before any reading has arrived.
     */
    boolean isSuccessVoice = false;

    public TestActivity() {
        handlerStartVoice = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                countSpeech = 0;
                startVoice();
                return false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");
        numberBar = (ProgressBar) findViewById(R.id.numberbar);
        tvScore = (TextView) findViewById(R.id.tv_score);
        // The starting score is also recorded as scoreOld, so the first nextQuestion only flags
        // the phrase if points were lost on the first question.
        scoreOld = categoryEntry.getScore();
        numberBar.setProgress(categoryEntry.getPercent());
        tvScore.setText(categoryEntry.getScore() + "");
        speaker = new Speaker(this,findViewById(R.id.fr_speaker));
        speaker.setColorDefault( 0xfff44336);
        findViewById(R.id.img_close).setOnClickListener(v -> finish());
        findViewById(R.id.fr_speaker).setOnClickListener(v -> {
            // Without RECORD_AUDIO the tap only requests the permission, and listening can start
            // on a later tap once it is granted.
            if (ActivityCompat.checkSelfPermission(TestActivity.this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(TestActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 10);
            } else {
                // Listening is refused with a toast while the device is offline.
                if (!UtilFunction.isOnline(TestActivity.this)) {
                    UtilToast.showMessage(com.mivavo.library.R.string.no_internet_connect, TestActivity.this);
                    return;
                }
                // While the stored speaker error flag is set, taps go to the platform recognizer
                // instead of NoPopupVoiceRecognizer.
                if (ReferenceControl.isSpeakerError(TestActivity.this))
                {
                    startSpeakerGoogle();
                    return;
                }
                // Works as a toggle. A tap while listening cancels the recording and lowers the
                // speaker. Otherwise the speaker rises over 500 ms and listening starts after a
                // 500 ms delay.
                if (speaker.isVoicing() && voice!=null) {
                    speaker.stop();
                    speaker.moveDown(600);
                    voice.stop();
                    countSpeech = 0;
                }
                else
                {
                    speaker.moveUp(500);
                    // The Timer runs on its own thread, so it only posts to handlerStartVoice and
                    // does not call startVoice directly.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handlerStartVoice.sendEmptyMessage(0);
                            // Its one task done, the timer's thread ends.
                            timer.cancel();
                        }
                    }, 500);
                }
            }
        });
        initAds(true, true, true);
        // An id of -1 means the intent's list is used as is. Any other id refetches the list by
        // category with MESS_ID_GET_LIST_TOPIC, and the result replaces it.
        if (categoryEntry.getId() != -1) {
            getData();
        } else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
    }

    /**
     * Shows the first question without animation. A null or empty list shows nothing. Each later
     * draw receives the indices already chosen before the range 0..size-1; for example, ran4 gets
     * indexCurrent, ran2 and ran3.
     */
    public void initSpeakPhrase() {
        if (data == null || data.size() == 0) {
            return;
        }
        indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);

        ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3, 0, data.size() - 1);

        phraseCurrentEntry = data.get(indexCurrent);

        initCurrentFragment();
        changeFragment(curentFragment);
    }

    /**
     * Score changes are judged per question. If the category score is now below scoreOld, for
     * example 27 against 30, the current phrase gets setRemind(true) and is written with
     * addBookmarkEntry before scoreOld takes the new value. It then draws the next phrase and
     * indices the same way as initSpeakPhrase, and slides the question in.
     */
    public void nextQuestion() {
        if (data == null || data.size() == 0) {
            return;
        }
        if (scoreOld > categoryEntry.getScore()) {
            phraseCurrentEntry.setRemind(true);
            BookMarkDB bmdb = new BookMarkDB(TestActivity.this);
            bmdb.addBookmarkEntry(phraseCurrentEntry);
        }
        scoreOld = categoryEntry.getScore();

        indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);

        ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        ran4 = UtilRandom.getRandomIndex(indexCurrent, ran2, ran3, 0, data.size() - 1);

        phraseCurrentEntry = data.get(indexCurrent);

        initCurrentFragment();
        changeFragment(curentFragment, true);

    }

    /**
     * Draws a type with UtilRandom.random(0, Def.MAX_TYPE) and builds the matching fragment.
     * Multiple-choice types get the current phrase plus the entries at ran2, ran3 and ran4. Three
     * distinct type values all lead to TestCompleteWordFragment. A value that matches no case
     * gives a speaking question and shows the speaker button.
     */
    private void initCurrentFragment() {
        switch (UtilRandom.random(0, Def.MAX_TYPE)) {
            case Def.TYPE_TEST_LISTENING_CHOOSE_KOREAN:
                curentFragment = TestListeningKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_LISTENING_CHOOSE_NATIVE:
                curentFragment = TestListeningNativeFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_LISTENING_CHOOSE_PRONOUNCE:
                curentFragment = TestListeningPronounceFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_KOREAN_CHOOSE_NATIVE:
                curentFragment = TestKoreanNativeFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_KOREAN_CHOOSE_PRONOUNCE:
                curentFragment = TestKoreanPronounceFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_NATIVE_CHOOSE_KOREAN:
                curentFragment = TestNativeKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_WORD_COMPLETE:
                curentFragment = TestCompleteWordFragment.newInstance(phraseCurrentEntry);
                break;
            case Def.TYPE_TEST_WORD_COMPLETE_2:
                curentFragment = TestCompleteWordFragment.newInstance(phraseCurrentEntry);
                break;
            case Def.TYPE_TEST_WORD_COMPLETE_3:
                curentFragment = TestCompleteWordFragment.newInstance(phraseCurrentEntry);
                break;
            default:
                curentFragment = TestSpeakingFragment.newInstance(phraseCurrentEntry);
                speaker.show();
                break;
        }
    }

    /**
     * Sends the category id as the message data with MESS_ID_GET_LIST_TOPIC. The task runs on the
     * thread pool and delivers its result to handler.
     */
    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        mess.setData(categoryEntry.getId());
        ServerDataController serverDataController = new ServerDataController(
                TestActivity.this, handler, mess);
        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Makes this activity the fragment's OnClickPhrase listener before showing it. The fragment
     * replaces the content of main_fragment under the tag "fragment", with no animation.
     */
    protected void changeFragment(BaseFragment targetFragment) {
        targetFragment.setOnClickPhrase(this);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        ft.replace(R.id.main_fragment, targetFragment, "fragment");

        // The next question may come after the state was saved; it is shown all the same. If the
        // commit throws, for example once the activity is destroyed, the exception is swallowed.
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Same replacement with a slide: isNext true slides the new question in from the right and the
     * old one out to the left, and false does the reverse. In this class nextQuestion is its only
     * caller and passes true. Commit failures are swallowed as in the other overload.
     */
    private void changeFragment(BaseFragment targetFragment, boolean isNext) {
        targetFragment.setOnClickPhrase(this);
        FragmentManager manager = getFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();
        if (isNext) {
            ft.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        } else {
            ft.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        }
        ft.replace(R.id.main_fragment, targetFragment, "fragment");

        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * The toast prefixes a plus sign only when points are positive: 12 shows "+12 " followed by
     * the score string, while 0 or -3 show the bare number. The points are added to the category
     * entry, the text and progress bar are refreshed, and the category is written on a separate
     * thread so the database write stays off the UI thread.
     */
    public void updateScore(int score) {
        String title_score = score + " " + getString(R.string.score);
        if (score > 0)
            title_score = "+" + score + " " + getString(R.string.score);
        Toast toast = Toast.makeText(this, title_score, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP, 0, 10);
        toast.show();

        categoryEntry.setScore(categoryEntry.getScore() + score);
        tvScore.setText("" + categoryEntry.getScore());
        numberBar.setProgress(categoryEntry.getPercent());
        Animation anim = AnimationUtils.loadAnimation(this, com.mivavo.library.R.animator.scale_textview);
        tvScore.startAnimation(anim);
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookMarkDB bmdb = new BookMarkDB(TestActivity.this);
                bmdb.addCategoryBookmark(categoryEntry, 0);
            }
        }).start();
    }

    /**
     * The recognizer is created on the first call and reused afterwards. Each call listens for the
     * cleaned text from getNameSpeech. The listener drives the speaker animation, gives up on a
     * silent start, retries errors and turns a result into stars.
     */
    public void startVoice() {
        if (voice == null) {
            voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
                @Override
                public void onStartOfSpeech() {
                    speaker.setVoicing(true);
                    levelsoundBefore = -2.5;
                    speaker.update(levelsoundBefore);
                    // If no level reading has arrived five seconds after speech starts, listening
                    // stops and the speaker error flag is stored, so later taps use
                    // startSpeakerGoogle.
                    if (!isSuccessVoice) {
                        new Handler().postDelayed(() -> {
                            if (!isSuccessVoice) {
                                Toast.makeText(TestActivity.this, "ERROR. TRY AGAIN", Toast.LENGTH_SHORT).show();
                                speaker.stop();
                                speaker.moveDown(600);
                                voice.stop();
                                ReferenceControl.setSpeakerError(TestActivity.this,true);
                            }
                        }, 5000);
                    }

                }

                @Override
                public void onReadyForSpeech() {
                    Toast toast = Toast.makeText(TestActivity.this, getString(com.mivavo.library.R.string.start_speaking) + ": " + phraseCurrentEntry.getKorean(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                }

                @Override
                public void onSpeeching(double rmsdB) {
                    isSuccessVoice = true;
                    double level ;
                    // The shown level rises by 0.9 when the reading is above it and falls by 0.4
                    // otherwise. From -2.5, a reading of 3 gives -1.6, and a following reading of
                    // -5 gives -2.0.
                    if (rmsdB> levelsoundBefore)
                    {
                        level = levelsoundBefore + 0.9;
                    }
                    else
                    {
                        level = levelsoundBefore -0.4;
                    }
                    speaker.update(level);
                    levelsoundBefore = level;
                }

                @Override
                public void onResultOfSpeech(double resultSpeech, String strResult) {
                    // Turns similarity into stars, worth 3 points each. A similarity of 0.85 gives
                    // 4 stars and 12 points, 0.92 exactly gives only 4 because each threshold is a
                    // strict greater-than, and 0.3 gives 1 star.
                    int star = 1;
                    if (resultSpeech > 0.92)
                        star = 5;
                    else if (resultSpeech > 0.8)
                        star = 4;
                    else if (resultSpeech > 0.6)
                        star = 3;
                    else if (resultSpeech > 0.4)
                        star = 2;
                    phraseCurrentEntry.setStar(star);
                    BookMarkDB bmdb = new BookMarkDB(TestActivity.this);
                    bmdb.addBookmarkEntry(phraseCurrentEntry);
                    speaker.stop();
                    speaker.hideAnimation(900);
                    voice.stop();
                    countSpeech = 0;
                    curentFragment.updateStar(star);

                    updateScore(star * 3);
                    // The next question comes one second later, so the star result stays on screen
                    // for that second.
                    new Handler().postDelayed(() -> nextQuestion(), 1000);

                }

                @Override
                public void onErrorOfSpeech(String strError) {
                    // After an error it listens again until countSpeech passes 3. The first listen
                    // can therefore be followed by four retries, and the fifth error stops
                    // listening, with a message if the speaker is still active.
                    if (countSpeech > 3)
                    {
                        if (speaker.isVoicing()) {
                            Toast.makeText(TestActivity.this, strError + ". TRY AGAIN", Toast.LENGTH_SHORT).show();

                            speaker.stop();
                            speaker.moveDown(600);
                            voice.stop();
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
     * Text used for matching: getKorean with ?, apostrophes, periods, commas and ! removed and
     * outer spaces trimmed. "Hello, world!" becomes "Hello world", and inner spaces are kept.
     */
    private String getNameSpeech() {
        return phraseCurrentEntry.getKorean().trim().replace("?", "").replace("\'", "").trim().replace(".", "").trim().trim().replace(",", "").trim().trim().replace("!", "").trim();
    }

    /**
     * While listening, a skip only cancels the recording and keeps the same question. Otherwise
     * the speaker is hidden at once and the next question follows 200 ms later.
     */
    public void skipQuestion() {
        if (speaker.isVoicing()) {
            Toast.makeText(TestActivity.this, "SKIP, TRY AGAIN", Toast.LENGTH_SHORT).show();
            speaker.stop();
            speaker.moveDown(600);
            voice.stop();
        } else
        {
            speaker.hideAnimation(0);
            new Handler().postDelayed(()-> nextQuestion(),200);
        }

    }

    @Override
    public void playSoundPhrase(int pos) {

    }

    /**
     * Phần khởi động speak by google nếu speak by mivavo bị lỗi
     */

    private void startSpeakerGoogle() {

        // Asks the platform recognizer for up to five free-form zh results, with the phrase text
        // shown as the prompt. If no activity handles the intent, UtilFunction.showEnableGoogle is
        // called instead. The answer comes back in onActivityResult under SPEECH_RECOGNITION_CODE.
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
                // Keeps the best similarity over all candidates, starting from -1 so that any
                // candidate replaces it. Candidates scoring 0.5 and 0.7 give 0.7, which is 3 stars
                // under the same thresholds as onResultOfSpeech.
                ArrayList<String> results = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                double result = -1;
                for (int i = 0; i < results.size(); i++) {
                    double similarity =
                            BaseVoiceRecognizer.similarity(getNameSpeech(), results.get(i));
                    if (similarity > result)
                        result = similarity;

                }

                int star = 1;
                if (result > 0.92)
                    star = 5;
                else if (result > 0.8)
                    star = 4;
                else if (result > 0.6)
                    star = 3;
                else if (result > 0.4)
                    star = 2;

                phraseCurrentEntry.setStar(star);
                BookMarkDB bmdb = new BookMarkDB(this);
                bmdb.addBookmarkEntry(phraseCurrentEntry);
                speaker.hideAnimationForGgSpeak(600);
                curentFragment.updateStar(star);

                updateScore(star * 3);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextQuestion();
                    }
                }, 1000);

            }
        }
    }

    /**
     * If reset throws, a new player takes the place of the old one. It returns true once playback
     * has started.
     */
    protected boolean playSoundFromAsset(final String uriFileMp3) {
        if (mp != null) {
            try {
                mp.reset();
            } catch (Exception e) {
                mp = new MediaPlayer();
            }
        } else {
            mp = new MediaPlayer();
        }

        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
            }
            AssetFileDescriptor afd = getAssets().openFd(uriFileMp3);
            mp.setDataSource(afd.getFileDescriptor(),
                    afd.getStartOffset(), afd.getLength());
            afd.close();
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            // After a failure the player is released and mp is null, so the next call creates a new
            // player. A false return means nothing is playing.
            mp.release();
            mp = null;
        }

        return false;
    }
    /**
     * Player used by playSound. It is reused from call to call, and it is released and set to null
     * in onDestroy.
     */
    private MediaPlayer mp;

    @Override
    public void playSound(String uri) {
        playSoundFromAsset(uri);
    }

    @Override
    protected void onDestroy() {
        if (mp != null) {
            mp.release();
            mp = null;
        }

        super.onDestroy();
    }

}
