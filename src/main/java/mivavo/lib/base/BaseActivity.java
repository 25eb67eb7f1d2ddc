/*
 * Base activity that loads banner and interstitial ads and decides, when the screen closes,
 * whether to show an interstitial, a promo screen for another app, or a rating screen. initAds
 * stores the flags that finish later reads, so subclasses call it once their layout is set. finish
 * picks the promo entry from DefJalnotiaApp.appList, which BaseActionBarActivity.getAppList fills.
 */
package mivavo.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.mivavo.library.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mivavo.lib.awabeapp.AdmodJalnotiaAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.DefJalnotiaApp;
import mivavo.lib.awabeapp.RatingJalnotiaAppActivity;
import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.controler.ReferenceControl;

public class BaseActivity extends Activity {
    protected InterstitialAd interstitial;
    protected boolean isShowFullAds = false;
    protected boolean isAnimationBack = false;
    protected boolean isShowAdsApp = false;

    /**
     * Back goes through finish so the close-time ad logic runs.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        // Offline, the activity closes at once with no ad or promo screen, keeping only the
        // optional back animation.
        if (!UtilFunction.isOnline(this)) {
            super.finish();
            if (isAnimationBack)
                overridePendingTransition(R.animator.open_main, R.animator.close_next);
            return;
        }
        // A loaded interstitial wins over the promo and rating screens. The activity still
        // finishes right after show().
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        } else if (isShowAdsApp) {
            AppEntry appEntry = getAppEntryAdmod(this);
            // Rating comes first once the stored ads count passes 2 and the app is unrated. For
            // example, a count of 3 when unrated opens rating, while a count of 2 falls through to
            // the promo if an entry exists and pro is off.
            if (ReferenceControl.getNumAdsApp(this)>2 && !ReferenceControl.isRatedApp(this)){
                startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
            }else if (appEntry != null && !ReferenceControl.isProActive(this)) {
                Intent intent = new Intent(this, AdmodJalnotiaAppActivity.class);
                intent.putExtra("EXTRA_APP_ENTRY", appEntry);
                startActivity(intent);
            }else if (!ReferenceControl.isRatedApp(this)){
                startActivity(new Intent(this, RatingJalnotiaAppActivity.class));
            }
        }
        // Every branch finishes the activity; any started screen opens on top of what lies
        // beneath.
        super.finish();
        if (isAnimationBack)
            overridePendingTransition(R.animator.open_main, R.animator.close_next);
    }

    /** The program's screens: banner, interstitial and back animation; no promo screen on close. */
    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds, boolean isAnimationBack) {
        initAds(isShowBannerAds, isShowFullAds, isAnimationBack, false);
    }

    /**
     * The flags are stored before the pro check, so pro users still get isAnimationBack and
     * isShowAdsApp in finish, but no ads are loaded.
     */
    protected void initAds(boolean isShowBannerAds, boolean isShowFullAds, boolean isAnimationBack, boolean isShowAdsApp) {
        this.isShowFullAds = isShowFullAds;
        this.isAnimationBack = isAnimationBack;
        this.isShowAdsApp = isShowAdsApp;
        if (ReferenceControl.isProActive(this)) return;
        // findViewById needs the layout already set. A null container makes AdsUtil skip the
        // banner.
        if (isShowBannerAds) AdsUtil.addAdMod(this, (ViewGroup) findViewById(R.id.lnAdmob));
        // A random draw gates the interstitial, so only some openings load one; a draw below 2
        // skips it and leaves interstitial null.
        if (isShowFullAds && UtilRandom.random(0,9)>=2) {
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(this.getString(R.string.admod_id_full));
            Bundle extras = new Bundle();
            AdRequest adRequest = new AdRequest.Builder()
                    .tagForChildDirectedTreatment(false)
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .addTestDevice(
                            "CE8A8655A1B010C27A989CE900EDA7E3")
                    .build();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            interstitial.loadAd(adRequest);
        }
    }

    /**
     * Subclasses override this to act after an interstitial shown by displayInterstitialForSkip is
     * closed.
     */
    protected void onAdShowed(){

    }

    /**
     * Shows the interstitial if ready and, when it closes, reloads it and calls onAdShowed. If
     * none is ready, it shows a toast and replaces the field with a fresh instance whose load may
     * let a later call succeed.
     */
    public void displayInterstitialForSkip() {

        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();

                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Bundle extras = new Bundle();
                    AdRequest adRequest = new AdRequest.Builder()
                            .tagForChildDirectedTreatment(false)
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .addTestDevice(
                                    "CE8A8655A1B010C27A989CE900EDA7E3")
                            .build();
                    // The reload happens before onAdShowed so the same instance can serve the next
                    // call.
                    interstitial.loadAd(adRequest);
                    onAdShowed();
                }
            });

            interstitial.show();
        } else {
            Toast.makeText(this, "TRY AGAIN", Toast.LENGTH_SHORT).show();
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(this.getString(R.string.admod_id_full));
            Bundle extras = new Bundle();
            AdRequest adRequest = new AdRequest.Builder()
                    .tagForChildDirectedTreatment(false)
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .addTestDevice(
                            "CE8A8655A1B010C27A989CE900EDA7E3")
                    .build();
            interstitial.loadAd(adRequest);
        }
    }
    /**
     * Returns the first entry whose package is not installed and whose stored counter, keyed by
     * package name, is below 1. For example, a counter of 0 qualifies and 1 does not. It returns
     * null for a null or empty list or when no entry qualifies.
     */
    private AppEntry getAppEntryAdmod(Context context) {
        if(DefJalnotiaApp.appList ==null ||DefJalnotiaApp.appList.size() == 0) return null;
        for (AppEntry appEntry : DefJalnotiaApp.appList) {
            if (!UtilFunction.isAppInstall(context, appEntry.getStrpackage()) && ReferenceControl.getIntValue(context, appEntry.getStrpackage()) < 1) {
                return appEntry;
            }
        }
        return null;
    }

}
