/*
 * Fetches every phrase on a background task through ServerDataController, then the handler
 * receives the result on the main thread, applies bookmark state through BookMarkDB and binds the
 * list to a PhraseAdapter set to search mode. Each change in the search box is handed to the
 * adapter's filter, and the clear icon is shown only while the box holds text. Tapping a row plays
 * the m4a asset named by that row's entry through one MediaPlayer. The player is reused from tap
 * to tap and released in onDestroy together with the adapter's player. Until the fetch returns
 * there is no adapter, so typing does no filtering.
 */
package com.jalnotia.cantonese;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnotia.cantonese.adapter.PhraseAdapter;
import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.controller.ServerDataController;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

/**
 * Shows the full phrase list fetched with MESS_ID_GET_ALL_LIST_PHRASE, filters it as the user types, and plays a
 * phrase's clip when its row is tapped.
 */
public class SearchActivity extends BaseActivity {
    ArrayList<GeneralEntry> lstphrase;
    PhraseAdapter adapter;
    EditText etsearch;
    ImageView img_delete;
    ListView list;
    MediaPlayer mp;
    /**
     * Gets the result of getdata. The list fades in even when no result object came, and in that
     * case no adapter is set and the list stays empty. setBookmark runs on the fetched list before
     * the adapter is built, so the rows are bound after it has run.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            UtilFunction.fadeInView(list, 500);
            WebserviceMess obj = (WebserviceMess) ms.obj;
            if (obj == null) {
                return false;
            }
            lstphrase = (ArrayList<GeneralEntry>) obj.getData();
            BookMarkDB bmdb = new BookMarkDB(SearchActivity.this);
            bmdb.setBookmark(lstphrase);

            adapter = new PhraseAdapter(SearchActivity.this, R.layout.item_phrase, lstphrase, null);
            adapter.setSearch(true);
            list.setAdapter(adapter);
            return false;
        }
    });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        list = (ListView) findViewById(R.id.listphrase);
        img_delete = (ImageView) findViewById(R.id.img_delete);
        // The fetch starts before the listeners are attached, so adapter stays null until the
        // handler runs and the listeners below have to allow for that.
        getdata();
        // The position is looked up in adapter.getEntries() rather than in lstphrase. An entry
        // whose getMp3() is "abc" plays the asset mp3/abc.m4a.
        list.setOnItemClickListener((parent, view, position, id) -> playSoundFromAsset("mp3/"
                + adapter.getEntries().get(position).getMp3() + ".m4a"));
        // setText("") fires onTextChanged, which filters with an empty string and hides this icon
        // again.
        img_delete.setOnClickListener(view -> etsearch.setText(""));

        etsearch = (EditText) findViewById(R.id.etsearch);
        etsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the fetch returns is not filtered then. It is only applied on
                // the next change to the box.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }

                if (!etsearch.getText().toString().equals(""))
                    img_delete.setVisibility(View.VISIBLE);
                else {
                    img_delete.setVisibility(View.GONE);
                }

            }
        });
        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initAds(true, false, false);
    }

    private void getdata() {
        WebserviceMess mess = new WebserviceMess();
        mess.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController serverDataController = new ServerDataController(
                SearchActivity.this, handler, mess);
        serverDataController.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reuses one player: reset takes it back to idle so that a new data source can be set. It
     * returns true once playback starts. If opening, preparing or starting throws, it returns
     * false, the player is released and mp is set to null, so the next tap creates a new one.
     */
    protected boolean playSoundFromAsset(final String uriFileMp3) {
        if (mp != null)
            mp.reset();
        else {
            mp = new MediaPlayer();
        }
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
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
            mp.release();
            mp = null;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases both this activity's player and the adapter's player.
        if (mp != null) {
            mp.release();
        }
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
