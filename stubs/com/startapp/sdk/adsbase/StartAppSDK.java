/* Stand-in for the StartApp SDK, which is not served here. Initialising it does nothing. */
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppSDK {
    public static void init(Context context, String accountId, String appId, boolean returnAds) {
    }
}
