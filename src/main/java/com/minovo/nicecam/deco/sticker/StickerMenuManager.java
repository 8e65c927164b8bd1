/*
 * Builds and runs the sticker edit menu: a full-screen overlay with a blurred background image,
 * two sliders for the sticker's alpha and shadow, a color palette bar with a touch indicator, and
 * a fading text label showing the current value. createLayout must run before any other method,
 * because every view field is created there. The bar and palette listeners report each change to
 * the delegate. The same slider listener also tells a single tap from a double tap, and a double
 * tap resets the slider to its default. setCustomLayoutVisiblity slides the bottom panel in or out
 * while it fades the background image.
 */
package com.minovo.nicecam.deco.sticker;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBDevice;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.ui.JBSeekBar;
import com.privodex.lib.ui.text.JBTextLabel;
import com.minovo.nicecam.ui.colorspoid.ColorSpoidView;
import com.minovo.nicecam.ui.colorspoid.ColorSpoidView_Indicator;
import com.minovo.nicecam.util.animation.AnimationCommon;
import com.minovo.nicecam.util.animation.AnimatorCreator;
import com.minovo.nicecam.util.old.Executor;
import com.minovo.nicecam.util.old.Utils;

import java.util.List;

/**
 * Sticker Menu를 관리하는 매니저 클래스.
 * 메뉴 뷰 및, 애니메이션 등 메뉴 액션에 관한 모든 기능을 담당한다.
 */
public class StickerMenuManager extends RelativeLayout {
    /**
     * 스티커 메뉴를 다루는 delegate 객체 설정.
     */
    public StickerMenuManagerDelegate delegate;

    /**
     * 블러 처리된 배경 이미지의 복사본.
     */
    private Bitmap capturBlurredBitmap;

    /**
     * 스티커 투명도를 조절하는 SeekBar.
     */
    public JBSeekBar stickerSeekBar_Alpha;

    /**
     * 스티커 그림자를 조절하는 SeekBar.
     */
    public JBSeekBar stickerSeekBar_Shadow;


    /**
     * Full-size image view placed behind the bottom panel; it shows the copied background bitmap
     * and fades with the panel.
     */
    private ImageView bgView;

    /**
     * 스티커 스포이드 설정.
     */
    public ColorSpoidView stickerSpoidView;

    /**
     * 스티커 스포이드의 Indicator 설정.
     */
    public ColorSpoidView_Indicator stickerSpoidIndicator; // item text/sticker color spoid indicator

    /**
     * 스티커 스포이드와 SeekBar 등등 여러 View 항목을 감싸고 있는 Layout.
     */
    private LinearLayout stickerBottomLayout; // item text/sticker bottom black box
    /**
     * Label for slider values and the reset message; it is shown only while a slider is touched or
     * while its fade animation runs.
     */
    public JBTextLabel infoTextLable; // white color info text

    /** 애니메이션을 할 수 있는 Set 객체 */
    private AnimatorSet animatorSet;

    /**
     * Sticker SeekBar 속성.
     */
    public enum STICKER_SEEKBAR {
        /** Style SeekBar - ALPHA */
        STYLE_ALPHA, STYLE_SHADOW
    }

    /**
     * Style SeekBar - ALPHA 기본값.
     */
    private final int DEFAULT_STYLE_ALPHA = 100;
    /**
     * Style SeekBar - SHADOW 기본값.
     */
    private final int DEFAULT_STYLE_SHADOW = 0;

    /**
     * Style SeekBar - ALPHA 관련하여 최대값 설정.
     */
    private final int MAX_STYLE_ALPHA = 100;
    /**
     * Style SeekBar - SHADOW 관련하여 최대값 설정.
     */
    private final int MAX_STYLE_SHADOW = 100;

    /**
     * Style SeekBar - ALPHA 관련하여 최소값 설정.
     */
    private final int MIN_STYLE_ALPHA = 0;
    /**
     * Style SeekBar - SHADOW 관련하여 최소값 설정.
     */
    private final int MIN_STYLE_SHADOW = 0;

