/*
 * Backs a category list with GeneralEntry rows and turns each one into either a native ad row or a
 * category card. getView checks the entry type: ad rows are inflated from the ad layout, wired
 * through ViewHolderAdmod and filled by populateNativeAdView, while content rows go through
 * initContent, which binds the texts, progress, icon, stars and click handlers. Both paths share
 * setBackgroundCategory and setTitleColor, which pick a look from the row position modulo 10, so
 * the styling repeats every ten rows. The entries list is the shared state that every method
 * reads, and setData replaces it.
 */
package com.jalnotia.cantonese.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalnotia.cantonese.HomeActivity;
import com.jalnotia.cantonese.ListPharseActivity;
import com.jalnotia.cantonese.TestActivity;
import com.jalnotia.cantonese.common.Util;
import com.jalnotia.cantonese.entry.GeneralEntry;
import com.jalnotia.learningcantonese.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;

public class CategoryAdapter extends BaseAdapter {
    public Resources res;
    /**
     * Backing list that holds ad rows and content rows together; getCount, getItem, getItemId and
     * the click handlers all read it, so it must be non-null.
     */
    ArrayList<GeneralEntry> entries;
    /**
     * Used to inflate rows and start activities, and cast to Activity by the translate button, so
     * that button only works when this is an Activity.
     */
    Context mContext;

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so refreshing the list
     * after new data is up to the caller.
     */
    public void setData(ArrayList<GeneralEntry> entries) {
        this.entries = entries;
    }

    public CategoryAdapter(Context mContext, ArrayList<GeneralEntry> entries) {
        this.mContext = mContext;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the entry's own id rather than its position, so ad rows report whatever id their
        // GeneralEntry holds.
        return entries.get(position).getId();
    }


    @Override
    public View getView(final int position, View v, ViewGroup parent) {
        final GeneralEntry entry = entries.get(position);
        // UNIFIED_NATIVE_AD_VIEW_TYPE marks a native ad row. It gets the ad layout and skips all
        // content binding, so such an entry must carry a NativeAd in getUnifiedNativeAd().
        if (entry.getType() == GeneralEntry.UNIFIED_NATIVE_AD_VIEW_TYPE) { // admob
            // A new ad layout is inflated on each call instead of reusing the recycled view passed
            // in as v.
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = layoutInflater.inflate(R.layout.item_ad_unified, null);

            ViewHolderAdmod holder = new ViewHolderAdmod(v);
            // The holder must register the asset views first, because populateNativeAdView reads
            // them back through adView getters such as getHeadlineView.
            populateNativeAdView(entry.getUnifiedNativeAd(), holder.getAdView());

            // Gives ad rows the same ten-row background and colour cycle as content rows, which
            // needs the ad layout to contain img_theme and ad_headline.
            checkBackgroundTitle(position, v);
            return v;
        }
        // handle content view
        return initContent(entry, position);
    }

    /**
     * Used only for ad rows; the title it colours is the ad headline view.
     */
    private void checkBackgroundTitle(final int position, View v) {
        ImageView bgCategory = ((ImageView) v.findViewById(R.id.img_theme));
        TextView tvTitle = ((TextView) v.findViewById(R.id.ad_headline));
        setBackgroundCategory(position, bgCategory);
        setTitleColor(position, tvTitle);
    }

    /**
     * Builds a content row from scratch: inflates item_category, looks up every child view, fills
     * the holder, then binds data and click handlers.
     */
    private View initContent(GeneralEntry entry, final int position) {
        ViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.item_category, null);

