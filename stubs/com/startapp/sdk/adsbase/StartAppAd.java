/* Stand-in for the StartApp SDK: see StartAppSDK. */
package com.startapp.sdk.adsbase;

public class StartAppAd {
    public static void disableSplash() {
    }
}
