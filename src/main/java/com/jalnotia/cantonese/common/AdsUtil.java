/*
 * Turns on and loads the banner ad whose view has id adView, found either in an activity's layout
 * or inside a given view. Both methods stop without touching the ad when the activity is null,
 * when ReferenceControl reports pro active for it, or when UtilFunction reports the device
 * offline.
 */
package com.jalnotia.cantonese.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.jalnotia.learningcantonese.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

public class AdsUtil {
    public static void addAdMod(Activity act) {
        if (act == null) {
            return;
        }
        if (ReferenceControl.isProActive(act)) {
            return;
        }
        if (!UtilFunction.isOnline(act)) {
            return;
        }
        AdView adView = (AdView) act.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        // An empty extras bundle is attached for AdMobAdapter, so the request carries no extra
        // network parameters.
        Bundle extras = new Bundle();
        adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }

    public static void addAdMod(Activity act, View view) {
        if (act == null) {
            return;
        }
		if (view == null) {
			return;
		}
        if (ReferenceControl.isProActive(act)) {
            return;
        }
        if (!UtilFunction.isOnline(act)) {
            return;
        }
        // Unlike the first method, the ad view is searched for only within the given view, not the
        // whole activity window.
        AdView adView = (AdView) view.findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);
        Bundle extras = new Bundle();
        adView.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
    }
}