        holder = new ViewHolder();
        holder.lnItem = (LinearLayout) v.findViewById(R.id.item_general);
        holder.tvtitle = (TextView) v.findViewById(R.id.title);
        holder.tvTranslate = (TextView) v.findViewById(R.id.tv_translate);
        holder.img = (ImageView) v.findViewById(R.id.img_video);
        holder.imgtheme = (ImageView) v.findViewById(R.id.img_theme);
        holder.imgTranslate = (ImageButton) v.findViewById(R.id.img_translate);
        holder.btnPractice = (TextView) v.findViewById(R.id.btn_practice);
        holder.numbar = (ProgressBar) v.findViewById(R.id.numberbar);
        holder.imgStar1 = (ImageView) v.findViewById(R.id.img_star1);
        holder.imgStar2 = (ImageView) v.findViewById(R.id.img_star2);
        holder.imgStar3 = (ImageView) v.findViewById(R.id.img_star3);
        holder.imgStar4 = (ImageView) v.findViewById(R.id.img_star4);
        holder.imgStar5 = (ImageView) v.findViewById(R.id.img_star5);

        v.setTag(holder);

        holder.tvtitle.setText(entry.getTitle());
        holder.tvTranslate.setText(entry.getTranslate());
        // The entry's percent becomes the bar's progress, measured against the maximum set on the
        // ProgressBar in the layout.
        holder.numbar.setProgress(entry.getPercent());
        setBackgroundCategory(position, holder.imgtheme);

        setTitleColor(position, holder.tvtitle);

        // HomeActivity.imageloader is a static loader that may not exist yet; when it is null no
        // icon is requested and the image view keeps its layout default.
        if (HomeActivity.imageloader != null) {
            // The file name is the entry's icon name lowercased with all spaces removed, so an
            // icon named "Public Transport" loads "publictransport.png".
            String imageUrl = "http://203.0.113.10/learningfrenchsnkskruhf/image/category/" + entry.getIcon().toLowerCase().replace(" ", "") + ".png";
            HomeActivity.imageloader.displayImage(imageUrl, holder.img);
        }
        // Set star select
        switch (entry.getStar()) {
            // A star count from 1 to 5 lights that many leading stars and leaves the rest off; for
            // example 3 turns stars one to three on and four and five off.
            case 1:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 2:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 3:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 4:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
            case 5:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
                break;
            // Any other star value, such as 0, a negative number or anything above 5, shows all
            // five stars off.
            default:
                holder.imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                holder.imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
                break;
        }

        // The handler reads entries.get(position) when clicked, not the captured entry, so if
        // setData replaced the list in between, the click uses the new list at the same index. The
        // whole entry is passed along with its id and title.
        holder.lnItem.setOnClickListener(clicked -> {
            Intent intent = new Intent(mContext,
                    ListPharseActivity.class);
            intent.putExtra("EXTRA_CATEFORY_ENTRY",
                    entries.get(position));
            intent.putExtra("CATEGORY_ID", entries.get(position).getId());
            intent.putExtra("TITLE", entries.get(position).getTitle());
            mContext.startActivity(intent);
        });
        // Uses the entry captured at bind time and asks Util.translate for the title with the
        // "zh-CN" language code; the Activity cast fails if mContext is not an Activity.
        holder.imgTranslate.setOnClickListener(clicked -> Util.translate((Activity) mContext, entry.getTitle(), "zh-CN"));
        // Practice opens TestActivity with only the entry extra, unlike the row click, which also
        // sends the id and title.
        holder.btnPractice.setOnClickListener(clicked -> {
            Intent intent = new Intent(mContext, TestActivity.class);
            intent.putExtra("EXTRA_CATEFORY_ENTRY", entries.get(position));
            mContext.startActivity(intent);
        });

