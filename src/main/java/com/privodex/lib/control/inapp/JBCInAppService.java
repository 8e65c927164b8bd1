package com.privodex.lib.control.inapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.privodex.lib.control.inapp.billing.JBCInAppBilling;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBResource;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The app's store: which products are owned, their prices, buying, and the limited-time offer's
 * count-down. Ownership comes from the billing service alone (see JBCInAppBilling); before it has
 * answered, nothing is owned.
 */
public class JBCInAppService {

    public static final String PREMIUM_PACK = "rookie.full2";
    public static final String PREMIUM_PACK_LIMITED = "rookie.full";

    private static final List<String> PRODUCT_KEYS = Arrays.asList(PREMIUM_PACK, PREMIUM_PACK_LIMITED,
            "rookie.iap001.filter", "rookie.iap002.sticker", "rookie.iap003.shape", "rookie.iap004.magazine");

    /**
     * List prices shown while the store has not told its own.
     */
    private static final Map<String, Double> LIST_PRICES = new HashMap<String, Double>();

    static {
        LIST_PRICES.put(PREMIUM_PACK, 9.99);
        LIST_PRICES.put(PREMIUM_PACK_LIMITED, 5.99);
    }

    private static final double SINGLE_PACK_LIST_PRICE = 1.99;

    /**
     * The limited-time offer lasts this long (ms) from the first time it is shown.
     */
    public static final long COUNT_DOWN_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String COUNT_DOWN_START_KEY = "JBCInAppService_CountDownStart";

    private static JBCInAppBilling billing;

    private JBCInAppService() {}

    /**
     * Created and connected on first use, from the current activity's application.
     */
    private static JBCInAppBilling getBilling() {
        if (billing == null && JBFeature.isCurrentActivity()) {
            billing = new JBCInAppBilling(JBFeature.getCurrentActivity(), PRODUCT_KEYS);
            billing.connect();
        }
        return billing;
    }

    /**
     * True when key is bought, or when the premium pack, which holds every pack, is.
     */
    public static boolean getOwnedInApp(String key) {
        JBCInAppBilling billing = getBilling();
        return billing != null && (billing.isOwned(key) || getOwnedPremiumPack());
    }

    public static boolean getOwnedPremiumPack() {
        JBCInAppBilling billing = getBilling();
        return billing != null && (billing.isOwned(PREMIUM_PACK) || billing.isOwned(PREMIUM_PACK_LIMITED));
    }

    /**
     * The store's price text, else the list price in dollars, e.g. "$9.99".
     */
    public static String getPriceString(String key) {
        JBCInAppBilling billing = getBilling();
        String price = (billing == null) ? null : billing.getPriceString(key);
        return (price != null) ? price : String.format(Locale.US, "$%.2f", getListPrice(key));
    }

    public static Number getPriceNumber(String key) {
        JBCInAppBilling billing = getBilling();
        Long micros = (billing == null) ? null : billing.getPriceMicros(key);
        return (micros != null) ? micros / 1000000.0 : getListPrice(key);
    }

    private static double getListPrice(String key) {
        Double price = LIST_PRICES.get(key);
        return (price != null) ? price : SINGLE_PACK_LIST_PRICE;
    }

    /**
     * Opens the store's buy screen over the current activity; the listener hears how it ended.
     */
    public static void purchase(String key, JBCInAppBilling.OnPurchaseListener listener) {
        JBCInAppBilling billing = getBilling();
        if (billing == null) {
            listener.onPurchaseError(key, JBCInAppBilling.RESULT_BILLING_UNAVAILABLE);
            return;
        }
        billing.purchase(JBFeature.getCurrentActivity(), key, listener);
    }

    /**
     * Thanks the user for a purchase; completion runs when the dialog is closed.
     */
    public static void showPurchaseDialog(Runnable completion) {
        JBFeature.showPositiveNoCancelDialog(JBResource.getString("iap_purchase_title"),
                JBResource.getString("iap_purchase_message"), completion);
    }

    // ***************************************************************************************
    // region Count-down

    private static SharedPreferences getPreferences() {
        return JBFeature.getCurrentActivity().getSharedPreferences("JBCInAppService", Context.MODE_PRIVATE);
    }

    /**
     * Starts the limited-time offer's count-down the first time; later calls keep the first start.
     */
    public static void newCountDown() {
        SharedPreferences preferences = getPreferences();
        if (!preferences.contains(COUNT_DOWN_START_KEY)) {
            preferences.edit().putLong(COUNT_DOWN_START_KEY, System.currentTimeMillis()).commit();
        }
    }

    /**
     * Milliseconds since the count-down started (0 when it has not).
     */
    public static long getCountDownDuration() {
        SharedPreferences preferences = getPreferences();
        if (!preferences.contains(COUNT_DOWN_START_KEY)) {
            return 0;
        }
        return System.currentTimeMillis() - preferences.getLong(COUNT_DOWN_START_KEY, 0);
    }

    /**
     * True while the offer runs: duration lies within COUNT_DOWN_INTERVAL.
     */
    public static boolean availableCountDownWithInterval(long duration) {
        return duration >= 0 && duration < COUNT_DOWN_INTERVAL;
    }

    /**
     * The time left, "HH:MM:SS".
     */
    public static String getCountDownString(long duration) {
        long left = Math.max(0, COUNT_DOWN_INTERVAL - duration) / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", left / 3600, (left / 60) % 60, left % 60);
    }

    /**
     * The time passed in five-minute steps, for logs, e.g. "10-15".
     */
    public static String getCountDownFiveMinuteString(long duration) {
        long step = duration / (5 * 60 * 1000L) * 5;
        return step + "-" + (step + 5);
    }

    // endregion
}
