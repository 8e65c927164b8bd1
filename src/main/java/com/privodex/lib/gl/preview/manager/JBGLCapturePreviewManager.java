/*
 * Shows a freshly captured photo full screen, over a dark base, with a bottom button bar and an
 * optional ad strip, and passes the user's delete, edit and save choices to an OnPreviewListener.
 * The owner adds the manager with startShowPreviewControllerAnimatedWithOptionView, gives it a
 * JBGLCameraBitmap and JBMetadata, then calls finishShowPreviewControllerAnimated to fade the
 * image in. Saving attaches an overlay with a glass zoom view, waits for the camera bitmap's
 * processed original, writes it with its metadata and hands the result to a JBSocialViewManager.
 * The social view manager's events come back here to go back, cancel, confirm or show the share
 * view. Animated steps are wrapped in JBCInteraction.beginIgnoringAllEvents and
 * endIgnoringAllEvents, so input stays blocked until each completion runs. release and
 * releaseBitmap tear down views and bitmaps separately, each at most once.
 */
package com.privodex.lib.gl.preview.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.control.JBCLog;
import com.privodex.lib.control.inapp.JBCAbstractInAppView;
import com.privodex.lib.control.inapp.JBCInAppAd;
import com.privodex.lib.control.inapp.JBCInAppAdBannerView;
import com.privodex.lib.control.inapp.JBCInAppService;
import com.privodex.lib.control.ui.JBCBaseLayout;
import com.privodex.lib.gl.camera.JBGLCameraBitmap;
import com.privodex.lib.gl.capture.service.JBGLCaptureLogService;
import com.privodex.lib.gl.capture.service.JBGLCapturePremiumService;
import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewBottomLayout;
import com.privodex.lib.gl.preview.ui.JBGLCapturePreviewNotificationView;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBFeature;
import com.privodex.lib.others.JBMetadata;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.JBThread;
import com.privodex.lib.ui.JBGlassZoomView;
import com.privodex.social.ui.JBSocialSaveView;
import com.privodex.social.ui.JBSocialViewManager;
import com.privodex.social.ui.JBSocialViewable;
import com.minovo.nicecam.Helpers.AdsBuilder.BannerHelper;

import java.util.Map;

/**
 * Full-screen RelativeLayout that takes every touch itself, receives bottom-bar callbacks and
 * social view manager events, and keeps the capture state between them. Layer order is fixed in
 * the constructor: dark base view, top region, photo, ad strip, then the bottom bar on top; the
 * overlay layer is attached only during the save flow.
 */
