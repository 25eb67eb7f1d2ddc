/*
 * Shows a dialog-sized window that translates one word or phrase passed in intent extras, plus a
 * native ad unless the pro check passes. onCreate reads the word and the languages, masks sentence
 * punctuation with getWordForTrans, and asks TranslatePresenter to search online. The presenter
 * answers through the TranslateView callbacks: Google and Yandex results fill separate cards with
 * the punctuation restored, and showError handles failures. Without a connection, no request is
 * sent and the no-internet layout shows. finish() detaches the presenter, and onDestroy destroys
 * the current native ad.
 */
package com.jalnotia.cantonese.translate;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.jalnotia.cantonese.translate.presenter.TranslatePresenter;
import com.jalnotia.learningcantonese.R;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.controler.ReferenceControl;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.List;
import java.util.Objects;

public class DictionaryActivity extends Activity implements TranslateView {

    @BindView(R.id.txt_example_title)
    TextView textTitle;
    @BindView(R.id.card_view_result_google)
    LinearLayout cardGoogle;
    @BindView(R.id.tv_result_google)
    TextView meanGoogle;
    @BindView(R.id.card_view_result_yandex)
    LinearLayout cardYandex;
    @BindView(R.id.tv_result_yandex)
    TextView meanYandex;

    @BindView(R.id.layout_no_internet)
    LinearLayout layoutNoInternet;

    @BindView(R.id.pb_dictionary_search)
    SmoothProgressBar progressBar;



    /**
     * Filled from the EXTRA_WORD_TRANSLATE extra; a null word ends the activity in onCreate before
     * any request or ad load.
     */
    String word = "";
    String to = "";
    String from = "en";

