/*
 * Creates the capture screen's whole view tree in its constructor and hands each piece out through
 * getters, so the other capture managers drive the views through the single static instance.
 * Children are added back to front: the preview lies at the bottom and the tap hint on top. The
 * filter and frames panels are added later by initCollageAndThemeLayout, once themes and layouts
 * are loaded. Several refreshes read the camera, store, theme and layout managers, which must
 * exist by then. The refreshes that may be called off the UI thread post their work to the root
 * layout.
 */
package com.privodex.lib.gl.capture.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureBlurCircleView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureFrameView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureInterfaceControl;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureIntervalView;
import com.privodex.lib.gl.capture.ui.camera.JBGLCaptureZoomView;
import com.privodex.lib.gl.capture.ui.flash.JBGLCaptureFlashView;
import com.privodex.lib.gl.capture.ui.layout.JBGLCaptureCollageLayout;
import com.privodex.lib.gl.capture.ui.option.JBGLCaptureOptionLayout;
import com.privodex.lib.gl.capture.ui.theme.JBGLCaptureThemeLayout;
import com.privodex.lib.gl.capture.ui.whitebalance.JBGLCaptureWhiteBalanceLayout;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBOrientation;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBGridGuideView;
import com.privodex.lib.ui.JBTapHereView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the capture screen and keeps its views in step: the preview with the frame, grid, blur
 * and focus overlays, the countdown and zoom, the filter name, flash and camera-switch buttons
 * on top, and the option menu with its white balance, filter and frames panels at the bottom.
 */
public class JBGLCaptureViewManager {

    private static JBGLCaptureViewManager manager;

    private final Activity activity;
    private final RelativeLayout rootLayout;
    private final JBGLCaptureFrameView frameView;
    private final JBGridGuideView gridView;
    private final JBGLCaptureBlurCircleView blurCircleView;
    private final JBGLCaptureInterfaceControl cameraInterfaceControl;
    private final JBGLCaptureIntervalView intervalView;
    private final JBGLCaptureZoomView zoomView;
    private final TextView filterNameLabel;
    private final JBGLCaptureFlashView flashView;
    private final ImageView positionButton;
    private final JBTapHereView tapHereView;
    private final JBGLCaptureWhiteBalanceLayout wbLayout;
    private final JBGLCaptureOptionLayout optionLayout;
    private JBGLCaptureThemeLayout themeLayout;
    private JBGLCaptureCollageLayout collageLayout;

