/*
 * Stand-in for the Google Mobile Ads service (media of a native ad). No ad service is reached.
 */
package com.google.android.gms.ads;

public interface MediaContent {

    VideoController getVideoController();
}
