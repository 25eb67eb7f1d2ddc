/*
 * Stand-in for the Google Mobile Ads service (start-up status). No ad service is reached.
 */
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
