package com.privodex.lib.control.inapp;

/**
 * Whether ads are shown, and the places they are shown in.
 */
public class JBCInAppAd {

    public enum MenuType {
        GALLERY_BANNER
    }

    /** Ads are shown until the premium pack is bought. */
    public static boolean useAd() {
        return !JBCInAppService.getOwnedPremiumPack();
    }
}
