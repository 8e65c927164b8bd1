package com.privodex.lib.gl.capture.service;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.minovo.nicecam.camera.service.CapturePremiumService;
import com.minovo.nicecam.inapp.InAppView;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppService;

import java.util.HashMap;

/**
 * The camera's shop: shows the upgrade view (InAppView) and tells the Callback when it opens,
 * closes and when something was bought. What is owned and freed is answered by the app's
 * subclass (CapturePremiumService), which newService() makes.
 */
public abstract class JBGLCapturePremiumService {

    public enum InAppType { FULL, LAYOUT, FILTER, SETTING }

    /**
     * FILTER unlocks the free-with-review filters; GENERAL is anything else unlocked for free.
     */
    public enum FreeType { FILTER, GENERAL }

    public interface Callback {
        void premiumServicePurchased(JBGLCapturePremiumService service, InAppType purchaseResult);
        void premiumServiceFreed(JBGLCapturePremiumService service, FreeType freeResult);
        void premiumServiceShopWillAppear(JBGLCapturePremiumService service, View shopView);
        void premiumServiceShopWillClose(JBGLCapturePremiumService service, View shopView);
    }

    private static JBGLCapturePremiumService service;

    private Callback serviceCallback;
    private InAppView shopView;

    public JBGLCapturePremiumService() {
    }

    public static JBGLCapturePremiumService newService() {
        service = new CapturePremiumService();
        return service;
    }

    public static JBGLCapturePremiumService getService() {
        return service;
    }

    public static void releaseService() {
        service = null;
    }

    public void setServiceCallback(Callback callback) {
        this.serviceCallback = callback;
    }

    /**
     * The shop being shown, or null.
     */
    public View getShopView() {
        return shopView;
    }

    /**
     * True while the shop is shown: the back key then closes it.
     */
    public boolean onBackPressed() {
        return shopView != null;
    }

    /**
     * Fades the shop in over parent; completion runs once it is shown.
     */
    public void presentShopView(ViewGroup parent, InAppType inAppType, Runnable completion) {
        createShopView(parent.getContext(), inAppType);
        shopView.present(parent, new HashMap<String, String>(), completion);
    }

    /**
     * Puts the shop over parent at once; completion runs right after.
     */
    public void presentShopViewWithoutAnimation(ViewGroup parent, InAppType inAppType, Runnable completion, HashMap<String, String> parameters) {
        createShopView(parent.getContext(), inAppType);
        JBCLog.logEvent("PremiumUpgrade", JBCLog.getParams("Route", getAccessPoint(inAppType)));
        parent.addView(shopView);

        if (completion != null) {
            completion.run();
        }
    }

    /**
     * Fades the shop out and removes it; completion runs afterwards.
     */
    public void releaseShopView(View view, Runnable completion) {
        if (view == shopView) {
            shopView = null;
        }
        ((InAppView) view).release(completion);
    }

    private void createShopView(Context context, InAppType inAppType) {
        shopView = new ShopView(context, getAccessPoint(inAppType), new JBCAbstractInAppView.OnInAppViewListener() {
            @Override
            public void onInAppViewPurchased(JBCAbstractInAppView inAppView, String productId) {
                performOwnedInApp(new String[] { productId });
                JBCInAppService.showPurchaseDialog(null);

                if (serviceCallback != null) {
                    serviceCallback.premiumServiceShopWillClose(JBGLCapturePremiumService.this, shopView);
                }
            }

            @Override
            public void onInAppViewClosed(JBCAbstractInAppView inAppView) {
                if (serviceCallback != null) {
                    serviceCallback.premiumServiceShopWillClose(JBGLCapturePremiumService.this, shopView);
                }
            }
        });

        if (serviceCallback != null) {
            serviceCallback.premiumServiceShopWillAppear(this, shopView);
        }
    }

    private static String getAccessPoint(InAppType inAppType) {
        if (inAppType == InAppType.SETTING) {
            return "Settings";
        } else if (inAppType == InAppType.LAYOUT) {
            return "Collage";
        } else if (inAppType == InAppType.FILTER) {
            return "Filter";
        }
        return "Camera";
    }

    /**
     * Asks the user to unlock freeType's items for free (see JBCInAppFree).
     */
    public abstract void showFreeDialog(FreeType freeType, String subTitle);

    /**
     * Reports the given products as bought through Callback.premiumServicePurchased.
     */
    public abstract void performOwnedInApp(String[] inAppIds);

    public abstract View getInAppBanner(Context context, InAppType inAppType);

    public abstract void animateInAppBanner(View banner);

    public abstract int getInAppBannerHeight(InAppType inAppType);

    public abstract boolean getOwnedInApp(InAppType inAppType);

    public abstract boolean getFreed(FreeType freeType);

    /**
     * The upgrade view with the route it was opened from and the listener it reports to.
     */
    private static class ShopView extends InAppView {

        ShopView(Context context, String accessPoint, JBCAbstractInAppView.OnInAppViewListener listener) {
            super(context);
            this.accessPoint = accessPoint;
            this.inAppViewListener = listener;
        }
    }
}
