/*
 * Stand-in for the Google Mobile Ads service (media of a native ad). No ad service is reached:
 * the view stays an empty FrameLayout.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
