/*
 * Shows one banner ad inside a layout the caller supplies, by trying ad networks in a fixed chain:
 * Facebook, then Google, DFP, ADG, Yandex and StartApp. Each network method skips straight to the
 * next one when its id in the map is empty. Otherwise it hands control to the next one from its
 * failure callback, and StartApp ends the chain. A successful load clears the shared row, adds
 * that network's view and reveals the label above it. The row and label fields are created by load
 * and used by every callback and by hide, so load must run before hide.
 */
package com.minovo.nicecam.Helpers.AdsBuilder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.EventProperties;
import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.yandex.mobile.ads.AdEventListener;
import com.yandex.mobile.ads.AdRequestError;

import java.util.HashMap;
import java.util.regex.Pattern;

public class BannerHelper {
    /**
     * Maps each network key to its ad id. An empty id makes the matching method skip to the next
     * network. The StartApp entry holds two ids joined by '|', which startapp_banner splits apart.
     */
    private final HashMap<String, String> map = new HashMap<String, String>();
    /**
     * Bound to the main looper, so load and hide touch views on the UI thread whatever thread
     * calls them.
     */
    private final Handler _handler;
    /**
     * Inner row that receives the loaded ad. Each successful network clears it before adding its
     * own view, and every load call replaces it.
     */
    private LinearLayout view;
    /**
     * Label above the ad. It starts INVISIBLE, whichever network loads makes it VISIBLE, and hide
     * makes it INVISIBLE again.
     */
    private TextView text;
    private static BannerHelper _instance;
    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call.
     */
    public static BannerHelper instance() {
        if(_instance == null) {
            _instance = new BannerHelper();
        }
        return _instance;
    }

