/*
 * Stand-in for the Google Mobile Ads service (start-up callback). No ad service is reached.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus initializationStatus);
}