    TranslatePresenter translatePresenter;
    /** The native ad shown, destroyed when another replaces it or the screen goes. */
    NativeAd nativeAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView: requestWindowFeature throws once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_dictionary);
        ButterKnife.bind(this);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Sizes the window using UtilFunction.getScreenWidth with factor 0.9 and the content's
        // height, over a transparent background.
        getWindow().setLayout(UtilFunction.getScreenWidth(this, 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        translatePresenter = new TranslatePresenter(this, this);

        setTheme(android.R.style.Theme_Holo_Light);
        // A touch outside the window calls finish(), the same as the back and OK buttons.
        setFinishOnTouchOutside(true);

        word = getIntent().getExtras().getString("EXTRA_WORD_TRANSLATE");
        to = getIntent().getExtras().getString("EXTRA_TO_TRANSLATE");
        from = getIntent().getExtras().getString("EXTRA_FROM_TRANSLATE");

        if (word == null) {
            finish();
            return;
        }

        // Trimmed before it becomes both the title and the query, so surrounding spaces reach
        // neither.
        word = word.trim();
        textTitle.setText(word);

        if (!UtilFunction.isOnline(this)) {
            layoutNoInternet.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            // Sends the masked word; showMeanWordBy{Google,Yandex}Finish restore its punctuation.
            translatePresenter.searchByApi(this, getWordForTrans(word), from, to);
            progressBar.setVisibility(View.VISIBLE);
        }

        // Runs whether or not a request was sent; refreshAd returns at once for pro users.
        refreshAd();

    }

    // Masks sentence punctuation so the translation keeps it; undone in showMeanWordBy{Google,Yandex}Finish
    private String getWordForTrans(String word)
    {
        // Null or empty input becomes "". Example: "Hi. Ready?" becomes "Hi-|- Ready-||-".
        if (TextUtils.isEmpty(word)) {
            word = "";
        } else {

            // None of the three markers occurs inside another, so each is restored by a plain
            // replace, in any order.
            if (word.contains(".")) {
                word = word.replace(".", "-|-");
            }

            if (word.contains("?")) {
                word = word.replace("?", "-||-");
            }

            if (word.contains("!")) {
                word = word.replace("!", "-|||-");
            }
        }

        return word;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDownLoadDataError() {

    }

    private void error() {
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText("ERROR TRANSLATE");
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation takes effect only when set right after finish(); back, OK, outside
        // touch and a missing word all end here.
        overridePendingTransition(com.mivavo.library.R.animator.zoom_in, com.mivavo.library.R.animator.zoom_out);
        if (translatePresenter != null) {
            translatePresenter.onDetach();
        }
    }

    @OnClick(R.id.img_example_ok)
    void OnClickOk() {
        finish();
    }

    @OnClick(R.id.img_example_search)
    void OnClickSearch()
    {
        UtilFunction.startComboTranslate(this);
    }


    @Override
    public void showMeanWordByOffline(String text) {

    }

    @Override
    public void showExistsWordInFavorite(boolean isFavorite) {

    }

    @Override
    public void showMeanWordByGoogleFinish(String text) {
        // An empty result leaves the progress bar running for the other provider, but any callback
        // hides the no-internet layout.
        if (!TextUtils.isEmpty(text)) {
            if (text.contains("-|-")) {
                text = text
                        .replace("-|-", ".");
            }
            if (text.contains("-||-")) {
                text = text
                        .replace("-||-", "?");
            }
            if (text.contains("-|||-")) {
                text = text
                        .replace("-|||-", "!");
            }
            meanGoogle.setText(text);
            // The card fades in over 300 ms once its text is set.
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(cardGoogle);
            progressBar.setVisibility(View.GONE);
        }
        layoutNoInternet.setVisibility(View.GONE);

    }

    @Override
    public void showMeanWordByYandexFinish(String text) {
        if (!TextUtils.isEmpty(text)) {
            // Strips a ["..."] wrapper from the text: ["Hola-|-"] becomes Hola-|-, then Hola.
            // after unmasking.
            text = text.replace("[\"", "");
            text = text.replace("\"]", "");
            text = text.replace("-|||-", "!").replace("-||-", "?").replace("-|-", ".");
            meanYandex.setText(text);
            YoYo.with(Techniques.FadeIn)
                    .duration(300)
                    .playOn(cardYandex);
            progressBar.setVisibility(View.GONE);
        }
        layoutNoInternet.setVisibility(View.GONE);
    }

    @Override
    public void showMeanWordByDbFinish(TranslateModel model) {

    }

    @Override
    public void showMeanWordByHistoryFinish(TranslateModel model) {

    }


    @Override
    public void showError(String errCode) {
        // A non-numeric errCode leaves code at 0, which matches no ErrorCode value.
        int code = 0;
        try {
            code = Integer.parseInt(errCode);
        } catch (Exception e) {
        }
        // When offline, the no-internet layout shows. When online, only a GOOGLEAPI error while
        // the Yandex card is still empty replaces the title with the error text; other codes
        // change nothing.
        if (!UtilFunction.isOnline(this)) {
            layoutNoInternet.setVisibility(View.VISIBLE);
        } else {
            if (code == Contants.ErrorCode.GOOGLEAPI && TextUtils.isEmpty(meanYandex.getText())) {
                error();
                layoutNoInternet.setVisibility(View.GONE);
            }
        }

    }
    @Override
    public void onDownLoadDataComplete() {

    }

    @Override
    protected void onDestroy() {
        // The field holds only the latest ad, because the load callback destroys older ones.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        super.onDestroy();
    }

    private void refreshAd() {

        // Pro users send no ad request at all.
        if (ReferenceControl.isProActive(this)) {
            return;
        }

        AdLoader.Builder builder = new AdLoader.Builder(this,
                getString(com.mivavo.library.R.string.admob_id_native));

        builder.forNativeAd(
                unifiedNativeAd -> {

                    // Destroys the previous ad before keeping the new one, so at most one loaded
                    // ad is held.
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                    nativeAd = unifiedNativeAd;
                    FrameLayout frameLayout =
                            (FrameLayout) findViewById(R.id.ads_fragment);
                    NativeAdView adView =
                            (NativeAdView)
                                    getLayoutInflater()
                                            .inflate(R.layout.card_view_ad_unified_dictionary, null);
                    populateUnifiedNativeAdView(unifiedNativeAd, adView);
                    // The ad view is inflated without a parent, then added as the frame's only
                    // child once the old views are removed.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                });

        // Video ads start with their sound on.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();


        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.build();

        Bundle extras = new Bundle();
        // The AdMob extras bundle is empty, so the request carries no extra network parameters.
        AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        adLoader.loadAd(request);
    }

    /**
     * Fills the inflated ad layout from the ad's assets. Every asset view is registered with the
     * NativeAdView before setNativeAd is called at the end.
     */
    public void populateUnifiedNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        // Get the video controller for the ad.
        VideoController vc = Objects.requireNonNull(nativeAd.getMediaContent()).getVideoController();

        // The VideoController calls this object when events occur in the video lifecycle.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        ImageView mainImageView = adView.findViewById(R.id.ad_image);

        // Show the media view for video ads, otherwise the first image.
        if (vc.hasVideoContent()) {
            // Video ads use the MediaView and hide the image. Other ads show their first image, or
            // hide the image view when the ad has none.
            adView.setMediaView(mediaView);
            mainImageView.setVisibility(View.GONE);
        } else {
            adView.setImageView(mainImageView);
            mediaView.setVisibility(View.GONE);

            List<NativeAd.Image> images = nativeAd.getImages();
            if(images != null && images.size() > 0) {
                mainImageView.setImageDrawable(images.get(0).getDrawable());
            } else {
                mainImageView.setVisibility(View.GONE);
            }
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) Objects.requireNonNull(adView.getHeadlineView())).setText(nativeAd.getHeadline());

        ((TextView) Objects.requireNonNull(adView.getBodyView())).setText(nativeAd.getBody());

        ((Button) Objects.requireNonNull(adView.getCallToActionView())).setText(nativeAd.getCallToAction());

        if (nativeAd.getIcon() == null) {
            Objects.requireNonNull(adView.getIconView()).setVisibility(View.GONE);
        } else {
            ((ImageView) Objects.requireNonNull(adView.getIconView()))
                    .setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // A missing price, store or rating is set INVISIBLE and keeps its space, while a missing
        // icon or advertiser is set GONE and collapses.
        if (nativeAd.getPrice() == null) {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getPriceView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.INVISIBLE);
        } else {
            Objects.requireNonNull(adView.getStoreView()).setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            Objects.requireNonNull(adView.getStarRatingView()).setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) Objects.requireNonNull(adView.getStarRatingView()))
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            Objects.requireNonNull(adView.getAdvertiserView()).setVisibility(View.GONE);
        } else {
            ((TextView) Objects.requireNonNull(adView.getAdvertiserView())).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // Registers the populated view with the native ad.
        adView.setNativeAd(nativeAd);
    }
}