    /** 싱글 탭으로 인정하는 progress 변화 단계의 상한 */
    private final int PROGRESS_VALIDATION = 5;

    /**
     * 스티커 메뉴에서 초기화 관련 이벤트를 수행하기 위해 두번씩 클릭했을 때, 그 사이의 유효한 시간 간격을 설정.
     */
    private final long TAP_VALIDATION = 300;              // milliseconds

    /**
     * Returns true for every event so the palette keeps getting the MOVE and UP events of the
     * gesture. Requires createLayout to have run and a non-null delegate.
     */
    private View.OnTouchListener spoidListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                // DOWN and MOVE both let the palette pick the color under the finger, move the
                // indicator there and send the color to the delegate. Only DOWN turns the
                // indicator's touch flag on.
                case MotionEvent.ACTION_DOWN: {
                    stickerSpoidView.onTouchEventAction(event);
                    stickerSpoidIndicator.setIndicatorPosition(stickerSpoidView);
                    stickerSpoidIndicator.toggleTouchFlag(true);
                    delegate.onStickerColorListener(stickerSpoidView.getSelectedColor());
                } break;

                case MotionEvent.ACTION_MOVE: {
                    stickerSpoidView.onTouchEventAction(event);
                    stickerSpoidIndicator.setIndicatorPosition(stickerSpoidView);
                    delegate.onStickerColorListener(stickerSpoidView.getSelectedColor());
                } break;

