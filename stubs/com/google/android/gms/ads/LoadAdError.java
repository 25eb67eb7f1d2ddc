/*
 * Stand-in for the Google Mobile Ads service (load failure). No ad service is reached, so every
 * request ends in one of these.
 */
package com.google.android.gms.ads;

public final class LoadAdError {

    LoadAdError() {
    }
}
