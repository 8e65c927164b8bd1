package com.privodex.lib.control.inapp;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Base of the ad views: loads an ad into itself and reports the result to its OnAdListener.
 */
public abstract class JBCInAppAdView extends FrameLayout {

    public interface OnAdListener {
        void onAdLoaded();

        void onAdError(Error error);
    }

    private OnAdListener onAdListener;

    public JBCInAppAdView(Context context) {
        super(context);
    }

    public void setOnAdListener(OnAdListener listener) {
        onAdListener = listener;
    }

    /** Loads an ad; without force, a view that already shows one keeps it. */
    public abstract void loadAd(boolean force);

    /** Drops the shown ad, so the next load fetches a new one. */
    public abstract void resetAd();

    /** Drops the ad and the listener. */
    public void release() {
        resetAd();
        onAdListener = null;
    }

    protected void notifyAdLoaded() {
        if (onAdListener != null) {
            onAdListener.onAdLoaded();
        }
    }

    protected void notifyAdError(Error error) {
        if (onAdListener != null) {
            onAdListener.onAdError(error);
        }
    }
}
