/*
 * Builds a smart banner inside a given container and starts loading it, returning the view, or
 * null when no banner is added. Offline, it hides the container's parent instead.
 */
package mivavo.lib.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.mivavo.library.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mivavo.lib.controler.ReferenceControl;

public class AdsUtil {
    public static AdView addAdMod(Activity act, ViewGroup lnAdmod) {
        // Null arguments or an active pro state add nothing and return null.
        if (act == null || lnAdmod == null) return null;
        if (ReferenceControl.isProActive(act)) return null;
        // The parent, not the container, is hidden, which assumes the parent is a ViewGroup
        // wrapping the ad area.
        if(!UtilFunction.isOnline(act)){
            ((ViewGroup)lnAdmod.getParent()).setVisibility(View.GONE);
            return null;
        }
        // Clearing first keeps repeated calls from stacking banners in the same container.
        lnAdmod.removeAllViews();
        AdView adView = new AdView(act);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(act.getString(R.string.admod_id_banner));
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        lnAdmod.addView(adView);

        Bundle extras = new Bundle();
        AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(false)
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice(
                        "CE8A8655A1B010C27A989CE900EDA7E3")
                .build();
        // Loading is asynchronous, so the returned view may still be empty when the caller gets
        // it.
        adView.loadAd(adRequest);
        return adView;
    }
}
