/*
 * Stand-in for the Google Mobile Ads service (AdMob adapter, named as the key of the network
 * extras). No ad service is reached.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {

    private AdMobAdapter() {
    }
}
