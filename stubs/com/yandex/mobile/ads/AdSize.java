/* Stand-in for Yandex Mobile Ads: see AdView. */
package com.yandex.mobile.ads;

public enum AdSize {
    BANNER_320x50
}
