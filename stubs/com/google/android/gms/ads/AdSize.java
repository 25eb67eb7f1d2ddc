/*
 * Stand-in for the Google Mobile Ads service (banner size). No ad service is reached.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