        return v;
    }

    /**
     * position % 10 selects one of ten backgrounds, so positions 3, 13 and 23 all get
     * background_eight, and 9, 19 and so on fall through to background_twelve.
     */
    private void setBackgroundCategory(int position, ImageView bgCategory) {
        if (position % 10 == 0) {
            bgCategory.setImageResource(R.drawable.background_two);
        } else if (position % 10 == 1) {
            bgCategory.setImageResource(R.drawable.background_three);
        } else if (position % 10 == 2) {
            bgCategory.setImageResource(R.drawable.background_four);
        } else if (position % 10 == 3) {
            bgCategory.setImageResource(R.drawable.background_eight);
        } else if (position % 10 == 4) {
            bgCategory.setImageResource(R.drawable.background_six);
        } else if (position % 10 == 5) {
            bgCategory.setImageResource(R.drawable.background_seven);
        } else if (position % 10 == 6) {
            bgCategory.setImageResource(R.drawable.background_five);
        } else if (position % 10 == 7) {
            bgCategory.setImageResource(R.drawable.background_nine);
        } else if (position % 10 == 8) {
            bgCategory.setImageResource(R.drawable.background_eleven);
        } else {
            bgCategory.setImageResource(R.drawable.background_twelve);
        }
    }

    /**
     * Uses the same position % 10 index as setBackgroundCategory, so each background is paired
     * with a fixed title colour; position 13 gives "#AA0D49".
     */
    private void setTitleColor(int position, TextView tvTitle) {
        if (position % 10 == 0) {
            tvTitle.setTextColor(Color.parseColor("#EE4043"));
        } else if (position % 10 == 1) {
            tvTitle.setTextColor(Color.parseColor("#26ACCD"));
        } else if (position % 10 == 2) {
            tvTitle.setTextColor(Color.parseColor("#54ABFA"));
        } else if (position % 10 == 3) {
            tvTitle.setTextColor(Color.parseColor("#AA0D49"));
        } else if (position % 10 == 4) {
            tvTitle.setTextColor(Color.parseColor("#FEAE25"));
        } else if (position % 10 == 5) {
            tvTitle.setTextColor(Color.parseColor("#F59799"));
        } else if (position % 10 == 6) {
            tvTitle.setTextColor(Color.parseColor("#3438A0"));
        } else if (position % 10 == 7) {
            tvTitle.setTextColor(Color.parseColor("#156DFE"));
        } else if (position % 10 == 8) {
            tvTitle.setTextColor(Color.parseColor("#EF0C17"));
        } else {
            tvTitle.setTextColor(Color.parseColor("#AA9A3A"));
        }
    }

    /**
     * Headline, body and call to action are set without checks, while icon, price, store, rating
     * and advertiser depend on what the ad supplies. Hidden text fields use INVISIBLE and keep
     * their space, whereas a missing rating uses GONE and collapses. setNativeAd runs last, after
     * every view is filled.
     */
    private void populateNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());

        NativeAd.Image icon = nativeAd.getIcon();
        // Without an icon the icon view is left untouched and keeps whatever the layout gives it.
        if (icon != null)
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());

        // TextUtils.isEmpty treats both null and "" as no price, which hides the price view.
        if (!TextUtils.isEmpty(nativeAd.getPrice())) {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        } else {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        }

        // Check if content Ad have store or not.
        if (!TextUtils.isEmpty(nativeAd.getStore())) {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        } else {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        }

        // The rating is a Double that may be null; it is turned into a float for the RatingBar
        // only when present.
        if (nativeAd.getStarRating() != null) {
            ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        } else {
            adView.getStarRatingView().setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(nativeAd.getAdvertiser())) {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        } else {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        }

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Plain holder for the content row views, filled in initContent and stored as the row's tag.
     */
    static class ViewHolder {
        LinearLayout lnItem;
        TextView tvTranslate;
        TextView tvtitle;
        ImageView img;
        ImageView imgtheme;
        ImageButton imgTranslate;
        TextView btnPractice;
        ProgressBar numbar;
        ImageView imgStar1;
        ImageView imgStar2;
        ImageView imgStar3;
        ImageView imgStar4;
        ImageView imgStar5;
    }

    /**
     * Binds the ad layout's child views to NativeAdView asset slots so the ads library knows which
     * view shows which field.
     */
    public static class ViewHolderAdmod {
        private final NativeAdView adView;

        public NativeAdView getAdView() {
            return adView;
        }

        private ViewHolderAdmod(View itemView) {
            // The ad layout must contain ad_view as a NativeAdView, and each asset view is
            // searched for inside it rather than in the whole row.
            adView = itemView.findViewById(R.id.ad_view);
            adView.setMediaView(adView.findViewById(R.id.ad_media));
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));
            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        }
    }

}
