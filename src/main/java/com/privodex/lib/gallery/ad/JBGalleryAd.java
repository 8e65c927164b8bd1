package com.privodex.lib.gallery.ad;

import android.content.Context;
import android.view.View;

/**
 * Holds the app's ad supplier for the gallery. Without an adapter, or when it says no ads are
 * used, the gallery shows none.
 */
public class JBGalleryAd {

    /**
     * Makes and drives the gallery's two ad views: a row at the top of the album list and a
     * banner under the photo grid.
     */
    public interface Adapter {
        boolean useAd();

        int getAlbumListAdViewHeight();

        View getAlbumListAdView(Context context);

        void resetAlbumListAdView(View view);

        void releaseAlbumListAdView(View view);

        void loadAlbumListAdView(View view, Runnable loaded, Runnable loadError, boolean forceLoaded);

        int getPhotoListAdViewHeight();

        View getPhotoListAdView(Context context);

        void resetPhotoListAdView(View view);

        void releasePhotoListAdView(View view);

        void loadPhotoListAdView(View view, Runnable loaded, Runnable loadError, boolean forceLoaded);
    }

    private static Adapter adapter;

    public static void setAdapter(Adapter adapter) {
        JBGalleryAd.adapter = adapter;
    }

    /** The adapter when ads are to be shown, otherwise null. */
    public static Adapter getAdapter() {
        return adapter != null && adapter.useAd() ? adapter : null;
    }
}
