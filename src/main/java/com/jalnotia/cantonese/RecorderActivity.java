/*
 * Shows phrases one at a time in a fragment on this screen, taking them from a list passed in the
 * intent or from a server request for a category. onCreate reads the list, start position and
 * category id. With a category it starts a background request whose result reaches the handler,
 * which hands the list to BookMarkDB and then shows the first phrase; without one it shows the
 * intent list at once. The arrow buttons move through the same shared data and indexCurrent and
 * swap in a new fragment with a slide animation. One MediaPlayer is reused for asset audio and
 * released in onDestroy.
 */
package com.jalnotia.cantonese;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.controller.ServerDataController;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.cantonese.fragment.RecorderFragment;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class RecorderActivity extends BaseActivity  {
    /**
     * Reused across calls to playSoundFromAsset; it is null before the first play and after a
     * failed one.
     */
    private MediaPlayer mp;
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    /**
     * Position in data of the phrase on screen; sequential navigation wraps it to stay within
     * 0..size-1.
     */
    int indexCurrent = 0;
    /**
     * A value of -1 means the list comes from the intent and navigation steps in order; any other
     * value means the list is loaded from the server and navigation jumps randomly.
     */
    int categoryId = -1;
    RecorderFragment curentFragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorder);
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY",0);
        categoryId = getIntent().getIntExtra("CATEGORY_ID",-1);
        findViewById(R.id.img_close).setOnClickListener(v -> finish());
        findViewById(R.id.img_hand_right).setOnClickListener(v -> nextQuestion());
        findViewById(R.id.img_hand_left).setOnClickListener(v -> previousQuestion());
        initAds(true,true,true);
        // In category mode the fade-in and first fragment wait until the handler receives the
        // server data.
        if(categoryId!=-1)
            getData();
        else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }
    }
    private void initSpeakPhrase() {
        if (data == null || data.size() == 0)
            return;

        // In category mode the starting index is replaced by a random one other than the intent
        // position.
        if(categoryId!=-1){
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent,0,data.size() - 1);
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment);
    }

    // Receives the phrase list loaded for the category from the server
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            WebserviceMess mess = (WebserviceMess) msg.obj;
            // A null message leaves data untouched, so no phrase is shown.
            if(mess==null)
                return false;

            data = (ArrayList<GeneralEntry>) mess.getData();
            BookMarkDB bookMarkDB = new BookMarkDB(RecorderActivity.this);
            bookMarkDB.setBookmark(data);
            UtilFunction.fadein(RecorderActivity.this,R.id.main_fragment,500);
            initSpeakPhrase();
            return false;
        }
    });
    private void getData() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        mess.setData(categoryId);
        // The controller is given this handler, which is how the loaded list comes back to the
        // activity; THREAD_POOL_EXECUTOR lets the task run in parallel instead of queuing on
        // AsyncTask's default serial executor.
        ServerDataController controller = new ServerDataController(RecorderActivity.this,handler,mess);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
    /**
     * Used for the first phrase, with a fade; replacing by container id discards whatever fragment
     * was there before.
     */
    protected void changeFragment(Fragment targetFragment) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(
                        com.mivavo.library.R.animator.fade_in,
                        com.mivavo.library.R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .commit();
    }
    private void changeFragment(Fragment targetFragment,boolean isNext) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // isNext picks one animator pair for forward moves and the mirrored pair for backward
        // moves.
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

        if(categoryId!=-1){
            // Category mode has no order, so the next and previous buttons both pick a random
            // position.
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent,0,data.size() - 1);
        }else {
            indexCurrent++;
            // Wraps to the start, e.g. with 5 entries index 4 becomes 5 and then 0.
            if (indexCurrent >= data.size()) {
                indexCurrent = 0;
            }
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment,true);
    }
    private void previousQuestion() {
        if (data == null || data.size() == 0)
            return;

        if(categoryId!=-1){
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent,0,data.size() - 1);
        }else {
            indexCurrent--;
            // Wraps to the end, e.g. with 5 entries index 0 becomes -1 and then 4.
            if (indexCurrent < 0) {
                indexCurrent = data.size() - 1;
            }
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }
    private String getNameSpeech(){
        // Removes ? ' . , ! and surrounding spaces from the phrase text, e.g. " Hello, world! "
        // becomes "Hello world".
        String name = phraseCurrentEntry.getKorean().trim().replace("?","")
                .replace("'","").trim()
                .replace(".","").trim().trim()
                .replace(",","").trim().trim()
                .replace("!","").trim();
        return name;
    }
    public boolean playSoundFromAsset(String uriFileMp3) {
        // reset returns an existing player to its idle state so it accepts a new data source.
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
            AssetFileDescriptor descriptor = getAssets()
                    .openFd(uriFileMp3);

            // The offset and length select this asset's bytes within the file behind the
            // descriptor; the descriptor can be closed once the data source is set.
            mp.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();

            // prepare blocks until the audio is ready, so true is returned only after playback has
            // started.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;

        } catch (Exception e) {
            // After any failure the player is released and the next call starts with a new one.
            mp.release();
            mp = null;
            return false;
        }
    }
    @Override
    protected void onDestroy() {
        // Frees the player's native resources when the screen closes.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }

}
