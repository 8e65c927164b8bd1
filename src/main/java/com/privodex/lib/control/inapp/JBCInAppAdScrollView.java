/*
 * Shows a single Facebook rectangle ad in a list row, or a text message when the ad fails. The
 * constructor lays out the message and a small title. loadAd requests the ad with the placement
 * read from a string resource. On success it puts the ad under both texts; on error it shows the
 * message and reports the error code to the OnAdListener.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.privodex.lib.others.JBResource;

/**
 * A list row that holds one Facebook ad of adHeight, marked with a small title, at the top of a
 * view of viewHeight. When no ad fills, it shows the empty title and description strings instead.
 */
public class JBCInAppAdScrollView extends JBCInAppAdView {

    public static final float DEFAULT_AD_HEIGHT = 250f;

    /** The string resource holding the Facebook placement of the scroll ad. */
    private static final String PLACEMENT_KEY = "advertise_gallery_facebook";

    /**
     * Height of the ad and of the message area, both pinned to the top of the row.
     */
    private final int adHeight;

    private final TextView emptyView;

    private View adView;

    public JBCInAppAdScrollView(Context context, String title, int adHeight, int viewHeight, int backgroundColor, int textColor, String emptyTitleKey, String emptyDescriptionKey) {
        super(context);
        this.adHeight = adHeight;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight));
        setBackgroundColor(backgroundColor);

        emptyView = new TextView(context);
        emptyView.setTextColor(textColor);
        emptyView.setGravity(Gravity.CENTER);
        String emptyTitle = JBResource.getString(emptyTitleKey);
        String description = JBResource.getString(emptyDescriptionKey);
        // Equal strings are shown once; different ones are shown as title over description on two
        // lines.
        emptyView.setText(emptyTitle.equals(description) ? emptyTitle : emptyTitle + "\n" + description);
        emptyView.setVisibility(INVISIBLE);
        addView(emptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adHeight, Gravity.TOP));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(textColor);
        // Text of 10 sp on half-transparent black (alpha 0x80).
        titleView.setTextSize(10);
        titleView.setBackgroundColor(0x80000000);
        // Added last, so the title draws above the ad and the message.
        addView(titleView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    @Override
    public void loadAd(boolean force) {
        // Without force, a shown ad is kept and reported again as loaded.
        if (adView != null && !force) {
            notifyAdLoaded();
            return;
        }
        final com.facebook.ads.AdView view = new com.facebook.ads.AdView(getContext(), JBResource.getString(PLACEMENT_KEY), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
        view.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The failed view was never added, so it is only destroyed, and the message shows
                // in its place.
                view.destroy();
                emptyView.setVisibility(VISIBLE);
                notifyAdError(new Error("Ad error " + adError.getErrorCode()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Drops any earlier ad and hides the message before adding the new view.
                resetAd();
                adView = view;
                // Index 0 puts the ad beneath the message and title views.
                addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, adHeight, Gravity.TOP));
                notifyAdLoaded();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        view.loadAd();
    }

    @Override
    public void resetAd() {
        // Only Facebook views are stored in adView here, so the cast holds.
        if (adView != null) {
            removeView(adView);
            ((com.facebook.ads.AdView) adView).destroy();
            adView = null;
        }
        emptyView.setVisibility(INVISIBLE);
    }
}
