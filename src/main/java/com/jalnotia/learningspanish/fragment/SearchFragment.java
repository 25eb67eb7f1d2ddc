/*
 * Searchable list of phrases with audio playback. onCreateView wires the list, a clear button and
 * a search box, then getdata starts a ServerDataController task with message id 4 whose reply
 * reaches handler. The handler passes the phrases to BookMarkDB.setRemind, builds a PhraseAdapter
 * and filters it by the current text. Each later keystroke filters that adapter again. Tapping a
 * row plays the matching asset through the shared MediaPlayer mp, which onDestroyView releases
 * along with the adapter's player.
 */
package com.jalnotia.learningspanish.fragment;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.adapter.PhraseAdapter;
import com.jalnotia.learningspanish.controller.ServerDataController;
import com.jalnotia.learningspanish.database.BookMarkDB;
import com.jalnotia.learningspanish.entry.TopicEntry;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class SearchFragment extends Fragment {
    /**
     * Created lazily by playSoundFromAsset and reused across taps; it is null again after
     * onDestroyView.
     */
    MediaPlayer mp;
    private View fragment;
    EditText etsearch;
    ListView list;
    Toolbar toolbar;
    ArrayList<TopicEntry> lstphrase;
    PhraseAdapter adapter;
    TopicEntry entry = new TopicEntry();
    ImageView img_delete;
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {

            WebserviceMess ws = (WebserviceMess) ms.obj;
            // The reply can arrive after the fragment is detached; nothing is bound then.
            if (getActivity() == null || !isAdded()) {
                return false;
            }
            if (ws != null) {
                // Each reply replaces lstphrase and the adapter. Filter text typed before the
                // reply arrives is applied to the new adapter.
                lstphrase = (ArrayList<TopicEntry>) ws.getData();


                BookMarkDB db = new BookMarkDB(getActivity());
                // The phrase list is handed to setRemind before it is bound to the list.
                db.setRemind(lstphrase);
                adapter = new PhraseAdapter(getActivity(), R.layout.item_phrase, lstphrase);
                list.setAdapter(adapter);
                adapter.getFilter().filter(etsearch.getText().toString());
            }


            return false;
        }

    }

    );

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_search, container, false);
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.menu_search));
        list = (ListView) fragment.findViewById(R.id.listphrase);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The entry is read through the adapter rather than lstphrase; an entry whose mp3
                // value is "hello" plays the asset "mp3/hello.m4a".
                String url = "mp3/" + adapter.getEntries().get(position).getMp3() + ".m4a";
                playSoundFromAsset(url);
            }
        });
        img_delete = (ImageView) fragment.findViewById(R.id.img_delete);
        img_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged, which resets the filter and hides this
                // button.
                etsearch.setText("");
            }
        });
        etsearch = (EditText) fragment.findViewById(R.id.etsearch);
        etsearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // data may not be loaded yet
                if (SearchFragment.this.adapter != null) {
                    SearchFragment.this.adapter.getFilter().filter(s.toString());        //update adapter and text of view under adapter according EditText text value
                }
                // The clear button is shown only while the box holds text.
                if (!etsearch.getText().toString().equals("")) {
                    img_delete.setVisibility(View.VISIBLE);
                } else {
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
        ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(), ad);
        return fragment;
    }

    private void getdata() {
        WebserviceMess reqMessage = new WebserviceMess();
        // Message id 4 selects the request; the controller replies through handler.
        reqMessage.setMessId(4);
        ServerDataController controller = new ServerDataController(getActivity(), handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Play a sound from the assets folder
     *
     * @param uriFileMp3
     * @return True is playing, false if file not found or file is not an audio
     * file.
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {

        // An existing player is reset to idle so it can take a new data source; otherwise a new
        // one is created.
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
            AssetFileDescriptor descriptor;

            // The asset's offset and length mark where the sound lies inside the descriptor's
            // file, and both are passed to setDataSource.
            descriptor = getActivity().getAssets().openFd(uriFileMp3);
            mp.setDataSource(descriptor.getFileDescriptor(),
                    descriptor.getStartOffset(), descriptor.getLength());
            // The descriptor can be closed once setDataSource has returned, since the player keeps
            // its own reference.
            descriptor.close();

            // prepare blocks until the player is ready, so start can follow directly.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
            return true;
        } catch (Exception e) {
            return false;

        }
    }

    @Override
    public void onDestroyView() {
        if (mp != null) {
            // Nulling mp makes the next playSoundFromAsset build a fresh player instead of
            // touching a released one.
            mp.release();
            mp = null;
        }
        if (adapter != null) {
            adapter.releasePlayer();
        }
        super.onDestroyView();
    }
}
