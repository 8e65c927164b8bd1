/*
 * Full-screen overlay that shows a grid of filter categories over a black backdrop, sized from
 * display metrics and the theme count. On phones it stays invisible until toggleGroupLayoutState
 * slides the panel up from below the screen while fading in the backdrop, and closing plays the
 * same motion in reverse. A touch released on this view while no animation runs also closes it. On
 * tablets the view is instead parked off the left edge and moved sideways by
 * RKScrollCategoryLayoutParent through setTranslateSubLayout, getScrollVelocity and layoutWidth.
 * The open and close listeners share the global AnimationCommon.isAnimationWorking flag and block
 * all input while a transition runs.
 */
package com.minovo.nicecam.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.privodex.lib.control.JBCInteraction;
import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBThread;
import com.minovo.nicecam.R;
import com.minovo.nicecam.action.ActionFilterController;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.old.Common;
import com.minovo.nicecam.util.old.OSVersionException;
import com.minovo.nicecam.util.old.Utils;

import java.util.ArrayList;

public class RKScrollCategoryLayout extends RelativeLayout implements View.OnTouchListener {

    /**
     * Grid of category items that this view sizes, slides, and hands the click delegate to.
     */
    public RKFilterCategoryLayout categoryLayout;

    public RKFilterCategoryLayout.CategoryClickDelegate filterGroupClickListener;

    /**
     * Black full-size backdrop that is faded in and out behind the panel.
     */
    private View bgImageView;

    /**
     * Panel width computed in setFilterGroupLayoutParams. On tablets it sets how far off-screen
     * the view is parked and the offset used by setTranslateSubLayout. On a height-bound phone it
     * is 0.
     */
    public int layoutWidth;

    private int layoutHeight;

    private final int PHONE_COLUMNS_COUNT = 2, PHONE_LINE_COUNT = 5;

    private final float SCROLL_DURATION = 650f;

    /**
     * True when the last phone open came from the action controller; it is reset only after a
     * close animation has fully finished.
     */
    public boolean enterFromActionController = false;

    /**
     * Distance per tick that RKScrollCategoryLayoutParent moves the panel by; updated from the
     * view width in onSizeChanged.
     */
    private float mVelocity = 1.0f;

    public boolean isReturnToFilterController() {
        return enterFromActionController;
    }

    public RKScrollCategoryLayout(Context context) {
        super(context);
        // init must run first so that the children exist and layoutWidth is computed before the
        // default state uses them.
        init(context);
        setDefaultState();
    }

    private void init(Context context) {
        categoryLayout = new RKFilterCategoryLayout(context);

        bgImageView = new View(context);
        bgImageView.setBackgroundColor(Color.BLACK);
        bgImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        setFilterGroupLayoutParams();

        // bgImageView is added before categoryLayout so that it draws beneath the panel.
        addView(bgImageView);
        addView(categoryLayout);
    }

    public void setOnFilterCategoryDelegate(RKFilterCategoryLayout.CategoryClickDelegate filterGroupClickListener) {

        this.filterGroupClickListener = filterGroupClickListener;
        categoryLayout.setOnFilterGroupClickDelegate(filterGroupClickListener);
    }