public class JBGLCapturePreviewManager extends RelativeLayout
        implements JBGLCapturePreviewBottomLayout.OnBottomListener, JBSocialViewManager.OnEventListener {

    // TAG
    private final String TAG = "CapturePreviewManager";

    // 리스너 정의.
    public interface OnPreviewListener {
        /**
         * Called after the bottom bar's delete goes through cameraBitmap.runAsyncWaitProcess, or
         * directly when the social save screen reports HOME.
         */
        void onPreviewCanceled(JBGLCapturePreviewManager previewManager);

        /**
         * Called after the bottom bar's edit goes through cameraBitmap.runAsyncWaitProcess, and
         * when the social save screen reports EDIT; in the EDIT case the listener reference is
         * cleared afterwards.
         */
        void onPreviewConfirmed(JBGLCapturePreviewManager previewManager);
    }

    // Owner
    public OnPreviewListener previewListener;

    // 기본 데이터.
    public JBGLCameraBitmap cameraBitmap;
    /**
     * Capture metadata that onBottomShare writes together with the original bitmap, so setMetadata
     * must run before a save and before release clears it.
     */
    public JBMetadata metadata;
    /**
     * Processed bitmap taken from the camera bitmap; it is shown in imageView and passed to the
     * glass zoom view and the social save view, and only releaseBitmap recycles it.
     */
    private Bitmap cameraOptimizedBitmap;

    // Root view.
    private ImageView baseView;
    /**
     * Photo view; it starts fully transparent and its height excludes the ad strip. It is null
     * after release.
     */
    public ImageView imageView;
    /**
     * Full-size layer added only when saving starts and removed when the social screen goes back;
     * while it is attached, getHideViewsAnimator slides the whole manager away instead of fading
     * its parts.
     */
    public RelativeLayout overlayLayout;
    private RelativeLayout previewTopLayout;

    // 광고
    private int previewAdHeightDip = 0;
    /**
     * Black strip pinned to the bottom that holds the banner; refreshLayoutForAd sets it to null,
     * which is why every ad animation branch checks it.
     */
    private JBCBaseLayout adLayout;
    private ImageView adBackgroundView;
    private JBCInAppAdBannerView adBannerView;

    // 돋보기 뷰.
    public JBGlassZoomView glassZoomView;
    /**
     * Spinner shown while the preview is being prepared; only the most recently created one is
     * tracked for hideIndicatorView.
     */
    private ProgressBar indicatorView;

    private JBGLCapturePreviewNotificationView notificationView;

    // Bottom menu view.
    public enum BottomMenuItemType {
        BACK, EDIT, SAVE
    }

    private JBGLCapturePreviewBottomLayout previewBottomLayout;

    // 인앱 관련.
    private JBCAbstractInAppView presentedInAppView;

    // Social view manager.
    public JBSocialViewManager socialViewManager;

    private int previewBottomLayoutMinHeight;
    /**
     * Pixel height of the area above the bottom bar: display height minus bottomLayoutHeight, e.g.
     * 1920 - 250 = 1670 on a 1920-pixel-tall display.
     */
    private float previewHeight;
    /**
     * Bottom bar height, used directly as a pixel value in layout params and in the frame maths.
     */
    private float bottomLayoutHeight;

    /**
     * Makes release run only once.
     */
    private boolean released = false;
    /**
     * Separate guard for releaseBitmap, so views and bitmaps can be freed independently, each only
     * once.
     */
    private boolean releasedBitmap = false;

    /**
     * Capture preview manager initializer.
     * @param context
     *      Context
     */
    public JBGLCapturePreviewManager(Context context) {
        super(context);

        // 기본 뷰 사이즈 초기화.
        initViewSizeValue(JBCInAppAd.useAd());

        // 기본 뷰들 초기화.
        initRootLayout(context);
        // initTopBottomLayout reads previewHeight, bottomLayoutHeight and previewAdHeightDip, so
        // initViewSizeValue must have run first.
        initTopBottomLayout(context);

        // 뷰 구성.
        addView(baseView);
        // Children added later draw above earlier ones, so the photo covers the top region and the
        // bottom bar covers everything else.
        addView(previewTopLayout);
        addView(imageView);

        if (adLayout != null) addView(adLayout);
        addView(previewBottomLayout);
    }

    private void initViewSizeValue(boolean isNeedAd) {
        // Bottom 영역 높이 설정.
        previewBottomLayoutMinHeight = (int) JBResource.getDimension("capture_preview_bottomlayout_height");
        // The ad strip is 70 dip when ads are used and 0 otherwise; callers convert it to pixels
        // with JBResource.getPxInt when they need it.
        previewAdHeightDip = isNeedAd ? 70 : 0;
        JBResource.getPxInt(previewAdHeightDip);

        // Exif edit view 높이 설정.
        bottomLayoutHeight = 250;

        // Preview 높이 설정.
        previewHeight = JBDevice.getDisplaySize().height - bottomLayoutHeight;
    }

    /**
     * Init root layout.
     * Add base view, releated to actual image.
     * Black background view.
     * @param context
     *      Context.
     */
    private void initRootLayout(Context context) {
        // baseView and overlayLayout share this one match-parent params object.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        baseView = new ImageView(context);
        baseView.setLayoutParams(params);
        baseView.setBackgroundColor(Color.parseColor("#141414"));

        overlayLayout = new RelativeLayout(context);
        overlayLayout.setLayoutParams(params);

        // Children are not clipped to their bounds, so views moved by translation or zoom
        // animations can still draw outside them.
        setClipChildren(false);
    }

    /**
     * Init final layout.
     * Add previews, UI and another options.
     * @param context
     *      Context.
     */
    private void initTopBottomLayout(Context context) {
        // For top.
        previewTopLayout = new RelativeLayout(context);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) previewHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        previewTopLayout.setLayoutParams(params);

        int previewAdHeightPx = JBResource.getPxInt(previewAdHeightDip);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout outerLinearLayout = new LinearLayout(context);
        outerLinearLayout.setOrientation(LinearLayout.VERTICAL);
        outerLinearLayout.setLayoutParams(params);

        // The ad strip is created whether or not ads are used; its height comes from
        // previewAdHeightPx.
        adLayout = new JBCBaseLayout(context);
        adLayout.setBackgroundColor(Color.parseColor("#000000"));
        adLayout.setViewAlignment(JBCBaseLayout.ViewAlignment.FILL);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, previewAdHeightPx);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        adLayout.setLayoutParams(params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        LinearLayout innerLinearLayout = new LinearLayout(context);
        innerLinearLayout.setLayoutParams(params);
        adLayout.addView(innerLinearLayout);

        // BannerHelper loads the banner into the inner layout that fills the ad strip.
        BannerHelper.instance().load(context, innerLinearLayout);

        // The photo height leaves room for the ad strip below it.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)previewHeight - previewAdHeightPx);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageView = new ImageView(context);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Stays invisible until showImageViewAnimatedWithCompletion fades it in.
        imageView.setAlpha(0.0f);

        // For bottom.
        params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) bottomLayoutHeight);
        previewBottomLayout = new JBGLCapturePreviewBottomLayout(context);
        previewBottomLayout.setLayoutParams(params);

        // Gone before init view.
        Rect rect = getBottomLayoutFrameWithHidden(true);
        // The bar starts just past the right edge and just above the ad strip. Example: on a
        // 1080x1920 display with getPxInt(70) returning 210, the hidden frame gives left 1080 and
        // top 1920 - 250 = 1670, so the bar goes to x 1080, y 1460, and the photo is 1670 - 210 =
        // 1460 pixels tall.
        previewBottomLayout.setX(rect.left);
        previewBottomLayout.setY(rect.top - previewAdHeightPx);
    }

    /**
     * Release for capture preview manager.
     * Release all views, and set GC.
     */
    public void release() {
        // A second call does nothing. After release imageView and metadata are null, so methods
        // that use them must not be called.
        if (released == false) {
            released = true;

            metadata = null;

            // Bottom layout release.
            if (previewBottomLayout != null) {
                previewBottomLayout.release();
                previewBottomLayout.removeAllViews();
            }

            // 이미지 View 초기화 + display list를 비운다.
            imageView.setImageBitmap(null);
            imageView = null;

            // 광고 초기화.
            if (adBannerView != null) adBannerView.resetAd();

            // 현재 layout 의 모든 View를 제거한다.
            removeAllViews();

            // Detaches from the parent that startShowPreviewControllerAnimatedWithOptionView added
            // it to.
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }

            System.gc();
        }
    }

    public void releaseBitmap() {
        // Bitmaps are freed apart from the views, so the owner decides when the bitmap goes,
        // before or after release.
        if (releasedBitmap == false) {
            releasedBitmap = true;

            // Clear bitmap.
            if (cameraBitmap != null) {
                cameraBitmap.release();
                cameraBitmap = null;
            }

            // 카메라 전처리 Bitmap 초기화.
            if (cameraOptimizedBitmap != null) {
                // Once recycled, neither imageView nor any zoom or save view built from this
                // bitmap may draw it again.
                cameraOptimizedBitmap.recycle();
                cameraOptimizedBitmap = null;
            }
        }
    }

    /**
     * Set on preview listener.
     * @param listener
     *      Final view will show on the screen.
     *      Preview will be canceled.
     *      Request save.
     */
    public void setOnPreviewListener(final OnPreviewListener listener) {
        previewListener = listener;
    }

    /**
     * Set bitmap to final view and service module.
     * OpenGL render service.
     * Origin bitmap will be processed, and will save to file.
     * Thumbnail bitmap will be shown on the screen.
     * @param cameraRenderBitmap
     */
    public void setCameraBitmap(JBGLCameraBitmap cameraRenderBitmap) {
        // Must be called before the bottom bar is used: the bottom listener is attached only here,
        // and every bottom action reads cameraBitmap.
        cameraBitmap = cameraRenderBitmap;

        // 카메라 전처리 -> 원본 성능 향상을 위함.
        cameraOptimizedBitmap = cameraRenderBitmap.getOptimizedBitmap();

        // 실제로 보여질 전처리 이미지만 가진다.
        imageView.setImageBitmap(cameraOptimizedBitmap);

        // Listener 연결.
        if (adBannerView != null) adBannerView.setVisibility(VISIBLE);
        // Bottom bar callbacks reach this manager only from here on.
        previewBottomLayout.setOnBottomListener(this);
    }

    /**
     * Set metadata from process done(image capture done) -> camera ovelay layout to this image.
     * @param metadata
     */
    public void setMetadata(JBMetadata metadata) {
        this.metadata = metadata;
    }

    /**
     * Get metadata.
     * @return
     */
    public JBMetadata getMetadata() {
        return metadata;
    }

    /**
     * Get image view, set from camera cameraBitmap.
     * @return
     *      Image View.
     */
    public ImageView getImageView() {
        return imageView;
    }

    /**
     * Get original bitmap.
     * @return
     *      Original bitmap.
     */
    public Bitmap getBitmap() {
        // Requires setCameraBitmap beforehand and no releaseBitmap since, because cameraBitmap is
        // used without a null check.
        return cameraBitmap.getOriginalBitmap();
    }

    /**
     * Get show views animator.
     * Make view alpha animated.
     * @return
     *      Animator for showing views.
     */
    public Animator getShowViewsAnimator() {
        // Fades only the dark base view in from transparent; the photo has its own fade in
        // showImageViewAnimatedWithCompletion.
        return JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
    }

    /**
     * Get hide views animator.
     * Make view gone, alpha, position animated.
     * @return
     *      For hide views animator.
     */
    public Animator getHideViewsAnimator() {
        AnimatorSet animatorSet = new AnimatorSet();

        // Start X is the bar's current left edge in window coordinates and end X is the hidden
        // frame's left edge, e.g. 0 to 1080 on a 1080-wide display.
        Rect rect = new Rect();
        previewBottomLayout.getGlobalVisibleRect(rect);
        float srcX = rect.left;
        float dstX = getBottomLayoutFrameWithHidden(true).left;

        // overlay 레이아웃이 붙어 있으면.
        if (overlayLayout.getParent() != null) {
            // While the save overlay is attached, the zoom view covers the screen, so the whole
            // manager is pushed right by its measured width.
            animatorSet.playTogether(
                    JBAnimator.getObjectAnimator(this, JBAnimator.Property.TRANSLATION_X, getMeasuredWidth())
            );
        }
        // 그렇지 않으면.
        else {
            // 애니메이션 세팅.
            if (adLayout == null) {
                animatorSet.playTogether(
                        JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0.0f),
                        JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0.0f),
                        JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, srcX, dstX)
                );
            } else {
                // The ad strip reuses the bar's start and end X, so both leave together.
                animatorSet.playTogether(
                        JBAnimator.getObjectAnimator(baseView, JBAnimator.Property.ALPHA, 0.0f),
                        JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0.0f),
                        JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, srcX, dstX),
                        JBAnimator.getObjectAnimator(adLayout, JBAnimator.Property.TRANSLATION_X, srcX, dstX)
                );
            }
        }

        // Returned unstarted and without a duration; getHideViewsAnimatedWithCompletion sets 300
        // ms.
        return animatorSet;
    }

    /**
     * Get animator for hidding views.
     * COmpletion will handle at the end.
     * @param completion
     *      Socket handling when animation ended.
     * @return
     *      Animator for hiding views.
     */
    public Animator getHideViewsAnimatedWithCompletion(final Runnable completion) {
        Animator animator = getHideViewsAnimator();
        animator.setDuration(300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A null completion is allowed and simply skipped.
                if (completion != null) completion.run();
            }
        });

        return animator;
    }

    /**
     * Socket method for platform (Android).
     * 기본 Final view는 최종 저장 전 화면이다.
     * 인앱이 떠있을경우는 인앱을 닫는다.
     * 소셜뷰 매니저가 떠있을 경우는 소셜뷰매니저를 닫는다.
     * 되돌아 갈곳이 없으면 저장해야 할지 말지를 결정한다.
     */
    public void onBackPressed() {
        // Precedence: an open in-app view closes first, then an open social screen goes back, and
        // only when neither is open does back act like the delete button.
        if (presentedInAppView != null) {
            onInAppViewClosed(presentedInAppView);
        }
        else if (socialViewManager != null) {
            // Uses the same BACK handling the social screen triggers, which clears
            // socialViewManager, so the next back press reaches onBottomCancel.
            this.socialViewManagerOnEvented(socialViewManager, JBSocialViewManager.Event.BACK);
        }
        else {
            this.onBottomCancel();
        }
    }

    /********************************************
     * [Bottom view]
     * - 삭제 / 편집 / 저장
     ********************************************/
    @Override
    public void onBottomCancel() {
        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Delete"));
        // The listener call is deferred through cameraBitmap.runAsyncWaitProcess rather than made
        // directly; previewListener must be non-null when it runs.
        cameraBitmap.runAsyncWaitProcess(
                new Runnable() {
                    @Override
                    public void run() {
                        previewListener.onPreviewCanceled(JBGLCapturePreviewManager.this);
                    }
                });
    }

    @Override
    public void onBottomEdit() {
        // Input stays blocked from the tap until the listener has been told, so a second tap
        // cannot start another action in the meantime.
        JBCInteraction.beginIgnoringAllEvents();
        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Edit"));
        cameraBitmap.runAsyncWaitProcess(
                new Runnable() {
                    @Override
                    public void run() {
                        previewListener.onPreviewConfirmed(JBGLCapturePreviewManager.this);
                        JBCInteraction.endIgnoringAllEvents();

                    }
                });
    }

    @Override
    public void onBottomShare() {
        JBGLCaptureLogService.getService().logEventPreviewRoom(JBCLog.getParams("Preview", "Save"));
        // overlay 레이아웃 -> 최
        addView(overlayLayout);
        glassZoomView = new JBGlassZoomView(getContext(), cameraOptimizedBitmap, imageView);
        glassZoomView.setLayoutParams(baseView.getLayoutParams());
        overlayLayout.addView(glassZoomView);

        // 미리 로딩해둔다.
        JBSocialSaveView socialSaveView = new JBSocialSaveView(getContext(), this, JBSocialSaveView.Mode.SAVE_COMPLETED);
        socialSaveView.setLogRouteAndSendFlurry("Camera");
        socialSaveView.setLayoutParams(baseView.getLayoutParams());
        socialSaveView.setProcessedThumbnail(cameraOptimizedBitmap, null);
        socialSaveView.setAlpha(0.0f);

        // 첫 썸네일 이미지 설정.
        socialViewManager = new JBSocialViewManager(JBGLCapturePreviewManager.this, socialSaveView, cameraOptimizedBitmap);
        socialViewManager.setListener(JBGLCapturePreviewManager.this);

        // 뷰 애니메이션 설정.
        Animator fadeOut = JBAnimator.getObjectAnimator(socialSaveView, JBAnimator.getAlphaHolder(1.0f));
        AnimatorSet animatorSet = new AnimatorSet();
        // 광고가 떠있을경우.
        if (adLayout != null) {
            // Example: with the bar at translationY 0 and height 250 and a 210-pixel strip, the
            // bar moves to 0 + 250 + 210 + 2 = 462 and the strip to 212, both below the screen;
            // the BACK handling subtracts the same amounts to bring them back to 0.
            animatorSet.playTogether(
                    JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.getTranslationXYHolder(
                            0,
                            previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight() + adLayout.getHeight() + 2
                    )),
                    fadeOut,
                    JBAnimator.getObjectAnimator(adLayout, JBAnimator.getTranslationXYHolder(
                            0,
                            adLayout.getTranslationY() + adLayout.getHeight() + 2
                    ))
            );
        }
        // 그렇지 않은경우.
        else {
            animatorSet.playTogether(
                    JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.getTranslationXYHolder(
                            0,
                            previewBottomLayout.getTranslationY() + previewBottomLayout.getHeight()
                    )),
                    fadeOut
            );
        }

        // Input stays blocked through the zoom and the original save, and is re-enabled only in
        // the save completion below.
        JBCInteraction.beginIgnoringAllEvents();

        // 줌 애니메이션 시작.
        glassZoomView.animateZoomIn(this, null, animatorSet, new Runnable() {
            @Override
            public void run() {
                // The zoom view now shows the photo, so the underlying image is hidden; BACK sets
                // its alpha back to 1 before zooming out.
                imageView.setAlpha(0.0f);

                // 원본 사진 저장 시작.
                cameraBitmap.setOnProcessedOriginalListener(new JBGLCameraBitmap.OnProcessedOriginalListener() {
                    @Override
                    public void onProcessedOriginalBitmap(JBGLCameraBitmap renderBitmap, final Bitmap bitmap) {
                        // The file name is the feature store path, a slash, the time stamp name
                        // and .jpg.
                        final String path = JBFeature.getStorePath() + "/" + JBFeature.getTimeStampName() + ".jpg";

                        // metadata must still be set here; release sets it to null.
                        metadata.saveBitmapAndMetadata(bitmap, path, null, new Runnable() {
                            @Override
                            public void run() {
                                // The social manager gets the original bitmap, path and metadata
                                // only after the file write has finished.
                                socialViewManager.setOriginalBitmap(bitmap, path, metadata);
                                JBCInteraction.endIgnoringAllEvents();
                            }
                        });

                    }
                });
            }
        });
    }

    /**
     * Social view manager 보여주기 애니메이트.
     */
    public void showSocialViewManager() {
        // Input is blocked from now until the share view's show animation completes; the show call
        // itself runs through JBThread.runAsync with a delay argument of 0.3.
        JBCInteraction.beginIgnoringAllEvents();
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                // socialViewManager must still be non-null when the delayed task runs.
                socialViewManager.getSocialViewable().showShareViewAnimated(
                        new Runnable() {
                            @Override
                            public void run() {
                                JBCInteraction.endIgnoringAllEvents();
                            }
                        });
            }
        }, 0.3f);
    }

    /**
     * 광고가 필요 없을 경우 광고 레이아웃을 제거하고 레이아웃을 다시 잡는다.
     */
    public void refreshLayoutForAd(boolean isNeedAd) {
        // Only removing the ad is handled; a request to keep ads does nothing.
        if (isNeedAd) return;

        // Recomputes sizes with ads off; previewHeight does not depend on the ad, so it keeps its
        // value.
        initViewSizeValue(isNeedAd);

        // 광고 높이가 이미 있으면, 높이 변경해주어야 함.
        previewTopLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)previewHeight));

        // initViewSizeValue sets previewAdHeightDip to 0 here, so the image height takes the room
        // the ad strip used.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int)previewHeight - JBResource.getPxInt(previewAdHeightDip));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageView.setLayoutParams(params);

        // Only the bar's size is reset; the X and Y given at construction stay as they were.
        previewBottomLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) bottomLayoutHeight));

        // 광고 view 자체를 삭제.
        removeView(adLayout);
        adLayout.setVisibility(GONE);
        adLayout = null;
    }

    /**
     * 인앱(AB 테스팅 등) view console 이 purchase 로 인해 없어질경우.
     * @param inAppView
     *      Purchase될 inapp view.
     * @param productId
     *      Purchase 될 inapp view의 product id.
     */
    public void onInAppViewPurchased(final JBCAbstractInAppView inAppView, final String productId) {
        // The ad strip is removed only when the purchase dialog's runnable runs.
        JBCInAppService.showPurchaseDialog(new Runnable() {
            @Override
            public void run() {
                refreshLayoutForAd(false);
            }
        });

        // Marks the purchased product as owned through the premium service.
        JBGLCapturePremiumService.getService().performOwnedInApp(new String[] { productId });

        // Releases the in-app view and forgets it, so onBackPressed no longer sends back presses
        // to it.
        inAppView.release(null);
        presentedInAppView = null;
    }

    /**
     * 인앱 이벤트 닫혀졌을경우.
     * @param inAppView
     *      Interstitial view.
     */
    public void onInAppViewClosed(JBCAbstractInAppView inAppView) {
        // Release gets an empty completion; clearing presentedInAppView lets the next back press
        // fall through to the social screen or to delete.
        inAppView.release(
                new Runnable() {
                    @Override
                    public void run() {
                    }
                });
        presentedInAppView = null;
    }

    /**
     * 뷰 클릭 방지.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so touches on empty parts of the preview never
        // reach views underneath.
        super.onTouchEvent(event);

        return true;
    }

    /**
     * View manager event.
     * BACK 버튼 -> 되돌아가기 버튼을 눌렀을때.
     * HOME 버튼 -> 최종 저장전 화면에서 삭제를 눌렀을 때.
     * EDIT 버튼 -> 최종 저장전 화면에서 편집을 눌렀을 때.
     * SAVE_COMPLETED -> 소셜 뷰를 보여준다.
     * @param manager
     *      View manager.
     * @param event
     *      View event.
     */
    @Override
    public void socialViewManagerOnEvented(final JBSocialViewManager manager, JBSocialViewManager.Event event) {
        // BACK hides the share view, clears socialViewManager at once, reverses the bar and ad
        // slides from onBottomShare, and zooms back out to the photo.
        if (event == JBSocialViewManager.Event.BACK) {
            JBSocialViewable socialViewable = manager.getSocialViewable();
            final View socialView = socialViewable.getView();
            socialViewable.hideShareViewAnimated(new Runnable() {
                @Override
                public void run() {
                    // The viewable is released only after its hide animation ends.
                    manager.releaseSocialViewable();
                }
            });

            socialViewManager = null;

            // 뷰 애니메이션 설정.
            Animator fadeIn = JBAnimator.getObjectAnimator(socialView, JBAnimator.getAlphaHolder(0.0f));
            AnimatorSet animatorSet = new AnimatorSet();
            if (adLayout != null) {
                animatorSet.playTogether(
                        JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.getTranslationXYHolder(
                                0,
                                previewBottomLayout.getTranslationY() - previewBottomLayout.getHeight() - adLayout.getHeight() - 2
                        )),
                        fadeIn,
                        JBAnimator.getObjectAnimator(adLayout, JBAnimator.getTranslationXYHolder(
                                0,
                                adLayout.getTranslationY() - adLayout.getHeight() - 2
                        ))
                );
            }
            else {
                animatorSet.playTogether(
                        JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.getTranslationXYHolder(
                                0,
                                previewBottomLayout.getTranslationY() - previewBottomLayout.getHeight()
                        )),
                        fadeIn
                );
            }

            JBCInteraction.beginIgnoringAllEvents();

            // Display 위치가 현재 다를 수 있기 때문에, adjust.
            imageView.setAlpha(1.0f);
            glassZoomView.animateZoomOut(imageView, animatorSet, null, new Runnable() {
                @Override
                public void run() {
                    // Removing the overlay makes getHideViewsAnimator use its fade-and-slide
                    // branch again.
                    overlayLayout.removeView(glassZoomView);
                    removeView(overlayLayout);

                    glassZoomView = null;

                    JBCInteraction.endIgnoringAllEvents();
                }
            });
        }
        else if (event == JBSocialViewManager.Event.HOME) {
            // 최종 저장 화면에서 delete를 눌렀을경우.
            if (previewListener != null) {
                // Forwarded as a cancel without the runAsyncWaitProcess step that onBottomCancel
                // uses.
                previewListener.onPreviewCanceled(this);
            }
        }
        else if (event == JBSocialViewManager.Event.EDIT) {
            // Previewer 닫김.
            if (previewListener != null) {
                previewListener.onPreviewConfirmed(this);
            }

            // Cleared after confirming, so later HOME or EDIT events no longer reach the old
            // listener.
            previewListener = null;
        }
        else if (event == JBSocialViewManager.Event.SAVE_COMPLETED) {
            // A completed save starts the delayed share view animation.
            showSocialViewManager();
        }
    }

    /**
     * View manager view event.
     * 저장완료, 없음일 경우는 로깅 할 필요가 없어서 분기 추가.
     * @param manager
     *      View manager.
     * @param event
     *      View event.
     * @param params
     *      View event params.
     */
    @Override
    public void socialViewManagerViewOnEvented(JBSocialViewManager manager, JBSocialViewable.Event event, Map<String, Object> params) {
        // SAVED and NONE are not logged; every other event is logged under SaveMenu by its log
        // name, and PROMOTION also logs a PromotionPlatform event first.
        if (event != JBSocialViewable.Event.SAVED && event != JBSocialViewable.Event.NONE) {
            if (event == JBSocialViewable.Event.PROMOTION) {
                JBCLog.logEvent("PromotionPlatform", JBCLog.getParams("SavePortion", "PreviewRoomSave"));
            }
            JBCLog.logEvent("SaveMenu", JBCLog.getParams("SaveMenu", event.asLogName()));
        }
    }

    /********************************************
     * [Unit / For animator or others]
     ********************************************/

    public Rect getBottomLayoutFrameWithHidden(boolean isHide) {
        Rect rect = null;

        // 현재 윈도우에 포함되어 있을때.
        if (isHide == false) {
            // Callers here read only left and top. Visible frame: left 0, top = long side - 250,
            // e.g. 1920 - 250 = 1670.
            rect = new Rect(0, (int) JBDevice.getDisplaySize().getLongLength() - (int) bottomLayoutHeight, (int) JBDevice.getDisplaySize().getShortLength(), (int) bottomLayoutHeight);
        }
        // 현재 윈도우에서 제외되어 있을때.
        else {
            // Hidden frame: same top, but left is the screen's short side, e.g. 1080, which puts
            // the bar just past the right edge in portrait.
            rect = new Rect((int) JBDevice.getDisplaySize().getShortLength(), (int) JBDevice.getDisplaySize().getLongLength() - (int) bottomLayoutHeight, (int) JBDevice.getDisplaySize().getShortLength(), (int) bottomLayoutHeight);
        }

        return rect;
    }

    /********************************************
     * [Simple effects and animations]
     ********************************************/
    public AnimatorSet startShowPreviewControllerAnimatedWithOptionView(View spectatingView, Runnable completion) {
        ViewGroup parent = (ViewGroup) spectatingView.getParent();
        // spectatingView must already have a ViewGroup parent; the manager is added to that parent
        // on top of its existing children.
        parent.addView(this);

        AnimatorSet animatorSet = new AnimatorSet();
        // The returned set is not started here; the base fade and the bar slide run together once
        // the caller starts it, while the spinner appears at once.
        animatorSet.playTogether(
                getShowViewsAnimator(),
                showBottomLayoutAnimatedWithOptionView(completion)
        );

        showIndicatorView(parent.getContext());

        return animatorSet;
    }


    /**
     * Show bottom view with option.
     * @param completion
     *      Socket animation end with this view.
     * @return
     */
    public Animator showBottomLayoutAnimatedWithOptionView(final Runnable completion) {

        // The target is the visible frame, whose left edge is 0.
        Rect rect = getBottomLayoutFrameWithHidden(false);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) completion.run();
            }
        });

        // Slides from the bar's current X, which is off screen after construction, e.g. 1080, to
        // 0.
        Animator anim = JBAnimator.getObjectAnimator(previewBottomLayout, JBAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), rect.left);

        if (adLayout != null) {
            // The ad strip gets the same start and end values, so it slides in with the bar.
            animatorSet.playTogether(
                    anim,
                    JBAnimator.getObjectAnimator(adLayout, JBAnimator.Property.TRANSLATION_X, previewBottomLayout.getX(), rect.left)
            );
        }
        else {
            animatorSet.play(anim);
        }

        return animatorSet;
    }

    public void finishShowPreviewControllerAnimated(boolean isMontage) {
        hideIndicatorView();
        // For a montage, a toast with the auto_save_notice string follows the fade.
        if (isMontage) {
            showImageViewAnimatedWithCompletion(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), JBResource.getString("auto_save_notice"), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else {
            showImageViewAnimatedWithCompletion(null);
        }
    }

    public void showIndicatorView(Context context) {
        float indicatorSizeDip = 33.0f;
        int indicatorSizePx = JBResource.getPxInt(indicatorSizeDip);

        LayoutParams params = new LayoutParams(indicatorSizePx, indicatorSizePx);
        // Centres a 33 dip spinner in the photo area. Example: previewHeight 1670, 210-pixel
        // strip, 99-pixel spinner gives topMargin (1670 - 210 - 99) / 2 = 680, and on a 1080-wide
        // screen leftMargin (1080 - 99) / 2 = 490.
        params.topMargin = (int) ((previewHeight - JBResource.getPxInt(previewAdHeightDip) - indicatorSizePx) / 2.0f);
        params.leftMargin = ((int) JBDevice.getDisplaySize().getShortLength() - indicatorSizePx) / 2;

        // Each call creates and adds a new spinner and replaces the reference that
        // hideIndicatorView uses.
        indicatorView = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        indicatorView.setLayoutParams(params);
        // Tints the spinner white with SRC_IN.
        indicatorView.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        addView(indicatorView);
    }


    public void hideIndicatorView() {
        // Does nothing when no spinner is tracked.
        if (indicatorView != null) {
            indicatorView.setVisibility(INVISIBLE);
            removeView(indicatorView);

            indicatorView = null;
        }
    }

    public void showImageViewAnimatedWithCompletion(final Runnable completion) {
        // Fades the photo from 0 to 1 over 300 ms and starts right away, unlike the animator
        // getters, which leave starting to the caller; completion may be null.
        Animator anim = JBAnimator.getObjectAnimator(imageView, JBAnimator.Property.ALPHA, 0.0f, 1.0f);
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) completion.run();
            }
        });
        anim.start();
    }

    /********************************************/
}
