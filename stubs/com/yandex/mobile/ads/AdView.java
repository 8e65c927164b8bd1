/*
 * Stand-in for Yandex Mobile Ads' banner (2.x layout), which is not served here. It is reached
 * only when the banners before it fail; loadAd() then reports a no-fill failure.
 */
package com.yandex.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdEventListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setBlockId(String blockId) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdEventListener(AdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onAdFailedToLoad(new AdRequestError(AdRequestError.Code.NO_FILL));
        });
    }
}
