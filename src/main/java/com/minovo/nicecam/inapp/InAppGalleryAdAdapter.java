package com.minovo.nicecam.inapp;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;

import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppAdScrollView;
import com.privodex.lib.control.inapp.JBCInAppAdView;
import com.privodex.lib.gallery.ad.JBGalleryAd;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;

/**
 * Supplies gallery ads: a scroll-style view for the album list and a banner view for the photo
 * list. Each reset, release and load method casts its view to the type its matching getter
 * creates, so a view must only be passed to the methods for its own list.
 */
public class InAppGalleryAdAdapter implements JBGalleryAd.Adapter {

    // 인앱 광고 사용 여부를 확인한다.
    @Override
    public boolean useAd() {
        return JBCInAppAd.useAd();
    }

    // 앨범 목록 광고의 높이를 리턴한다.
    public int getAlbumListAdHeight() {
        return (int)JBCInAppAdScrollView.DEFAULT_AD_HEIGHT;
    }

    // 앨범 목록 광고 뷰의 높이를 리턴한다.
    // 여백(Blank) 높이를 포함한다.
    @Override
    public int getAlbumListAdViewHeight() {
        // The view is taller than the ad by the blank height. For example, an ad height of H gives
        // a view height of H + 21.
        return getAlbumListAdHeight() + getAlbumListAdBlankHeight();
    }

    // 광고 뷰를 리턴한다.
    @Override
    public View getAlbumListAdView(Context context) {
        // Passes both the ad height and the larger view height. The two title arguments use the
        // same resource name.
        return new JBCInAppAdScrollView(context, JBResource.getString("advertise_gallery_scroll"), getAlbumListAdHeight(), getAlbumListAdViewHeight(), 0xFFE4E4E4, Color.WHITE, "ad_facebook_scroll_empty_title", "ad_facebook_scroll_empty_title");
    }

    // 광고 뷰 설정을 리셋한다.
    @Override
    public void resetAlbumListAdView(View view) {
        ((JBCInAppAdScrollView) view).resetAd();
    }

    // 광고 뷰를 해제한다.
    @Override
    public void releaseAlbumListAdView(View view) {
        ((JBCInAppAdScrollView) view).release();
    }

    // 광고를 로드한다.
    @Override
    public void loadAlbumListAdView(View view, final Runnable loadeded, final Runnable loadError, boolean forceLoaded) {
        ((JBCInAppAdScrollView) view).loadAd(forceLoaded);

        // 인앱 광고 리스너 설정
        ((JBCInAppAdScrollView) view).setOnAdListener(new JBCInAppAdView.OnAdListener() {
            @Override
            public void onAdLoaded() {
                // Either callback may be null and is then skipped. An error never runs the loaded
                // callback.
                if (loadeded != null) {
                    loadeded.run();
                }
            }

            @Override
            public void onAdError(Error error) {
                if (loadError != null) {
                    loadError.run();
                }
            }
        });
    }

    // 앨범 목록 광고 뷰의 여백 높이를 리턴한다.
    public int getAlbumListAdBlankHeight() {
        return 21;
    }

    // 사진 목록 광고 뷰의 높이를 Dip 단위로 리턴한다.
    public int getPhotoListAdViewHeightDip() {
        // Integer.parseInt throws NumberFormatException if this string resource does not hold a
        // plain integer.
        return Integer.parseInt(JBResource.getString("advertise_gallery_height_dip"));
    }

    // 사진 목록 광고 뷰의 높이를 Pixel 단위로 리턴한다.
    @Override
    public int getPhotoListAdViewHeight() {
        return JBResource.getPxInt(getPhotoListAdViewHeightDip());
    }

    // 사진 목록의 광고 뷰를 설정한다.
    @Override
    public View getPhotoListAdView(Context context) {
        // 광고 location 설정을 위한 초기 값 설정
        int width = JBDevice.getDisplaySize().getShortLength();
        // The width is the display's short side, so the banner keeps one width in either
        // orientation. The container and the ad area use the same size.
        Rect container = new Rect(0, 0, width, JBResource.getPxInt(getPhotoListAdViewHeightDip()));

        Rect adSize = new Rect(0, 0, width, JBResource.getPxInt(getPhotoListAdViewHeightDip()));

        // Builds the ad id types from one AdMob id string and one Facebook id string.
        JBCInAppAdBannerView mAdView = new JBCInAppAdBannerView(context, JBCInAppAdBannerView.getFacebookAdmobIdTypes(JBResource.getString("advertise_gallery_admob"), JBResource.getString("advertise_gallery_facebook")), container, adSize, JBResource.getColor("advertise_gallery"), JBResource.getDrawable("native_ad_gallery"));
        mAdView.setAdMenuType(JBCInAppAd.MenuType.GALLERY_BANNER);

        return mAdView;
    }

    // 광고 뷰 설정을 리셋한다.
    @Override
    public void resetPhotoListAdView(View view) {
        ((JBCInAppAdBannerView) view).resetAd();
    }

    // 광고 뷰를 해제한다.
    @Override
    public void releasePhotoListAdView(View view) {
        ((JBCInAppAdBannerView) view).release();
    }

    // 광고를 로드한다.
    @Override
    public void loadPhotoListAdView(View view, final Runnable loadeded, final Runnable loadError, boolean forceLoaded) {
        ((JBCInAppAdBannerView) view).loadAd(forceLoaded);

        // 인앱 광고 리스너 설정
        ((JBCInAppAdBannerView) view).setOnAdListener(new JBCInAppAdView.OnAdListener() {
            @Override
            public void onAdLoaded() {
                if (loadeded != null) {
                    loadeded.run();
                }
            }

            @Override
            public void onAdError(Error error) {
                if (loadError != null) {
                    loadError.run();
                }
            }
        });
    }
}
