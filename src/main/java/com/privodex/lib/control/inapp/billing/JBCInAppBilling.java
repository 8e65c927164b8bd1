package com.privodex.lib.control.inapp.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;
import com.privodex.lib.control.app.JBCActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Talks to the store's billing service (API 3). What is owned is only ever what the service lists
 * as purchased; a purchase's own answer is not trusted, the list is read again after it.
 */
public class JBCInAppBilling {

    public static final int API_VERSION = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final int REQUEST_CODE = 10001;

    // Response codes of the billing service.
    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ERROR = 6;

    public interface OnPurchaseListener {
        void onPurchaseComplete(String key);
        void onPurchaseError(String key, int errorCode);
    }

    private final Context context;
    private final List<String> productKeys;
    private IInAppBillingService service;

    private final Set<String> ownedKeys = new HashSet<String>();
    private final Map<String, String> priceStrings = new HashMap<String, String>();
    private final Map<String, Long> priceMicros = new HashMap<String, Long>();

    private String purchasingKey;
    private OnPurchaseListener purchasingListener;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
            refresh();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    /**
     * productKeys are the products whose prices are asked for.
     */
    public JBCInAppBilling(Context context, List<String> productKeys) {
        this.context = context.getApplicationContext();
        this.productKeys = productKeys;
    }

    /**
     * Binds the store's billing service; owned products and prices are read once it connects.
     */
    public void connect() {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Reads the owned products and the prices again. Without a service nothing is owned.
     */
    public synchronized void refresh() {
        ownedKeys.clear();
        if (service == null) {
            return;
        }

        try {
            Bundle purchases = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
            ArrayList<String> items = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            if (purchases.getInt("RESPONSE_CODE") == RESULT_OK && items != null) {
                ownedKeys.addAll(items);
            }

            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(productKeys));
            Bundle details = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            ArrayList<String> detailList = details.getStringArrayList("DETAILS_LIST");
            if (details.getInt("RESPONSE_CODE") == RESULT_OK && detailList != null) {
                for (String detail : detailList) {
                    JSONObject object = new JSONObject(detail);
                    priceStrings.put(object.getString("productId"), object.getString("price"));
                    priceMicros.put(object.getString("productId"), object.getLong("price_amount_micros"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized boolean isOwned(String key) {
        return ownedKeys.contains(key);
    }

    /**
     * The store's price text, or null when the store has not told it.
     */
    public synchronized String getPriceString(String key) {
        return priceStrings.get(key);
    }

    /**
     * The store's price in millionths of the currency unit, or null when unknown.
     */
    public synchronized Long getPriceMicros(String key) {
        return priceMicros.get(key);
    }

    /**
     * Opens the store's buy screen for key. Every way it cannot (no service, no activity, the
     * service refusing) ends in onPurchaseError with the service's code.
     */
    public void purchase(Activity activity, final String key, OnPurchaseListener listener) {
        if (service == null || activity == null) {
            listener.onPurchaseError(key, RESULT_BILLING_UNAVAILABLE);
            return;
        }

        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), key, ITEM_TYPE_INAPP, "");
            int response = buy.getInt("RESPONSE_CODE");
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            if (response != RESULT_OK || buyIntent == null) {
                listener.onPurchaseError(key, (response == RESULT_OK) ? RESULT_ERROR : response);
                return;
            }

            purchasingKey = key;
            purchasingListener = listener;
            if (activity instanceof JBCActivity) {
                ((JBCActivity) activity).setOnActivityResultListener(new JBCActivity.OnActivityResultListener() {
                    @Override
                    public void onActivityResult(int requestCode, int resultCode, Intent data) {
                        handleActivityResult(requestCode, resultCode);
                    }
                });
            }
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE, new Intent(), 0, 0, 0);
        } catch (Exception e) {
            purchasingListener = null;
            listener.onPurchaseError(key, RESULT_ERROR);
        }
    }

    /**
     * The store's buy screen has closed: the purchase is complete only when the service now lists
     * the product as owned.
     */
    public boolean handleActivityResult(int requestCode, int resultCode) {
        if (requestCode != REQUEST_CODE || purchasingListener == null) {
            return false;
        }

        OnPurchaseListener listener = purchasingListener;
        String key = purchasingKey;
        purchasingListener = null;
        purchasingKey = null;

        refresh();
        if (isOwned(key)) {
            listener.onPurchaseComplete(key);
        } else {
            listener.onPurchaseError(key, (resultCode == Activity.RESULT_CANCELED) ? RESULT_USER_CANCELED : RESULT_ERROR);
        }
        return true;
    }
}
