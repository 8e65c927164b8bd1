/*
 * Shows one banner ad from a list of networks tried in order, falling back to a placeholder image.
 * loadAd filters out networks with no id and starts a chain in loadNext. Each network's failure
 * callback destroys its view and moves on to the next index, and the first success goes to showAd,
 * which swaps the new view in and reports loaded. When the list runs out, the error goes to the
 * OnAdListener and the placeholder stays. adView holds the one ad shown, and resetAd is the single
 * place that removes and destroys it.
 */
package com.privodex.lib.control.inapp;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A banner that tries its ad networks in order and shows the first one that fills. Until then
 * it shows the placeholder drawable on the background colour.
 */
public class JBCInAppAdBannerView extends JBCInAppAdView {

    /**
     * The networks loadNext knows; any type other than FACEBOOK is loaded as AdMob.
     */
    public enum IdType {
        FACEBOOK, ADMOB
    }

    /**
     * Maps each network to its id, in the order the networks are tried.
     */
    private final LinkedHashMap<IdType, String> idTypes;

    /**
     * Size of both the placeholder and the ad, each centred in the container.
     */
    private final Rect adSize;

    private final ImageView placeholderView;

    private JBCInAppAd.MenuType menuType;

    private View adView;

    /**
     * The view takes the container's size, and the placeholder is centred at adSize on the
     * background colour.
     */
    public JBCInAppAdBannerView(Context context, LinkedHashMap<IdType, String> idTypes, Rect container, Rect adSize, int color, Drawable placeholder) {
        super(context);
        this.idTypes = idTypes;
        this.adSize = adSize;
        setLayoutParams(new FrameLayout.LayoutParams(container.width(), container.height()));
        setBackgroundColor(color);

        placeholderView = new ImageView(context);
        placeholderView.setImageDrawable(placeholder);
        placeholderView.setLayoutParams(new FrameLayout.LayoutParams(adSize.width(), adSize.height(), Gravity.CENTER));
        addView(placeholderView);
    }

    /** Facebook first, then AdMob. */
    public static LinkedHashMap<IdType, String> getFacebookAdmobIdTypes(String admobId, String facebookId) {
        LinkedHashMap<IdType, String> idTypes = new LinkedHashMap<IdType, String>();
        idTypes.put(IdType.FACEBOOK, facebookId);
        idTypes.put(IdType.ADMOB, admobId);
        return idTypes;
    }

    public void setAdMenuType(JBCInAppAd.MenuType menuType) {
        this.menuType = menuType;
    }

    @Override
    public void loadAd(boolean force) {
        // Without force, a shown ad is kept and reported again as loaded. With force, the old ad
        // stays on screen until a new one fills, since only showAd drops it. If every network
        // fails, the old ad stays and an error is reported.
        if (adView != null && !force) {
            notifyAdLoaded();
            return;
        }
        // Entries with a null or empty id are left out, and an empty queue reports the error at
        // once.
        List<Map.Entry<IdType, String>> queue = new ArrayList<Map.Entry<IdType, String>>();
        for (Map.Entry<IdType, String> entry : idTypes.entrySet()) {
            if (entry.getValue() != null && entry.getValue().length() > 0) {
                queue.add(entry);
            }
        }
        loadNext(queue, 0);
    }

    /**
     * index is the position in queue to try. For example, with both ids set, a Facebook failure
     * calls loadNext with 1 for AdMob, and an AdMob failure calls it with 2, which ends the chain.
     */
    private void loadNext(final List<Map.Entry<IdType, String>> queue, final int index) {
        if (index >= queue.size()) {
            notifyAdError(new Error("No ad filled the " + menuType + " banner"));
            return;
        }
        String id = queue.get(index).getValue();
        if (queue.get(index).getKey() == IdType.FACEBOOK) {
            // Requests a Facebook banner of height 50.
            final com.facebook.ads.AdView view = new com.facebook.ads.AdView(getContext(), id, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
            view.setAdListener(new AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    view.destroy();
                    loadNext(queue, index + 1);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    showAd(view);
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            });
            view.loadAd();
        } else {
            final com.google.android.gms.ads.AdView view = new com.google.android.gms.ads.AdView(getContext());
            view.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
            view.setAdUnitId(id);
            view.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdLoaded() {
                    showAd(view);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    view.destroy();
                    loadNext(queue, index + 1);
                }
            });
            view.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
        }
    }

    /**
     * resetAd first removes and destroys any earlier ad and makes the placeholder visible, and the
     * placeholder is then hidden again. INVISIBLE keeps the placeholder's space in the layout.
     */
    private void showAd(View view) {
        resetAd();
        adView = view;
        addView(view, new FrameLayout.LayoutParams(adSize.width(), adSize.height(), Gravity.CENTER));
        placeholderView.setVisibility(INVISIBLE);
        notifyAdLoaded();
    }

    @Override
    public void resetAd() {
        if (adView != null) {
            removeView(adView);
            // Each SDK's view is destroyed through its own type.
            if (adView instanceof com.facebook.ads.AdView) {
                ((com.facebook.ads.AdView) adView).destroy();
            } else if (adView instanceof com.google.android.gms.ads.AdView) {
                ((com.google.android.gms.ads.AdView) adView).destroy();
            }
            adView = null;
        }
        placeholderView.setVisibility(VISIBLE);
    }
}
