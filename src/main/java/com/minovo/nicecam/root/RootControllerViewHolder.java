/*
 * Holds the main preview views and a full-size background view placed behind them, and shows or
 * hides that background by changing its alpha, either at once or through an animator.
 * setMainViewHolder must run first, because it creates the background view that every other method
 * uses.
 */
package com.minovo.nicecam.root;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.minovo.nicecam.ui.photoview.PhotoViewAttacher;

public class RootControllerViewHolder {

    // 전체 레이아웃
    public RelativeLayout rootLayout;

    // Main 이미지 보여지는 View
    public ImageView mainPreviewImage;

    // Main PhotoView Zoom 처리해주는 Attacher
    public PhotoViewAttacher mainPreviewAttacher;

    public void setMainViewHolder(RelativeLayout baseLayout, ImageView mainPreviewImage, PhotoViewAttacher mainPreviewAttacher) {

        this.rootLayout = baseLayout;
        this.mainPreviewImage = mainPreviewImage;
        this.mainPreviewAttacher = mainPreviewAttacher;

        // 이미지 영역 뒤에 깔리는 레이아웃
        backgroundView = new View(rootLayout.getContext());
        backgroundView.setBackgroundColor(JBResource.getColor("adjust_imageview_background"));
        backgroundView.setAlpha(0.0f);
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Index 0 puts the background below every existing child of the root layout, so it sits
        // behind the preview image. It starts hidden at alpha 0.
        rootLayout.addView(backgroundView, 0);
    }

    // =============================================================================================
    // Background
    // =============================================================================================

    // 이미지 영역 뒤에 깔리는 레이아웃
    private View backgroundView;

    // 백그라운드 보여줌 애니메이션
    public Animator getShowBackgroundAnimator() {
        // The animator is only built here, not started; it targets alpha 1, and the hide animator
        // below targets 0.
        return JBAnimator.getObjectAnimator(backgroundView, JBAnimator.Property.ALPHA, 1.0f);
    }

    // 백그라운드 숨김 애니메이션
    public Animator getHideBackgroundAnimator() {
        return JBAnimator.getObjectAnimator(backgroundView, JBAnimator.Property.ALPHA, 0.0f);
    }

    // 백그라운드 즉시 보여줌
    public void showBackground() {
        backgroundView.setAlpha(1.0f);
    }

    // 백그라운드 즉시 숨김
    public void hideBackground() {
        backgroundView.setAlpha(0.0f);
    }
}