                // UP only clears the indicator flag, so the last color sent on DOWN or MOVE stays
                // selected.
                case MotionEvent.ACTION_UP: {
                    stickerSpoidIndicator.toggleTouchFlag(false);
                } break;
            }

            return true;
        }
    };


    // seekabar Event
    JBSeekBar.OnEventListener stickerEventListener = new JBSeekBar.OnEventListener() {

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Records when this press began. onStopTrackingTouch measures the press length from
            // this time, and the step counter restarts so it counts only this drag.
            touchMillis = System.currentTimeMillis();
            progressChangeStep = 0;
            if(singleTap) {
                long tapMillis = touchMillis - singleTapTouchMillis;

                // A pending single tap is kept only if this press starts within 300 ms after the
                // earlier tap ended. A negative gap, from the clock going backward, also drops it.
                if( tapMillis < 0 || tapMillis > TAP_VALIDATION) {
                    singleTap = false;
                    Log.i("onStartTrackingTouch", "singleTap false");
                }
            }

            // Shows the value label at full alpha while the finger is on the bar.
            infoTextLable.setAlpha(1f);

        }

        @Override
        public void onSeekBarReset(SeekBar seekbar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar, boolean isReset) {
            // Tap detection is skipped when the stop comes from a reset.
            if (!isReset) {
                long currentMillis = System.currentTimeMillis();
                long dbTapMillis = currentMillis - touchMillis;

                // Second tap of a double tap: a single tap is pending and this press lasted under
                // 300 ms. Example: a tap ends at t=80 ms, the next press starts at 250 (gap 170)
                // and ends at 330 (length 80), so the slider resets.
                if (singleTap && dbTapMillis > 0
                        && dbTapMillis < TAP_VALIDATION) {

                    singleTap = false;

                    // Restores the default value on the bar, then sends the reset value to the
                    // delegate and flashes the localized reset text in the label.
                    setDefaultSeekBarProgress(seekBar, true);

                    // 더블 탭이벤트 시, 리셋된다는 정보를 담은 String text정보 셋팅 하기 위해
                    resetSeeBarProgress(seekBar);
                    infoTextLable.setText(JBResource.getString("reset"));
                    startTextLabelAnimate();

                } else if (progressChangeStep >= 0
                        && progressChangeStep <= PROGRESS_VALIDATION) {

                    // A press that moved the bar 0 to 5 steps counts as a tap. Its end time
                    // becomes the start of the 300 ms window for a second tap.
                    singleTap = true;
                    singleTapTouchMillis = currentMillis;

                    Log.i("onStopTrackingTouch", "double tap fail");
                } else {

                    // A press that dragged more than 5 steps is a real adjustment, so any pending
                    // tap is dropped.
                    singleTap = false;
                    Log.i("onStopTrackingTouch", "double tap action");

                }
                // Hides the label when the finger lifts; a double tap's reset animation runs after
                // this and shows it again.
                infoTextLable.setAlpha(0f);

            }

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, float f, int progress,
                                      boolean fromUser) {

            Log.i("StickerMenuManager", "progressFloat : " + f);
            Log.i("StickerMenuManager", "progress : " + progress );

            // JBSeekBar passes isLast here: false for each drag step, true once at release.
            if (!fromUser) {
                progressChangeStep++;
            }

            StringBuilder strBuilder = new StringBuilder();
            int value = 0;

            // The bar is matched by identity. Its float value is truncated toward zero, so 57.8
            // sends 57 to the delegate and shows "<localized name> 57" in the label.
            if (seekBar == stickerSeekBar_Alpha) {

                strBuilder.append(JBResource.getString("sticker_opacity") + " ");
                value = (int) f;

                delegate.onStickerSeekBarListener(STICKER_SEEKBAR.STYLE_ALPHA, value);

            } else if  (seekBar == stickerSeekBar_Shadow) {

                strBuilder.append(JBResource.getString("sticker_shadow") + " ");
                value = (int) f;

                delegate.onStickerSeekBarListener(STICKER_SEEKBAR.STYLE_SHADOW, value);

            }

            strBuilder.append(value);
            setInfoTextString(strBuilder.toString());

        }

    };

    /**
     * Starts at the tap limit; each press sets it to 0 in onStartTrackingTouch and counts up
     * during the drag.
     */
    public int progressChangeStep = PROGRESS_VALIDATION;
    private boolean isReset = false;
    public long touchMillis = 0;
    /**
     * True between the end of a tap and the next press: it marks a first tap that may become a
     * double tap.
     */
    public boolean singleTap = false;
    /**
     * Time when the pending single tap ended, used for the 300 ms gap check.
     */
    public long singleTapTouchMillis = 0;

    /**
     * True only between the end of createLayout and dismiss, so callers can tell whether the child
     * views exist.
     */
    public boolean isViewSet() {
        return isViewSet;
    }

    private boolean isViewSet = false;

    /** 생성자 메소드 (필수) */
    public StickerMenuManager(Context context, StickerMenuManagerDelegate delegate) {
        super(context);

        this.delegate = delegate;
    }


    /** 여러 형태의 스티커 메뉴 기능들이 작업되는 Container Layout */
    public void createLayout(final Context context) {

        // Fills the parent so the background image can cover the whole screen.
        setLayoutParams(new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout.LayoutParams bottomParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomParam.addRule(RelativeLayout.CENTER_HORIZONTAL);

        stickerBottomLayout = new LinearLayout(context);
        stickerBottomLayout.setLayoutParams(bottomParam);
        stickerBottomLayout.setOrientation(LinearLayout.VERTICAL);
        stickerBottomLayout.setBackgroundColor(Color.parseColor("#1A1A1A"));
        stickerBottomLayout.setOnTouchListener(Utils.noneListener);


        // The label sits 18% of the long screen side above the bottom. Example: a 1920 px long
        // side gives a bottom margin of 345 px. The label is twice the text size tall.
        Integer infoTextLayoutHeight = (int) (JBDevice.getDisplaySize().getLongLength() * 0.18f);
        int toastTextSize = (int) JBResource.getDimension("text_top_text_label_size");
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, toastTextSize * 2);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        textLayoutParams.setMargins(0, 0, 0, infoTextLayoutHeight);
        infoTextLable = new JBTextLabel(context);
        infoTextLable.setLayoutParams(textLayoutParams);
        infoTextLable.setTextColor(Color.WHITE);
        infoTextLable.setTextSize(toastTextSize);

        // Line Configuration
        int canvasLineHeight = (int) JBResource.getDimension("sticker_edit_line_height");

        // Palette Configuration
        int stickerSpoidLayoutHeight = (int) JBResource.getDimension("sticker_edit_palette_layout_height");
        int stickerSpoidBarWidth = (int) JBResource.getDimension("sticker_edit_palette_bar_width");
        int stickerSpoidBarHeight = (int) JBResource.getDimension("sticker_edit_palette_bar_height");
        int stickerSpoidBarMargin = (int) JBResource.getDimension("sticker_edit_palette_bar_side_margin");
        // A palette bar narrower than the screen's short side minus both margins is widened to
        // fill it. Example: short side 1080, margin 30, width 900: 960 < 1080, so the width
        // becomes 1020.
        if ((stickerSpoidBarMargin*2 + stickerSpoidBarWidth) < JBDevice.getDisplaySize().getShortLength()) {
            stickerSpoidBarWidth = JBDevice.getDisplaySize().getShortLength() - (stickerSpoidBarMargin*2);
        }

        // Seek-Bar Configuration
        int seekbarHeight = (int) JBResource.getDimension("sticker_edit_seekbar_height");
        int seekbarMargin = (int) JBResource.getDimension("sticker_edit_seekbar_side_margin");
        int seekbarCenterMargin = (int) JBResource.getDimension("sticker_edit_seekbar_spacing")/2;
        int seekbarThumbSize = (int) JBResource.getDimension("sticker_edit_thumb_size");
        // Each slider gets half the palette width, so with the example above each bar is 510 px
        // wide.
        int seekbarWidth  = (stickerSpoidBarWidth)/2;

        // Seekbar ABOVE
        LinearLayout.LayoutParams seekbarAboveLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                seekbarHeight);

        LinearLayout seekbarAboveLayout = new LinearLayout(context);
        seekbarAboveLayout.setLayoutParams(seekbarAboveLayoutParams);
        seekbarAboveLayout.setOrientation(LinearLayout.HORIZONTAL);

        // Seekbar progress drawables
        Drawable onProgress = JBResource.getDrawable("bar_on");
        Drawable offProgress = JBResource.getDrawable("bar_off");
        // Both bar drawables take the slider height; the same two drawables are then passed to
        // both sliders.
        onProgress.setBounds(0, 0, onProgress.getIntrinsicWidth(), seekbarHeight);
        offProgress.setBounds(0, 0, offProgress.getIntrinsicWidth(), seekbarHeight);

        // Seekbar Alpha
        LinearLayout.LayoutParams seekbarAlphaParam = new LinearLayout.LayoutParams(seekbarWidth, seekbarHeight);
        seekbarAlphaParam.setMargins(seekbarMargin, 0, seekbarCenterMargin, 0);
        seekbarAlphaParam.gravity = Gravity.CENTER_VERTICAL;

        stickerSeekBar_Alpha = new JBSeekBar(context, 0, MAX_STYLE_ALPHA, DEFAULT_STYLE_ALPHA);
        stickerSeekBar_Alpha.setLayoutParams(seekbarAlphaParam);

        // Queues the default value; because of the post, it applies only once the bar's message
        // queue runs it.
        setDefaultSeekBarProgress(stickerSeekBar_Alpha, false);
        Drawable alphaThumb = JBResource.getDrawable("bar_but_off");
        stickerSeekBar_Alpha.setThumbOffset(seekbarThumbSize / 7);
        stickerSeekBar_Alpha.setThumb(alphaThumb);

        stickerSeekBar_Alpha.setProgressDrawable(onProgress, offProgress);
        stickerSeekBar_Alpha.setOnEventListener(stickerEventListener);

        // Seekbar Shadow
        LinearLayout.LayoutParams seekbarShadowParam = new LinearLayout.LayoutParams(seekbarWidth, seekbarHeight);
        seekbarShadowParam.setMargins(seekbarCenterMargin, 0, seekbarMargin, 0);
        seekbarShadowParam.gravity = Gravity.CENTER_VERTICAL;

        stickerSeekBar_Shadow = new JBSeekBar(context, 0, MAX_STYLE_SHADOW, MIN_STYLE_SHADOW);
        stickerSeekBar_Shadow.setLayoutParams(seekbarShadowParam);

        Drawable shadowThumb = JBResource.getDrawable("bar_but_shadow2");
        stickerSeekBar_Shadow.setThumbOffset(seekbarThumbSize / 7);
        stickerSeekBar_Shadow.setThumb(shadowThumb);
        stickerSeekBar_Shadow.setProgressDrawable(onProgress, offProgress);
        stickerSeekBar_Shadow.setOnEventListener(stickerEventListener);
        setDefaultSeekBarProgress(stickerSeekBar_Shadow, false);

        seekbarAboveLayout.addView(stickerSeekBar_Alpha);
        seekbarAboveLayout.addView(stickerSeekBar_Shadow);

        // canvasline
        RelativeLayout.LayoutParams canvasLineParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                canvasLineHeight);

        ImageView canvasLine = new ImageView(context);
        canvasLine.setBackgroundColor(Color.parseColor("#2B2B2B"));

        canvasLine.setLayoutParams(canvasLineParam);

        // palette
        LinearLayout.LayoutParams spoidLayoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                stickerSpoidLayoutHeight);

        LinearLayout spoidLayout = new LinearLayout(context);
        spoidLayout.setLayoutParams(spoidLayoutParams);

        // Extra margin that centers the bar when its width did not fill the screen. With the
        // widened width from above it comes out 0. A bar wider than the screen gives a negative
        // value.
        int spoidAppendMargin = (JBDevice.getDisplaySize().getShortLength() - ((stickerSpoidBarMargin * 2) + stickerSpoidBarWidth)) / 2;
        LinearLayout.LayoutParams spoidParams = new LinearLayout.LayoutParams(
                stickerSpoidBarWidth, stickerSpoidBarHeight);
        spoidParams.setMargins(stickerSpoidBarMargin+spoidAppendMargin, 0, stickerSpoidBarMargin+spoidAppendMargin, 0);
        spoidParams.gravity = Gravity.CENTER_VERTICAL;
        stickerSpoidView = new ColorSpoidView(context, true);
        stickerSpoidView.setLayoutParams(spoidParams);

        BitmapDrawable bg = (BitmapDrawable) JBResource.getDrawable("text_color_palette_bar");

        // The palette bitmap is scaled up to the bar size only when the drawable's bounds are
        // narrower than the bar; otherwise it is used at its own size.
        if (bg.getBounds().width()< stickerSpoidBarWidth) {

            stickerSpoidView.setImageBitmap(Bitmap.createScaledBitmap(bg.getBitmap(), stickerSpoidBarWidth,
                    stickerSpoidBarHeight, true));
        } else {

            stickerSpoidView.setImageBitmap(bg.getBitmap());
        }

        stickerSpoidView.setOnTouchListener(spoidListener);

        spoidLayout.addView(stickerSpoidView);

        // The indicator is added to this layout, not the palette row, so it can draw above the
        // bottom panel.
        stickerSpoidIndicator = new ColorSpoidView_Indicator(context, false);

        stickerBottomLayout.addView(seekbarAboveLayout);
        stickerBottomLayout.addView(canvasLine);
        stickerBottomLayout.addView(spoidLayout);
		
		// Background 초기 설정
        RelativeLayout.LayoutParams bgViewParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		bgView = new ImageView(context);
		bgView.setLayoutParams(bgViewParam);

		// The order of adding sets the drawing order: background, panel, indicator, then label on
		// top.
		addView(bgView);
        addView(stickerBottomLayout);
        addView(stickerSpoidIndicator);
        addView(infoTextLable);

        // The menu starts invisible; setCustomLayoutVisiblity makes it visible when its show
        // animation starts.
        setTextMenuLayoutVisibility(false);

        isViewSet = true;

    }


	/**
	 * A null bitmap is ignored. Otherwise the image is copied as a mutable RGB_565 bitmap owned by
	 * this class, and that copy is what removeStickerBgBitmap recycles.
	 */
	public void setStickerBgBitmap(Bitmap bg) {

        if (bg != null) {
            capturBlurredBitmap = bg.copy(Bitmap.Config.RGB_565, true);
            bgView.setImageBitmap(capturBlurredBitmap);
        }

	}

	public void removeStickerBgBitmap() {

		if (capturBlurredBitmap != null) {

			// The image view is cleared before the copy is recycled so it never draws a recycled
			// bitmap.
			bgView.setImageBitmap(null);
			capturBlurredBitmap.recycle();
			capturBlurredBitmap = null;
		}

	}

    public void setDefaultSeekBarProgress(final SeekBar seekBar,
                                          final boolean refreshWithUI) {

        // Runs on the bar's UI queue instead of at once. Before the bar is attached, the runnable
        // waits until it is.
        seekBar.post(new Runnable() {

            @Override
            public void run() {

                if (seekBar == stickerSeekBar_Alpha) {

                    setDefaultSeekBarProgress(
                            STICKER_SEEKBAR.STYLE_ALPHA, refreshWithUI);

                } else if (seekBar == stickerSeekBar_Shadow) {

                    setDefaultSeekBarProgress(
                            STICKER_SEEKBAR.STYLE_SHADOW, refreshWithUI);

                }
            }
        });

    }

    public void setDefaultSeekBarProgress(STICKER_SEEKBAR seekbarEnum,
                                          boolean refreshInfoText) {

        // Stores the caller's flag in isReset; the default is then written into the matching bar.
        isReset = refreshInfoText;

        if (seekbarEnum == STICKER_SEEKBAR.STYLE_ALPHA) {

            stickerSeekBar_Alpha.setValue(DEFAULT_STYLE_ALPHA);

        } else if (seekbarEnum == STICKER_SEEKBAR.STYLE_SHADOW) {

            stickerSeekBar_Shadow.setValue(DEFAULT_STYLE_SHADOW);

        }

    }
    /**
     * Sets either bar to a given value. The other methods' flow suggests callers use it to load a
     * sticker's stored settings.
     */
    public void setSeekBarProgress(STICKER_SEEKBAR seekbarEnum,
                                   int progress) {

        if (seekbarEnum == STICKER_SEEKBAR.STYLE_ALPHA) {

            stickerSeekBar_Alpha.setValue(progress);

        } else if (seekbarEnum == STICKER_SEEKBAR.STYLE_SHADOW) {

            stickerSeekBar_Shadow.setValue(progress);

        }

    }

    /** 스티커 시크박 프로그레스 리셋 */
    public void resetSeeBarProgress(SeekBar seekBar) {

        // Sends each bar's reset value to the delegate: 100 for alpha and 0 for shadow, the same
        // as the bar defaults.
        if (seekBar == stickerSeekBar_Alpha) {
            delegate.onStickerSeekBarListener(STICKER_SEEKBAR.STYLE_ALPHA, MAX_STYLE_ALPHA);
        } else if (seekBar == stickerSeekBar_Shadow) {
            delegate.onStickerSeekBarListener(STICKER_SEEKBAR.STYLE_SHADOW, MIN_STYLE_SHADOW);
        }

    }

    /** text info 텍스트 셋팅 기능 */
    public void setInfoTextString(String infoMessage) {

        // Moves the label to the front of its parent so the panel or indicator cannot hide it; the
        // added leading space pads the text.
        infoTextLable.getParent().bringChildToFront(infoTextLable);
        infoTextLable.setText(" " + infoMessage);
    }


    /** text info 텍스트 애니메이션 작동 기능 */
    public void startTextLabelAnimate() {

        // Three alpha animators on the label, handed to JBAnimator's sequential runner: the first
        // two keep it opaque and the last fades it to 0. The end callback does nothing.
        JBAnimator.animateViewsSequentially(
                new JBAnimator.AnimatorsCallback() {

                    @Override
                    public void animatorsAnimateView(
                            List<JBAnimator.ViewValuesHolder> viewHolder,
                            List<Animator> animators) {

                        animators.add(JBAnimator.getObjectAnimator(
                                infoTextLable, JBAnimator.Property.ALPHA, 1f));
                        animators.add(JBAnimator.getObjectAnimator(
                                infoTextLable, JBAnimator.Property.ALPHA, 1f));
                        animators.add(JBAnimator.getObjectAnimator(
                                infoTextLable, JBAnimator.Property.ALPHA, 0f));

                    }
                }, new Runnable() {

                    @Override
                    public void run() {
                    }
                }).start();

    }

    // setting .. list layout visibility
    public void setTextMenuLayoutVisibility(boolean visible) {

        // INVISIBLE keeps this layout's size, so the panel height read by the slide animation
        // stays available.
        if (visible) {

            setVisibility(View.VISIBLE);
        } else {

            setVisibility(View.INVISIBLE);
        }

    }

    /** 스티커 메뉴 슬라이드하는 기능 */
    public void setCustomLayoutVisiblity(boolean show, final Executor complition) {

        // A new set is made on each call, and both animations share its 400 ms duration.
        animatorSet = new AnimatorSet();

        Animator aniBottom;
        Animator aniAlpha;

        if (show) {
            // Show slides the panel up from one panel height below its place to its place. It
            // reads the current height, so it needs a finished layout pass.
            aniBottom = AnimatorCreator.createTranslateYAnimator(
                    stickerBottomLayout, stickerBottomLayout.getHeight(),
                    0, new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            AnimationCommon.isAnimationWorking = true;
                            // The menu becomes visible as the slide begins, so the panel is seen
                            // coming in from below.
                            setTextMenuLayoutVisibility(true);

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            AnimationCommon.isAnimationWorking = false;

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });

            // The background fades in at the same time as the panel slides up.
            aniAlpha = AnimatorCreator.createAlphaAnimator(bgView, 0, 1, null);

        } else {
            aniBottom = AnimatorCreator.createTranslateYAnimator(
                    stickerBottomLayout, 0, stickerBottomLayout.getHeight(),
                    new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            AnimationCommon.isAnimationWorking = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            AnimationCommon.isAnimationWorking = false;

                            // Hide runs the optional completion only after the panel has slid out,
                            // then makes the whole menu invisible.
                            if (complition != null) {

                                complition.execute();
                            }

                            setTextMenuLayoutVisibility(false);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
            aniAlpha = AnimatorCreator.createAlphaAnimator(bgView, 1, 0, null);
        }

        // Slide and fade run together.
        animatorSet.playTogether(aniBottom, aniAlpha);
        animatorSet.setDuration(400);
        animatorSet.start();


    }

    /**
     * Removing first means a repeated add to the same container puts the view back once, and the
     * add does not fail because it already has this parent.
     */
    public void addMenu(ViewGroup container) {

        // 초기화
        removeMenu(container);
        container.addView(this);
    }

    public void removeMenu(ViewGroup container) {
        container.removeView(this);
    }

    /**
     * Clears the built flag, detaches from the container and drops all children; createLayout must
     * run again before the menu can be reused.
     */
    public void dismiss(ViewGroup container) {

        isViewSet = false;

        // 할당된 부모 컨테이너에서 제거
        removeMenu(container);

        // 하위 컨테이너 내 View 전체 제거
        removeAllViews();
    }

}
