/*
 * Stand-in for the Play Store's in-app billing service (the AIDL interface IInAppBillingService,
 * billing API 3), which no registry serves. Only the calls JBCInAppBilling makes. It answers
 * unpaid: nothing is owned, no product details are known, and a purchase does not go through
 * (getBuyIntent answers BILLING_UNAVAILABLE and carries no buy intent).
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        /**
         * Whatever the binder, the answer is the unpaid service below.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            return new Stub() {
                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return 0;
                }

                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 0);
                    bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                    return bundle;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 3);
                    return bundle;
                }

                @Override
                public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("RESPONSE_CODE", 0);
                    bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                    bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                    bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                    return bundle;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
