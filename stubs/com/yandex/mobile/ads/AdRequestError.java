/* Stand-in for Yandex Mobile Ads: see AdView. */
package com.yandex.mobile.ads;

public class AdRequestError {
    public static class Code {
        public static final int NO_FILL = 4;
    }

    private final int code;

    public AdRequestError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
