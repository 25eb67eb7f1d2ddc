/*
 * Lists bookmarked phrases. onCreateView inflates the views, retitles the toolbar and calls
 * getListFav. That method reads BookMarkDB on a new thread, stores the result in lsttopic and
 * signals handler. The handler then binds lsttopic to the list or shows the empty panel, and
 * onDestroyView releases the adapter's player.
 */
package com.jalnotia.learningspanish.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalnotia.learningcantonese.R;
import com.jalnotia.learningspanish.adapter.PhraseAdapter;
import com.jalnotia.learningspanish.database.BookMarkDB;
import com.jalnotia.learningspanish.entry.TopicEntry;

import mivavo.lib.common.AdsUtil;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment {
    private View fragment;
    LinearLayout ln_empty;
    ListView list;
    ArrayList<TopicEntry> lsttopic;
    PhraseAdapter adapter;
    TopicEntry entry = new TopicEntry();
    Toolbar toolbar;
    /**
     * When true and an adapter already exists, the handler refreshes that adapter in place instead
     * of building a new one, then clears the flag.
     */
    boolean isResume = false;
    Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message ms) {
            // The load can finish after the fragment is detached; nothing is bound then.
            if (getActivity() == null || !isAdded()) {
                return false;
            }
            // A null or empty result shows ln_empty; the existing adapter is only refreshed in
            // that case when isResume is set.
            if (lsttopic != null && lsttopic.size() != 0) {
                ln_empty.setVisibility(View.GONE);
                if (isResume && adapter != null) {
                    adapter.setData(lsttopic);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                } else {
                    // Without isResume or an existing adapter, a new adapter replaces whatever the
                    // list held.
                    adapter = new PhraseAdapter(getActivity(),
                            R.layout.item_phrase, lsttopic);

                    list.setAdapter(adapter);
                }

            } else {
                ln_empty.setVisibility(View.VISIBLE);
                if (isResume && adapter != null) {
                    adapter.setData(lsttopic);
                    adapter.notifyDataSetChanged();
                    isResume = false;
                }
            }
            return false;
        }
    }

    );

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        fragment = inflater.inflate(R.layout.fragment_fav, container, false);
        ln_empty = (LinearLayout) fragment.findViewById(R.id.ln_empty);
        list = (ListView) fragment.findViewById(R.id.list_fav);


        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.favorite));
        getListFav();

        ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
        AdsUtil.addAdMod(getActivity(), ad);
        return fragment;
    }


    private void getListFav() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs off the main thread; lsttopic is written here and read by the handler only
                // after the message below is sent.
                BookMarkDB db = new BookMarkDB(getActivity());
                lsttopic = db.getAllRemindEntry();

                // The message carries no payload; the handler reads lsttopic directly.
                handler.sendEmptyMessage(0);

            }
        }).start();
    }

    @Override
    public void onDestroyView() {
        if (adapter != null) {
            // Lets the adapter free its audio player when the views are torn down.
            adapter.releasePlayer();
        }
        super.onDestroyView();
    }
}
