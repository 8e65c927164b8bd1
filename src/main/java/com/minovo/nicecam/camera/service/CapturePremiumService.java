/*
 * Connects the capture library's premium-service hooks to the app's in-app purchase data. It maps
 * library feature types to banner types and store product ids, and turns a list of owned product
 * ids into purchase callbacks. It also shows the free-unlock dialog and reports its state. The
 * callback passed to setServiceCallback is stored both here and in the superclass, and
 * performOwnedInApp and showFreeDialog notify only through the field kept here.
 */
package com.minovo.nicecam.camera.service;

import android.content.Context;
import android.view.View;

import com.privodex.lib.control.inapp.JBCInAppFree;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.minovo.nicecam.inapp.InAppBanner;

public class CapturePremiumService extends JBGLCapturePremiumService {
    private static final String TAG = "CapturePremiumService";

    public JBGLCapturePremiumService.Callback callback;

    public CapturePremiumService() {
        super();
    }

    /**
     * Every type other than LAYOUT, including FULL, maps to the FILTER banner.
     */
    private InAppBanner.Type getInAppBannerType(JBGLCapturePremiumService.InAppType inAppType) {
        return inAppType == JBGLCapturePremiumService.InAppType.LAYOUT
                ? InAppBanner.Type.LAYOUT : InAppBanner.Type.FILTER;
    }

    @Override
    public View getInAppBanner(Context context, JBGLCapturePremiumService.InAppType inAppType) {
        return InAppBanner.getBanner(context, getInAppBannerType(inAppType));
    }

    /**
     * The banner must be an InAppBanner, such as the view built by getInAppBanner; any other view
     * makes the cast throw ClassCastException.
     */
    @Override
    public void animateInAppBanner(View banner) {
        ((InAppBanner) banner).animate(null);
    }

    @Override
    public int getInAppBannerHeight(JBGLCapturePremiumService.InAppType inAppType) {
        return InAppBanner.getBannerHeight(getInAppBannerType(inAppType));
    }

    /**
     * All ids are scanned before anything is reported, so repeated ids still give at most one
     * event per type. Either full-pack id wins and sends only FULL, even when filter or layout ids
     * are also present. For example, {"rookie.iap001.filter", "rookie.full"} gives one FULL event.
     * Without a full pack, FILTER is sent before LAYOUT. Unknown ids are ignored, and an empty
     * array sends nothing.
     */
    public void performOwnedInApp(String[] inAppIds) {
        boolean premium = false;
        boolean filter = false;
        boolean layout = false;

        for (String inAppId : inAppIds) {
            if (inAppId.equals("rookie.full")
                    || inAppId.equals("rookie.full2")) {
                premium = true;
            } else if (inAppId.equals("rookie.iap004.magazine")) {
                layout = true;
            } else if (inAppId.equals("rookie.iap001.filter")) {
                filter = true;
            }
        }

        // With no callback set, the scan still runs but nothing is reported.
        if (!premium) {
            if (filter) {
                if (callback != null) {
                    callback.premiumServicePurchased(this, JBGLCapturePremiumService.InAppType.FILTER);
                }
            }
            if (layout) {
                if (callback != null) {
                    callback.premiumServicePurchased(this, JBGLCapturePremiumService.InAppType.LAYOUT);
                }
            }
        } else {
            if (callback != null) {
                callback.premiumServicePurchased(this, JBGLCapturePremiumService.InAppType.FULL);
            }
        }
    }

    @Override
    public boolean getOwnedInApp(JBGLCapturePremiumService.InAppType inAppType) {
        // FULL and any other type fall through to the premium-pack check.
        if (inAppType == JBGLCapturePremiumService.InAppType.FILTER) {
            return JBCInAppService.getOwnedInApp("rookie.iap001.filter");
        } else if (inAppType == JBGLCapturePremiumService.InAppType.LAYOUT) {
            return JBCInAppService.getOwnedInApp("rookie.iap004.magazine");
        } else {
            return JBCInAppService.getOwnedPremiumPack();
        }
    }

    public void showFreeDialog(JBGLCapturePremiumService.FreeType freeType,
                               String subTitle) {

        // The listener reports premiumServiceFreed only when the dialog completes with freed true,
        // passing back the freeType it was given. The "Filter" key here is the same key that
        // getFreed reads for FreeType.FILTER.
        JBCInAppFree.showDialog(new JBCInAppFree.OnDialogListener() {
            @Override
            public void onDialogComplete(boolean freed) {
                if (freed) {
                    callback.premiumServiceFreed(CapturePremiumService.this, freeType);
                }
            }
        }, subTitle, "Filter", "TellFriend_HeavyRain", true, 0.0f);

    }

    @Override
    public boolean getFreed(JBGLCapturePremiumService.FreeType freeType) {
        if (freeType == JBGLCapturePremiumService.FreeType.FILTER) {
            return JBCInAppFree.getFreedForKey("Filter");
        } else {
            return JBCInAppFree.getFreed();
        }
    }

    @Override
    public void setServiceCallback(JBGLCapturePremiumService.Callback callback) {
        // The callback is kept locally because performOwnedInApp and showFreeDialog read this
        // field rather than the superclass's copy.
        this.callback = callback;
        super.setServiceCallback(callback);
    }

}
