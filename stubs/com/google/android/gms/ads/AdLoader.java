/*
 * Stand-in for the Google Mobile Ads service (native ad loader). No ad service is reached and no
 * ad ever loads: each requested ad is reported as failed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {

    private final AdListener adListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Ads requested and not yet reported. */
    private int pending;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        loadAds(request, 1);
    }

    /**
     * Reports each of the count ads as failed, one by one on the main thread. isLoading() is
     * already false during the last report.
     */
    public void loadAds(AdRequest request, int count) {
        for (int i = 0; i < count; i++) {
            pending++;
            mainHandler.post(() -> {
                pending--;
                if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError());
            });
        }
    }

    public boolean isLoading() {
        return pending > 0;
    }

    public static class Builder {

        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
