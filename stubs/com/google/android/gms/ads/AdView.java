/*
 * Stand-in for the Google Mobile Ads service (banner view). No ad service is reached and no ad
 * ever loads: the view stays an empty FrameLayout.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /** Nothing is served, so the banner shows nothing. */
    public void loadAd(AdRequest request) {
    }
}
