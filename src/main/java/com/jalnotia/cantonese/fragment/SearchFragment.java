/*
 * Shows a searchable list of phrases that are loaded in the background, and plays a phrase's audio
 * when its row is tapped. onCreateView wires up the views, then getdata starts a
 * ServerDataController task that reports back through handler. handler takes the returned list,
 * passes it to BookMarkDB.setBookmark and installs a PhraseAdapter in search mode. Until that
 * adapter exists, typing only shows or hides the clear icon. One MediaPlayer, mp, is reused across
 * taps, and onDestroy releases it together with the adapter's player.
 */
package com.jalnotia.cantonese.fragment;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalnotia.cantonese.adapter.PhraseAdapter;
import com.jalnotia.cantonese.common.AdsUtil;
import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.controller.ServerDataController;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    private View fragment;
    Toolbar toolbar;
    EditText etsearch;
    GeneralEntry entry = new GeneralEntry();
    ListView list;
    ArrayList<GeneralEntry> lstphrase;
    PhraseAdapter adapter;
    ImageView img_delete;
    MediaPlayer mp;
    /**
     * Built without an explicit Looper, so it delivers on the looper of the thread that constructs
     * the fragment. ServerDataController is given this handler and reports its result here as a
     * WebserviceMess.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            // The list fades in even when the message carries no result, so a failed load shows an
            // empty list rather than a hidden one.
            UtilFunction.fadeInView(list, 500);
            WebserviceMess obj = (WebserviceMess) ms.obj;
            if (obj == null) {
                return false;
            }
            lstphrase = (ArrayList<GeneralEntry>) obj.getData();
            // The list goes through BookMarkDB before the adapter is built, so the rows are
            // created from the list as it stands after that call.
            new BookMarkDB(getActivity()).setBookmark(lstphrase);
            adapter = new PhraseAdapter(getActivity(), R.layout.item_phrase, lstphrase, null);
            adapter.setSearch(true);
            list.setAdapter(adapter);

            return false;
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        fragment = inflater.inflate(R.layout.fragment_search, container, false);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_search));
        list = (ListView) fragment.findViewById(R.id.listphrase);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row is looked up through the adapter's entries rather than lstphrase, so the
                // index is read against the adapter's rows. For example, an entry whose getMp3()
                // returns "abc" plays the asset "mp3/abc.m4a".
                playSoundFromAsset("mp3/" + adapter.getEntries().get(position).getMp3() + ".m4a");
            }
        });
        img_delete = (ImageView) fragment.findViewById(R.id.img_delete);
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which resets the filter and hides this
                // icon.
                etsearch.setText("");
            }
        });
        // The delete listener above already refers to etsearch, which works because it only runs
        // after this assignment.
        etsearch = (EditText) fragment.findViewById(R.id.etsearch);
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    // Filtering is done by the adapter's own Filter, which runs asynchronously.
                    adapter.getFilter().filter(s.toString());
                }
                if(!etsearch.getText().toString().equals("")){
                    img_delete.setVisibility(View.VISIBLE);
                }else{
                    img_delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        getdata();
        AdsUtil.addAdMod(getActivity(), fragment);
        return fragment;
    }
    private void getdata() {
        WebserviceMess obj = new WebserviceMess();
        obj.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController task = new ServerDataController(getActivity(), handler, obj);
        // Running on THREAD_POOL_EXECUTOR lets this load proceed alongside other AsyncTasks
        // instead of waiting behind them on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Reuses one MediaPlayer across taps. On any failure, such as a missing asset, mp is released
     * and dropped and false is returned, and the next call builds a new player.
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {
        if (mp != null) {
            // reset() puts an existing player back into the idle state, which setDataSource
            // requires.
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

            // Open the asset file descriptor
			AssetFileDescriptor afd = getActivity().getAssets().openFd(
					uriFileMp3);

            // The offset and length are passed because an asset descriptor points into a region of
            // a larger file rather than at a file of its own.
            mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();

            // prepare() is synchronous, so the decoder is set up on the calling thread before
            // start().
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
    public void onDestroy() {
        // Releasing here and setting mp to null ensures that a later call to playSoundFromAsset
        // would build a new player.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroy();
    }
}
