/* Stand-in for Google Mobile Ads: see AdView. */
package com.google.android.gms.ads;

public enum AdSize {
    BANNER
}
