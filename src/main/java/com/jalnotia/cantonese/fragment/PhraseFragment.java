/*
 * Shows the phrase categories as a list and a grid fed by one adapter, and mixes ads into them.
 * onCreateView titles the shared toolbar, and getData runs a ServerDataController task on the
 * thread pool. That task's handler receives the category list, marks bookmarked categories through
 * BookMarkDB and sets the adapter. In landscape an ad is added through AdsUtil.addAdMod; in
 * portrait up to three native ads are requested and, once loading ends, inserted into the category
 * list as marked entries. onResume re-applies the bookmarks and onDestroy destroys the loaded ads.
 */
package com.jalnotia.cantonese.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalnotia.cantonese.adapter.CategoryAdapter;
import com.jalnotia.cantonese.common.AdsUtil;
import com.jalnotia.cantonese.common.Def;
import com.jalnotia.cantonese.controller.ServerDataController;
import com.jalnotia.cantonese.database.BookMarkDB;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;

import java.util.ArrayList;
import java.util.List;

public class PhraseFragment extends Fragment {

    Toolbar toolbar;
    /**
     * Category entries from the server; after insertAdsInMenuItems it also holds ad entries, and
     * the same list backs both views.
     */
    ArrayList<GeneralEntry> lstcategory;
    CategoryAdapter adapter;

    GridView gridviewCategory;

    ListView list;
    private View fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragment = inflater.inflate(R.layout.fragment_phrase, container, false);

        toolbar = requireActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.phrase_1000));

        list = fragment.findViewById(R.id.listcategory);
        gridviewCategory = fragment.findViewById(R.id.gridview_category);

        getData();

        return fragment;
    }

    private void getData() {
        WebserviceMess wm = new WebserviceMess();
        wm.setMessId(Def.MESS_ID_GET_LIST_CATEGORY);
        // The callback runs on the thread that built the Handler, here the main thread, so it may
        // touch the views.
        ServerDataController serviceData = new ServerDataController(getActivity(), new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                WebserviceMess wm = (WebserviceMess) msg.obj;
                // A missing message or an empty list leaves the views without an adapter.
                if (wm == null)
                    return false;
                lstcategory = (ArrayList<GeneralEntry>) wm.getData();
                if (lstcategory == null || lstcategory.size() == 0)
                    return false;

                // The reply can arrive after the fragment has left, when getActivity is null.
                if (getActivity() == null || !isAdded()) return false;
                // Marks which categories are bookmarked before the adapter is built from the list.
                new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);

                adapter = new CategoryAdapter(getActivity(), lstcategory);
                list.setAdapter(adapter);

                gridviewCategory.setAdapter(adapter);

                if (UtilFunction.isLandScape(getActivity())) {
                    //Landscape
                    AdsUtil.addAdMod(getActivity(), fragment);

                } else {
                    if (!isAdded()) return false;
                    // Skips requesting another batch when the list already holds ad entries.
                    if (!isHasNativeAds()) {
                        loadNativeAds();
                    }
                }
                return false;
            }
        }), wm);
        serviceData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to refresh until the first server reply has set both the list and the adapter.
        if ((adapter == null) || (lstcategory == null))
            return;
        new BookMarkDB(getActivity()).setCategoryBookMark(lstcategory);
        adapter.setData(lstcategory);
        adapter.notifyDataSetChanged();
    }

    private AdLoader adLoader;

    private final List<NativeAd> mNativeAds = new ArrayList<>();
    public static final int NUMBER_OF_ADS = 3;

    protected void loadNativeAds() {
        // Pro users get no native ads.
        if (ReferenceControl.isProActive(requireActivity())) return;
        // A reload of the list requests a new batch, so the ads of the old list go.
        for (NativeAd ad : mNativeAds) ad.destroy();
        mNativeAds.clear();
        AdLoader.Builder builder = new AdLoader.Builder(requireActivity(), getString(com.mivavo.library.R.string.admob_id_native));
        adLoader = builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        mNativeAds.add(nativeAd);
                        // The callback fires once per ad; insertion happens only when the loader
                        // has stopped loading, so all the ads are placed together.
                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                        }
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Log the failure and show whatever ads have loaded
                        super.onAdFailedToLoad(loadAdError);
                        Log.e("MainActivity",
                                "The previous native ad failed to load. Attempting to"
                                        + " load another.");
                        if (!adLoader.isLoading()) {
                            insertAdsInMenuItems();
                        }
                    }
                })
                .build();

        Bundle extras = new Bundle();

        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

        // Asks for NUMBER_OF_ADS ads in one request.
        adLoader.loadAds(adRequest, NUMBER_OF_ADS);

    }

    protected void insertAdsInMenuItems() {
        // The ads can finish loading after the fragment has gone.
        if (!isAdded()) return;
        // When no ad has loaded, a fallback ad from AdsUtil.addAdMod is shown instead.
        if (mNativeAds.size() <= 0) {
            AdsUtil.addAdMod(getActivity(), fragment);
            return;
        }
        // Spreads the ads through the list: with 20 categories and 3 ads, offset = 20/3 + 1 = 7,
        // so a start at index 2 places them at 2, 9 and 16. Each later index already counts the
        // ads inserted before it.
        int offset = (lstcategory.size() / mNativeAds.size()) + 1;
        int index = UtilRandom.random(1, 3);

        if (UtilFunction.isLandScape(getActivity())) {
            index = UtilRandom.random(1, 3);
        }

        for (NativeAd ad : mNativeAds) {
            GeneralEntry adEntry = new GeneralEntry();
            // UNIFIED_NATIVE_AD_VIEW_TYPE marks an ad entry, which isHasNativeAds and the adapter
            // rely on.
            adEntry.setType(GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE);
            adEntry.setUnifiedNativeAd(ad);
            // Keeps short lists in range: with 4 categories, 3 ads and a start of 3, offset is 2
            // and the first ad goes in at 3. The next index, 5, exceeds the last index 4, so it
            // becomes 3. The third ad then goes in at 5 in the list, which by then holds six
            // entries.
            if (index > lstcategory.size() - 1) index = lstcategory.size() - 2;
            lstcategory.add(index, adEntry);
            // Refreshes after each insertion so both views match the list.
            if (adapter != null) {
                adapter.setData(lstcategory);
                adapter.notifyDataSetChanged();
            }
            index = index + offset;
        }
    }

    @Override
    public void onDestroy() {
        // Native ads hold resources until they are destroyed.
        for (NativeAd ad : mNativeAds) ad.destroy();
        mNativeAds.clear();
        super.onDestroy();
    }

    /**
     * Finds ads by their type marker rather than by their position in the list.
     */
    protected boolean isHasNativeAds() {

        if (lstcategory == null || lstcategory.size() == 0)
            return false;

        for (GeneralEntry entry : lstcategory)
            if (entry.getType() == GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE)
                return true;
        return false;
    }


}