    /**
     * Fills the network id table and binds the handler. The constructor is private, so instances
     * come only from instance().
     */
    private BannerHelper() {
        map.put("facebook", "YOUR_FACEBOOK_BANNER_PLACEMENT_ID");
        map.put("google", "");
        map.put("dfp", "");
        map.put("adg", "");
        map.put("yandex", "YOUR_YANDEX_BANNER_BLOCK_ID");
        map.put("startapp", "YOUR_STARTAPP_ACCOUNT_ID|YOUR_STARTAPP_APP_ID");
        _handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Sends one analytics event named log_banner_in_app with a single property. The shown callers
     * key it as 'loaded' or 'failed' and pass the network message as the value.
     */
    private void log(String type, String msg) {
        EventProperties properties = new EventProperties();
        properties.set(type, msg);
        Analytics.trackEvent("log_banner_in_app", properties);
    }

    /**
     * Builds a vertical black column holding the label above a new centered row. Then, on the main
     * thread, it attaches the column to bannerHolder and starts the chain at Facebook. The view
     * and text fields are reassigned before the post, so a callback from an earlier chain that
     * fires later writes into the newest row.
     */
    public void load(Context context, LinearLayout bannerHolder) {
        view = new LinearLayout(context);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout bannerHover = new LinearLayout(context);
        bannerHover.setOrientation(LinearLayout.VERTICAL);
        bannerHover.setBackgroundColor(Color.BLACK);
        bannerHover.setGravity(Gravity.CENTER_HORIZONTAL);
        text = new TextView(context);
        text.setGravity(Gravity.CENTER_HORIZONTAL);
        text.setText("Advertisement");
        text.setTextColor(Color.BLACK);
        text.setBackgroundColor(Color.rgb(238, 238, 238));
        text.setVisibility(View.INVISIBLE);
        text.setTextSize(10);
        bannerHover.addView(text);
        bannerHover.addView(view);
        // Attaching and starting the chain share one runnable, so the column is already in the
        // holder before any network callback can add an ad to the row.
        _handler.post(() -> {
            bannerHolder.addView(bannerHover, new FrameLayout.LayoutParams(-1, -2, 80));
            facebook_banner(context);
        });
    }

    /**
     * Empties the ad row and hides the label on the main thread. The column stays attached, so a
     * network callback that arrives afterwards can fill it again.
     */
    public void hide(Activity activity) {
        _handler.post(() -> {
            view.removeAllViews();
            if (text.getVisibility() != View.INVISIBLE) {
                text.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * First link in the chain. With an empty id it moves on to google_banner. Otherwise it
     * requests a BANNER_HEIGHT_50 Facebook banner and moves on from onError.
     */
    private void facebook_banner(Context activity) {
        if (map.get("facebook").isEmpty()) {
            google_banner(activity);
            return;
        }
        final AdView adView = new AdView(activity, map.get("facebook"), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        adView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                log("failed", "facebook_banner_failed_code_" + adError.getErrorCode());
                google_banner(activity);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                log("loaded", "facebook_banner_loaded");
                // Clearing first keeps only this ad in the row, even if an earlier load already
                // filled it.
                view.removeAllViews();
                view.addView(adView);
                if (text.getVisibility() != View.VISIBLE) {
                    text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        adView.loadAd();
    }

    /**
     * Second link, built the same way on a Google AdView of size BANNER. onAdFailedToLoad writes
     * the integer error code into the log and moves on to dfp_banner.
     */
    private void google_banner(Context activity) {
        if (map.get("google").isEmpty()) {
            dfp_banner(activity);
            return;
        }
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(map.get("google"));
        AdRequest build = new AdRequest.Builder().build();
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                log("loaded", "google_banner_loaded");
                view.removeAllViews();
                view.addView(adView);
                if (text.getVisibility() != View.VISIBLE) {
                    text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                log("failed", "google_banner_failed_code_" + i);
                dfp_banner(activity);
            }
        });
        adView.loadAd(build);
    }

    /**
     * Same as google_banner, but it reads the dfp id and falls through to adg_banner. This lets
     * two Google unit ids be tried in turn.
     */
    private void dfp_banner(Context activity) {
        if (map.get("dfp").isEmpty()) {
            adg_banner(activity);
            return;
        }
        final com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(activity);
        adView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
        adView.setAdUnitId(map.get("dfp"));
        AdRequest build = new AdRequest.Builder().build();
        adView.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                log("loaded", "dfp_banner_loaded");
                view.removeAllViews();
                view.addView(adView);
                if (text.getVisibility() != View.VISIBLE) {
                    text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                log("failed", "dfp_banner_failed_code_" + i);
                adg_banner(activity);
            }
        });
        adView.loadAd(build);
    }

    /**
     * Configures an ADG view with the adg id and the SP frame size. The listener adds the view in
     * onReceiveAd. In onFailedToReceiveAd it logs the error enum and moves on to yandex_banner.
     */
    private void adg_banner(Context activity) {
        if (map.get("adg").isEmpty()) {
            yandex_banner(activity);
            return;
        }
        final ADG adg = new ADG(activity);
        adg.setLocationId(map.get("adg"));
        adg.setAdFrameSize(ADG.AdFrameSize.SP);
        adg.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd() {
                log("loaded", "adg_banner_loaded");
                view.removeAllViews();
                view.addView(adg);
                if (text.getVisibility() != View.VISIBLE) {
                    text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode adgErrorCode) {
                log("failed", "adg_banner_failed_code_" + adgErrorCode);
                yandex_banner(activity);
            }
        });
    }

    /**
     * Yandex 320x50 banner. A failure logs the request error code and hands over to
     * startapp_banner.
     */
    private void yandex_banner(Context activity) {
        if (map.get("yandex").isEmpty()) {
            startapp_banner(activity);
            return;
        }
        final com.yandex.mobile.ads.AdView adView = new com.yandex.mobile.ads.AdView(activity);
        adView.setBlockId(map.get("yandex"));
        adView.setAdSize(com.yandex.mobile.ads.AdSize.BANNER_320x50);
        adView.setAdEventListener(new AdEventListener.SimpleAdEventListener() {
            @Override
            public void onAdLoaded() {
                log("loaded", "yandex_banner_loaded");
                view.removeAllViews();
                view.addView(adView);
                if (text.getVisibility() != View.VISIBLE) {
                    text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAdFailedToLoad(AdRequestError adRequestError) {
                log("failed", "yandex_banner_failed_code_" + adRequestError.getCode());
                startapp_banner(activity);
            }
        });
        adView.loadAd(com.yandex.mobile.ads.AdRequest.builder().build());
    }

    /**
     * Last link, with nothing after it. An empty id, a value without a second part, or a failed
     * load leaves no ad shown by this chain.
     */
    private void startapp_banner(Context activity) {
        if (map.get("startapp").isEmpty()) return;
        String app_id;
        String dev_id;
        try {
            // Pattern.quote is needed because a bare '|' is regex alternation, which matches the
            // empty string and would split between every character. For 'a|b' this gives
            // ['a','b']. A value with no '|' gives one element, so split[1] throws.
            String[] split = map.get("startapp").split(Pattern.quote("|"));
            app_id = split[0];
            dev_id = split[1];
        } catch (Exception e) {
            return;
        }

        // Initializes the StartApp SDK with split[0] and then split[1], before the banner object
        // is created.
        StartAppSDK.init(activity, app_id, dev_id, false);
        StartAppAd.disableSplash();


        // This banner object is not added here. Only the view handed to onReceiveAd is put into
        // the row.
        Banner banner = new Banner(activity);
        banner.setBannerListener(new BannerListener() {
            @Override
            public void onReceiveAd(View view) {
                log("loaded", "startapp_banner_loaded");
                // The listener parameter named view hides the field, so the field is reached
                // through BannerHelper.this.
                BannerHelper.this.view.removeAllViews();
                BannerHelper.this.view.addView(view);
                if (text.getVisibility() != View.VISIBLE) {
                    text.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailedToReceiveAd(View view) {
                log("failed", "google_banner_failed");
            }

            @Override
            public void onClick(View view) {

            }

            @Override
            public void onImpression(View view) {

            }
        });

    }
}