    private void setDefaultState() {
        if (Common.isTablet) {

            // 태블릿에서는 레이아웃 폭만큼 왼쪽 화면 밖에 둔다
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                public void onGlobalLayout() {
                    // The listener removes itself, so the off-screen offset is applied once after
                    // the first layout pass; later moves come only from setTranslateSubLayout.
                    OSVersionException.removeOnGlobalLayoutListener(
                            RKScrollCategoryLayout.this, this);
                    setTranslationX(-layoutWidth);
                }

            });

        } else {

            // 아래서 나타나는 Animation을 위해 외부 클릭 막기용으로 바인딩
            setOnTouchListener(this);

            // 나타나기 전까지 감추어 두자
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Computes item and panel sizes for the current device and orientation, then pushes them to
     * categoryLayout, clearing it first so the method can run again after rotation.
     * ActionFilterController.themes must hold at least one entry, because get(0) is read.
     */
    @SuppressLint("NewApi")
    private void setFilterGroupLayoutParams() {

        categoryLayout.clean();

        Context context = getContext();

        Drawable groovyStripesDrawable;

        if (Build.VERSION.SDK_INT >= 21) {
            groovyStripesDrawable = context.getResources().getDrawable(
                    Utils.getResourceIdFromFileName(context,
                            ActionFilterController.themes.get(0).getFilterGroupImage(), "drawable"), null);
        } else {
            groovyStripesDrawable = context.getResources().getDrawable(
                    Utils.getResourceIdFromFileName(context,
                            ActionFilterController.themes.get(0).getFilterGroupImage(), "drawable"));
        }

        float imageWidth = context.getResources().getDimension(R.dimen.filter_category_item_width);
        float imageHeight = context.getResources().getDimension(R.dimen.filter_category_item_height);
        float imageSpacing = context.getResources().getDimension(R.dimen.filter_category_item_spacing);

        int displayWidth = context.getResources().getDisplayMetrics().widthPixels;
        int displayHeight = context.getResources().getDisplayMetrics().heightPixels;
        int textViewWidth = (int) context.getResources().getDimension(R.dimen.filter_category_text_item_width);
        int textViewHeight = (int) context.getResources().getDimension(R.dimen.filter_category_text_item_height);

        // Child
        int childWidth;
        int childHeight;
        int textViewChildWidth = 0;
        int textViewChildHeight = 0;

        // On tablets themeCount sets the row count: one column in portrait, and two in landscape,
        // where themeCount / 2 is integer division, so 7 themes give 3 rows.
        int themeCount = ActionFilterController.themes.size();

        if (Common.isTablet) {
            // Tablet rows share the display height.
            layoutHeight = displayHeight;
            int orientation = getResources().getConfiguration().orientation;
            if (Common.isTablet && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Example: imageWidth 200, imageHeight 100, displayHeight 1200 and 8 themes give 4
                // rows and a scale of 1200 / 400 = 3, so layoutWidth is 1200, childWidth 600 and
                // childHeight 300.
                layoutWidth = (int) (imageWidth * 2f * (displayHeight / ((themeCount / 2) * imageHeight)));
                childWidth = layoutWidth / 2;
                childHeight = Math.round(displayHeight / (themeCount / 2));
            } else if (Common.isTablet && orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Same scaling with a single column; for example 8 themes at height 100 on a 1600
                // px display scale 200 to 400.
                layoutWidth = (int) (imageWidth * (displayHeight / (themeCount * imageHeight)));
                childWidth = layoutWidth;
                childHeight = Math.round(displayHeight / themeCount);
            } else {
                layoutWidth = (int) (imageWidth * (displayHeight / (themeCount * imageHeight)));
                childWidth = layoutWidth;
                childHeight = Math.round(displayHeight / themeCount);
            }
        } else {
            float scale = context.getResources().getDisplayMetrics().density;
            Log.i("imageSpacing", "실수 : " + imageSpacing);

            // Only fractional densities such as 1.5 have a nonzero remainder here; in that case
            // the dimensions are rounded to whole pixels before the ratio is taken.
            if ((double) scale - Math.floor(scale) > 0) {

                Log.i("imageSpacing", "실수 초기 값: " + imageSpacing);
                imageSpacing = Math.round(imageSpacing);
                Log.i("imageSpacing", "실수 처리 값: " + imageSpacing);
                Log.i("image", "width 1 : " + imageWidth);
                Log.i("image", "height 1 : " + imageHeight);
                imageWidth = Math.round(imageWidth);
                imageHeight = Math.round(imageHeight);

                Log.i("image", "width 2 : " + imageWidth);
                Log.i("image", "height 2 : " + imageHeight);
            }

            Log.i("display", "width : " + displayWidth);
            Log.i("display", "height : " + displayHeight);

            // Fits two columns across the width. Example: displayWidth 1080, spacing 10 and
            // imageWidth 200 give (540 - 10) / 200 = 2.65, so childWidth is 530.
            float imageRatio = (displayWidth / 2 - imageSpacing) / imageWidth;

            Log.i("Ratio", "iamgeRatio : " + imageRatio);
            childWidth = (int) (imageWidth * imageRatio);
            childHeight = (int) (imageHeight * imageRatio);

            Log.e("child", "width : " + childWidth);
            Log.e("child", "height : " + childHeight);

            // 컨트롤러 레이아웃이 디스플레이 보다 클 경우 크기 조절
            layoutWidth = displayWidth;
            // If five rows would overflow the height, items are resized from the height instead.
            // Example: 5 × 400 = 2000 > 1920, so childHeight becomes 384.
            if (childHeight * PHONE_LINE_COUNT > displayHeight) {
                childHeight = displayHeight / PHONE_LINE_COUNT;
                // A zero layoutWidth never equals displayWidth, so the params check below takes
                // the fixed-height branch.
                layoutWidth = 0;
                layoutHeight = displayHeight;
                childWidth = (int) ((imageWidth + imageSpacing) * (displayHeight / ((imageHeight + imageSpacing) * PHONE_LINE_COUNT)));
            }

            // Child 이미지의 비율을 얻습니다.
            float childScale = childWidth / imageWidth;
            // TextView Size도 비율에 따라 수정해 줍니다.
            textViewChildWidth = (int) (textViewWidth * childScale);
            textViewChildHeight = (int) (textViewHeight * childScale);
        }

        // 커스텀 뷰의 Layout Params를 설정합니다.
        LayoutParams params;
        // layoutWidth matches displayWidth only on the width-bound phone path. Tablets and
        // height-bound phones get WRAP_CONTENT width with layoutHeight.
        if (layoutWidth == displayWidth) {
            params = new LayoutParams(layoutWidth, LayoutParams.WRAP_CONTENT);
        } else {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, layoutHeight);
        }
        // The panel is centred in this view, whichever sizing branch was taken.
        params.addRule(CENTER_IN_PARENT);
        categoryLayout.setLayoutParams(params);

        // 커스텀 뷰의 UI를 설정합니다.
        categoryLayout.setUI(childWidth, childHeight, textViewChildWidth, textViewChildHeight);

        // background view
        int width, height;
        width = LayoutParams.MATCH_PARENT;
        height = LayoutParams.MATCH_PARENT;
        bgImageView.setLayoutParams(new LayoutParams(width, height));
    }

    public void refreshViews() {
        categoryLayout.refreshViews();
    }

    public void toggleGroupLayoutState(boolean isFromActionController, boolean isOpen) {
        toggleGroupLayoutState(isFromActionController, isOpen, null);
    }

    public void toggleGroupLayoutState(boolean isFromActionController, boolean isOpen, final Runnable completion) {

        // Only phones animate here; on tablets the call does nothing and completion is never run.
        if (!Common.isTablet) {

            // Opening records its origin for isReturnToFilterController and refreshes the borders
            // before the panel becomes visible.
            if (isOpen) {
                enterFromActionController = isFromActionController;
                categoryLayout.refreshGroupBorder();
            }

            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.playTogether(getGroupLayoutToggleAnimation(isOpen));
            // The set's 400 ms is applied to both child animators and matches the durations they
            // were built with.
            animatorSet.setDuration(400);

            animatorSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // completion runs only after the whole set has ended, once both the slide and
                    // the fade are done.
                    if (completion != null) {
                        completion.run();
                    }
                }

            });

            animatorSet.start();
        }
    }

    /**
     * Returns the callbacks for one direction. Opening shows the view at the start and enables
     * item touches at the end. Closing hides the view at the end, then releases the locks in a
     * deferred task.
     */
    public Animator.AnimatorListener getGroupLayoutAnimatorListener(final boolean isOpen) {

        if (isOpen) {
            return new Animator.AnimatorListener() {

                public void onAnimationStart(Animator animation) {

                    // The busy flag and the input block stop onTouch and other handlers from
                    // starting another transition; both are released when the animation ends.
                    AnimationCommon.isAnimationWorking = true;

                    JBCInteraction.beginIgnoringAllEvents();

                    // Animation 시작 직후 보이게 한다
                    setVisibility(View.VISIBLE);
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {

                    AnimationCommon.isAnimationWorking = false;

                    JBCInteraction.endIgnoringAllEvents();

                    // Category items accept touches only after the panel has fully arrived.
                    categoryLayout.setTouchEnable(true);

                    System.gc();
                }

                public void onAnimationCancel(Animator animation) {

                }
            };
        } else {
            return new Animator.AnimatorListener() {

                public void onAnimationStart(Animator animation) {

                    AnimationCommon.isAnimationWorking = true;

                    JBCInteraction.beginIgnoringAllEvents();
                }

                public void onAnimationRepeat(Animator animation) {
                }

                public void onAnimationEnd(Animator animation) {

                    setVisibility(View.INVISIBLE);

                    System.gc();

                    // Releasing the flags, clearing enterFromActionController and notifying the
                    // delegate are deferred through JBThread.runAsync, so input stays blocked
                    // until that task runs. filterGroupClickListener must already be set whenever
                    // a category is selected, or the notification fails.
                    JBThread.runAsync(new Runnable() {

                        public void run() {

                            AnimationCommon.isAnimationWorking = false;

                            JBCInteraction.endIgnoringAllEvents();

                            enterFromActionController = false;

                            if (categoryLayout.isSelectedCategory()) {
                                filterGroupClickListener
                                        .onCategoryAnimationEnd();
                            }
                        }
                    }, 0.01f);
                }

                public void onAnimationCancel(Animator animation) {
                }
            };
        }
    }

    /**
     * Builds a 400 ms pair: the panel's translationY runs from the display height to 0, or back,
     * and the backdrop alpha runs 0 to 1, or 1 to 0. Example: with a height of 1920, opening
     * starts the panel 1920 px down and ends it at rest.
     */
    public ArrayList<Animator> getGroupLayoutToggleAnimation(boolean isOpen) {
        Animator animator;
        Animator animator2;

        int height = getResources().getDisplayMetrics().heightPixels;

        if (isOpen) {
            animator = JBAnimator.getObjectAnimator(categoryLayout,
                    JBAnimator.Property.TRANSLATION_Y, height, 0);
            animator2 = JBAnimator.getObjectAnimator(bgImageView,
                    JBAnimator.Property.ALPHA, 0f, 1f);
        } else {
            animator = JBAnimator.getObjectAnimator(categoryLayout,
                    JBAnimator.Property.TRANSLATION_Y, 0f, height);
            animator2 = JBAnimator.getObjectAnimator(bgImageView,
                    JBAnimator.Property.ALPHA, 1f, 0f);
        }

        animator.setDuration(400);
        animator2.setDuration(400);

        // Only the panel animator carries the listener, so the start and end callbacks fire once
        // per toggle.
        animator.addListener(getGroupLayoutAnimatorListener(isOpen));

        ArrayList<Animator> animatorList = new ArrayList<Animator>();
        animatorList.add(animator);
        animatorList.add(animator2);

        return animatorList;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A zero width is skipped, so mVelocity keeps its previous value. Example: w = 650 gives
        // 100 px per tick.
        if (w != 0) {
            // 폭의 1/6.5
            mVelocity = w * 0.15384616f;
        }

    }

    public void setTranslateSubLayout(float x) {
        // Offset 계산을 위해 해당 컨트롤러 길이만큼 빼서 Translate 시켜줍니다.
        setTranslationX(x - layoutWidth);
    }

    public float getScrollVelocity() {
        return mVelocity;
    }

    public int getLayoutWidth() {
        return layoutWidth;
    }

    public void onConfigurationChange() {
        // 화면 회전 후 Filter Group Layout 크기를 재조정합니다.
        setFilterGroupLayoutParams();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Touches during an animation are swallowed. Otherwise a release closes the panel and
        // tells categoryLayout that the selection was cancelled. Returning true keeps every touch
        // from reaching the views underneath.
        if (!AnimationCommon.isAnimationWorking
                && event.getAction() == MotionEvent.ACTION_UP) {
            toggleGroupLayoutState(enterFromActionController, false);
            categoryLayout.filterGroupCancelListener();
        }

        return true;
    }

}