    /**
     * JBGLCamera's preview view must already exist, since it is the first child added.
     */
    private JBGLCaptureViewManager(Activity activity) {
        this.activity = activity;
        // Only the width is used: the zoom bar and the option menu are sized from it.
        JBSize<Integer> display = JBDevice.getDisplaySize();
        int mainHeight = (int) JBResource.getDimension("capture_main_menu_height");
        int subHeight = (int) JBResource.getDimension("capture_sub_menu_height");
        int margin = (int) JBResource.getDimension("capture_top_margin");

        rootLayout = new RelativeLayout(activity);
        rootLayout.setBackgroundColor(Color.BLACK);

        // Fills the screen except the bottom strip of main plus sub menu heights. Each overlay
        // that uses it gets its own copy, so a later change to one view's params leaves the others
        // alone.
        RelativeLayout.LayoutParams full = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        full.bottomMargin = mainHeight + subHeight;
        rootLayout.addView(JBGLCamera.getCamera().getPreviewView(), new RelativeLayout.LayoutParams(full));

        frameView = new JBGLCaptureFrameView(activity);
        rootLayout.addView(frameView, new RelativeLayout.LayoutParams(full));

        // Starts with an empty rect and zero size; refreshGridLevelerView places it over the
        // frame.
        gridView = new JBGridGuideView(activity, new Rect());
        rootLayout.addView(gridView, new RelativeLayout.LayoutParams(0, 0));
        // Whenever the frame view is laid out again, the grid is moved onto its new frame.
        frameView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                refreshGridLevelerView();
            }
        });

        blurCircleView = new JBGLCaptureBlurCircleView(activity);
        rootLayout.addView(blurCircleView, new RelativeLayout.LayoutParams(full));

        cameraInterfaceControl = new JBGLCaptureInterfaceControl(activity);
        rootLayout.addView(cameraInterfaceControl, new RelativeLayout.LayoutParams(full));

        intervalView = new JBGLCaptureIntervalView(activity);
        rootLayout.addView(intervalView, new RelativeLayout.LayoutParams(full));

        zoomView = new JBGLCaptureZoomView(activity);
        // Two thirds of the display width, e.g. 720 px on a 1080 px display, centred above the
        // menus with one extra margin of gap.
        RelativeLayout.LayoutParams zoomParams = new RelativeLayout.LayoutParams(display.width * 2 / 3, RelativeLayout.LayoutParams.WRAP_CONTENT);
        zoomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        zoomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        zoomParams.bottomMargin = mainHeight + subHeight + margin;
        rootLayout.addView(zoomView, zoomParams);

        filterNameLabel = new TextView(activity);
        filterNameLabel.setTextColor(Color.WHITE);
        // A black shadow keeps the white name readable over any preview.
        filterNameLabel.setShadowLayer(3, 0, 0, Color.BLACK);
        filterNameLabel.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        labelParams.topMargin = margin;
        rootLayout.addView(filterNameLabel, labelParams);

        flashView = new JBGLCaptureFlashView(activity);
        RelativeLayout.LayoutParams flashParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        flashParams.leftMargin = margin;
        flashParams.topMargin = margin;
        flashView.setLayoutParams(flashParams);
        rootLayout.addView(flashView);

        int iconLength = (int) JBResource.getDimension("capture_flash_icon_length");
        positionButton = new ImageView(activity);
        positionButton.setId(JBResource.getId("id", "camera_button_position"));
        positionButton.setImageDrawable(JBResource.getDrawable("camera_position"));
        RelativeLayout.LayoutParams positionParams = new RelativeLayout.LayoutParams(iconLength, iconLength);
        positionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        positionParams.rightMargin = margin;
        positionParams.topMargin = margin;
        rootLayout.addView(positionButton, positionParams);

        wbLayout = new JBGLCaptureWhiteBalanceLayout(activity);
        RelativeLayout.LayoutParams wbParams = new RelativeLayout.LayoutParams(wbLayout.getWbLayoutSize().width, wbLayout.getWbLayoutSize().height);
        wbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wbParams.bottomMargin = mainHeight + subHeight;
        rootLayout.addView(wbLayout, wbParams);

        // Full display width, with the total height split into the main and sub menu rows.
        optionLayout = new JBGLCaptureOptionLayout(activity, new JBSize<Integer>(display.width, mainHeight + subHeight),
                new JBSize<Integer>(display.width, mainHeight), new JBSize<Integer>(display.width, subHeight));
        rootLayout.addView(optionLayout);

        // INVISIBLE rather than GONE, so it is still measured and showTapHere can use its width
        // and height.
        tapHereView = new JBTapHereView(activity, JBTapHereView.Type.DEFAULT);
        tapHereView.setVisibility(View.INVISIBLE);
        rootLayout.addView(tapHereView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        setIds();
    }

    /**
     * Gives each menu button and the flash button an id from the app's resources, so they can be
     * found by id outside this class.
     */
    private void setIds() {
        optionLayout.galleryView.setId(JBResource.getId("id", "camera_button_gallery"));
        optionLayout.layoutView.setId(JBResource.getId("id", "camera_button_frames"));
        optionLayout.shutterView.setId(JBResource.getId("id", "camera_button_shutter"));
        optionLayout.settingView.setId(JBResource.getId("id", "camera_button_setting"));
        optionLayout.themeView.setId(JBResource.getId("id", "camera_button_filter"));
        optionLayout.blurView.setId(JBResource.getId("id", "camera_button_blur"));
        optionLayout.timerView.setId(JBResource.getId("id", "camera_button_timer"));
        optionLayout.wbView.setId(JBResource.getId("id", "camera_button_wb"));
        flashView.selectedView.setId(JBResource.getId("id", "camera_button_flash"));
    }

    public static JBGLCaptureViewManager newManager(Activity activity) {
        manager = new JBGLCaptureViewManager(activity);
        return manager;
    }

    public static JBGLCaptureViewManager getManager() {
        return manager;
    }

    /**
     * Lets the option menu, white balance panel, flash view and grid release what they hold, then
     * drops the instance; a second call does nothing.
     */
    public static void releaseManager() {
        if (manager != null) {
            manager.optionLayout.release();
            manager.wbLayout.release();
            manager.flashView.release();
            manager.gridView.release();
            manager = null;
        }
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    /**
     * Builds the filter and frames panels, which need the loaded themes and layouts, above the
     * option menu and hidden.
     */
    public void initCollageAndThemeLayout(Activity activity) {
        int mainHeight = (int) JBResource.getDimension("capture_main_menu_height");
        int subHeight = (int) JBResource.getDimension("capture_sub_menu_height");
        int listHeight = (int) JBResource.getDimension("capture_collage_list_height");
        int tabHeight = (int) JBResource.getDimension("capture_collage_tab_height");

        // Until this runs, themeLayout and collageLayout are null, and both resetFunctionViews and
        // refreshThemeViewsForCurrentFilter dereference them.
        themeLayout = new JBGLCaptureThemeLayout(activity, (int) JBResource.getDimension("capture_theme_item_length"));
        collageLayout = new JBGLCaptureCollageLayout(activity, new JBSize<Integer>(JBDevice.getDisplaySize().width, listHeight), tabHeight);
        for (View panel : new View[] {themeLayout, collageLayout}) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.bottomMargin = mainHeight + subHeight;
            panel.setVisibility(View.INVISIBLE);
            // Inserting at the option menu's current index puts each panel just under the menu in
            // drawing order. The theme panel goes in first and the collage panel after it, so the
            // collage draws above the theme panel, and both draw above the preview overlays.
            rootLayout.addView(panel, rootLayout.indexOfChild(optionLayout), params);
        }
    }

    /**
     * The views faded in at creation, in a new list on each call.
     */
    private List<View> getSubViews() {
        List<View> views = new ArrayList<View>();
        views.add(optionLayout);
        views.add(flashView);
        views.add(positionButton);
        views.add(filterNameLabel);
        views.add(frameView);
        return views;
    }

    /**
     * Pairs with showSubViewsForCreate, which fades the same views from 0 back to 1.
     */
    public void hideSubViewsForCreate() {
        for (View view : getSubViews()) {
            view.setAlpha(0f);
        }
    }

    public void showSubViewsForCreate(final Runnable completion) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animators = new ArrayList<Animator>();
        for (View view : getSubViews()) {
            animators.add(ObjectAnimator.ofFloat(view, View.ALPHA, 0f, 1f));
        }
        set.playTogether(animators);
        set.setDuration(250);
        // onAnimationEnd also fires when the set is cancelled, so completion runs either way; a
        // null completion is allowed.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (completion != null) {
                    completion.run();
                }
            }
        });
        set.start();
    }

    /**
     * Points at the shutter the first time the camera is used.
     */
    public void showTapHere() {
        // Returns at once when the shutter hint's key is already set, which hideTapHere(true)
        // does.
        if (JBTapHereView.getTapHere(activity, "camera_shutter")) {
            return;
        }
        View shutter = optionLayout.shutterView;
        int[] shutterAt = new int[2];
        int[] rootAt = new int[2];
        shutter.getLocationInWindow(shutterAt);
        rootLayout.getLocationInWindow(rootAt);
        tapHereView.setVisibility(View.VISIBLE);
        // Both locations are in window coordinates, so subtracting the root's gives root-relative
        // positions; the hint is centred over the shutter with its bottom at the shutter's top.
        // E.g. shutter at x 500 with width 120, hint width 200 and root at 0 give x 500 + 60 - 100
        // = 460; shutter top 1700 and hint height 150 give y 1550.
        tapHereView.show(new PointF(shutterAt[0] - rootAt[0] + shutter.getWidth() / 2f - tapHereView.getWidth() / 2f,
                shutterAt[1] - rootAt[1] - tapHereView.getHeight()));
    }

    public void hideTapHere() {
        hideTapHere(false);
    }

    /**
     * tapped: the hint has been followed and is not shown again.
     */
    public void hideTapHere(boolean tapped) {
        if (tapped) {
            JBTapHereView.setTapHere(activity, "camera_shutter");
        }
        // Only a visible hint is animated away; it becomes INVISIBLE at the end so it stays
        // measured for the next showTapHere.
        if (tapHereView.getVisibility() == View.VISIBLE) {
            tapHereView.hideWithCompletion(new Runnable() {
                @Override
                public void run() {
                    tapHereView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void hideFocusExposureView() {
        cameraInterfaceControl.hideFocusView();
    }

    public void showHideFilterNameLabelButtonViewWithShow(boolean show, boolean animated) {
        // Cancelling first stops a running fade from finishing later and overwriting the alpha set
        // here.
        filterNameLabel.animate().cancel();
        if (animated) {
            filterNameLabel.animate().alpha(show ? 1f : 0f).setDuration(250).start();
        } else {
            filterNameLabel.setAlpha(show ? 1f : 0f);
        }
    }

    /**
     * An animator that hides (hide true) or shows the option menu and the camera-switch button;
     * not animated, it takes no time.
     */
    public Animator showHideOptionViewAndPositionButtonWithAnimated(boolean hide, boolean animated) {
        float alpha = hide ? 0f : 1f;
        AnimatorSet set = new AnimatorSet();
        // Single-value ofFloat animates from each view's alpha at start time, so the result
        // depends on the state when the set starts. The set is returned unstarted; the caller
        // starts it or adds it to a larger set.
        set.playTogether(
                ObjectAnimator.ofFloat(optionLayout, View.ALPHA, alpha),
                ObjectAnimator.ofFloat(positionButton, View.ALPHA, alpha));
        set.setDuration(animated ? 250 : 0);
        return set;
    }

    public void refreshThemeViewsForCurrentFilter() {
        // Needs a current filter in the theme manager and initCollageAndThemeLayout to have run.
        filterNameLabel.setText(JBGLCaptureThemeManager.getManager().getCurrentFilterName());
        themeLayout.refreshViewsForCurrentFilter();
    }

    /**
     * After a camera start (on its thread): the flash, camera-switch and white balance buttons
     * follow what the open camera offers.
     */
    public void refreshViewsWhenInitCompleted() {
        // View.post runs the body on the UI thread even when this is called from the camera's
        // thread.
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                JBGLCamera camera = JBGLCamera.getCamera();
                flashView.setVisibility(camera.getCameraFeature().isSupportedFlash() ? View.VISIBLE : View.INVISIBLE);
                flashView.setFlashMode(JBGLCaptureStoreManager.getManager().getFlashMode());
                // The camera-switch button appears only when the camera reports at least two ids.
                positionButton.setVisibility(camera.getCameraFeature().cameraIdCount > 1 ? View.VISIBLE : View.INVISIBLE);
                // The white balance button's image and its enabled state both follow support, so
                // an unsupported camera shows it disabled.
                optionLayout.setWhiteBalanceButtonImageEnable(camera.getCameraFeature().isSupportedWhiteBalance());
                optionLayout.wbView.setEnabled(camera.getCameraFeature().isSupportedWhiteBalance());
                // Also re-reads GRID and places the grid again for the opened camera.
                refreshGridLevelerView();
            }
        });
    }

    public void refreshShutterButton() {
        JBGLCaptureCameraManager cameraManager = JBGLCaptureCameraManager.getManager();
        // The capturing layout must be set, through resetCapturingLayout, before this; its slot
        // count is passed with the shots already taken and the interval-shooting state.
        optionLayout.shutterView.setState(cameraManager.isIntervalShooting(), cameraManager.getShotCount(),
                JBGLCaptureLayoutManager.getManager().getCapturingLayout().slotCount);
    }

    /**
     * Closes the open panels and rows.
     */
    public void resetFunctionViews() {
        // The flash list is closed without animation, and only when its buttons are on screen.
        if (flashView.buttonsView.isShown()) {
            flashView.hideListView(false, null);
        }
        wbLayout.setVisibility(View.INVISIBLE);
        // The panel's shown flag is kept in step with the visibility set just above.
        wbLayout.shown = false;
        themeLayout.setVisibility(View.INVISIBLE);
        collageLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The grid covers the frame while GRID is set.
     */
    public void refreshGridLevelerView() {
        // The frame rect is relative to the frame view, so adding the view's left and top moves
        // the grid into root coordinates; e.g. frame view top 0 and frame top 140 put the grid at
        // y 140.
        Rect frame = frameView.getFrameRect();
        gridView.setX(frameView.getLeft() + frame.left);
        gridView.setY(frameView.getTop() + frame.top);
        gridView.setRect(frame);
        gridView.setVisibility(JBGLCaptureStoreManager.getManager().getBoolean(JBGLCaptureStoreManager.Key.GRID) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Turns the menu buttons to the orientation over duration seconds, then runs completion.
     */
    public void refreshOrientationAnimated(final JBOrientation orientation, final float duration, final Runnable completion) {
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                // The top buttons turn at once; only the option menu's buttons are animated, from
                // the holders the option layout builds for the orientation, and completion is
                // handed to JBAnimator with them.
                positionButton.setRotation(orientation.asInt());
                flashView.selectedView.setRotation(orientation.asInt());
                JBAnimator.animateViews(duration, new JBAnimator.AnimatorsCallback() {
                    @Override
                    public void animatorsAnimateView(List<JBAnimator.ViewValuesHolder> viewValuesHolderList, List<Animator> animatorList) {
                        viewValuesHolderList.addAll(optionLayout.getOrientationViewValueHolder(orientation));
                    }
                }, completion);
            }
        });
    }

    public JBGLCaptureWhiteBalanceLayout getWbLayout() {
        return wbLayout;
    }

    public JBGLCaptureOptionLayout getOptionLayout() {
        return optionLayout;
    }

    public JBGLCaptureThemeLayout getThemeLayout() {
        return themeLayout;
    }

    public JBGLCaptureCollageLayout getCollageLayout() {
        return collageLayout;
    }

    public JBGLCaptureFlashView getFlashView() {
        return flashView;
    }

    public JBGLCaptureInterfaceControl getCameraInterfaceControl() {
        return cameraInterfaceControl;
    }

    public JBGLCaptureBlurCircleView getBlurCircleView() {
        return blurCircleView;
    }

    public JBGLCaptureIntervalView getIntervalView() {
        return intervalView;
    }

    public JBGLCaptureZoomView getZoomView() {
        return zoomView;
    }

    public JBGLCaptureFrameView getFrameView() {
        return frameView;
    }

    public View getPositionButton() {
        return positionButton;
    }
}
