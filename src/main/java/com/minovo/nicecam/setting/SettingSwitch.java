/*
 * Draws an on/off toggle from two stacked background images and a round knob, all sized from
 * JBResource dimensions. Construction records the starting state, builds the three image views and
 * adds them so the knob sits above both backgrounds and the on background covers the off one. A
 * state change, made directly or through setSelected, runs one AnimatorSet that fades the on
 * background and slides the knob with translationX. A duration of 0 applies the same end state at
 * once. The public on field holds the last requested state.
 */
package com.minovo.nicecam.setting;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBAnimator;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

public class SettingSwitch extends RelativeLayout {

    
    /**
     * Its alpha and visibility carry the on state: it is hidden while off, and shown and faded in
     * when turning on.
     */
    public ImageView buttonBgOnView;

    private ImageView buttonBgOffView;
    private ImageView buttonCircleView;

    /**
     * Overall switch size; the knob travels this width minus the knob width.
     */
    private JBSize<Integer> buttonLayoutSize;
    private JBSize<Integer> buttonCircleSize;

    public boolean on = false;
    
    
    /**
     * Sizes must be read before initLayout and initButtonLayout, because both use them. The add
     * order sets the drawing order: the off background, then the on background over it, then the
     * knob on top.
     */
    private void init(Context context, boolean isOn) {
        
        this.on = isOn;
        
        initViewSize();

        initLayout();

        initButtonLayout(context);

        this.addView(buttonBgOffView);
        this.addView(buttonBgOnView);
        this.addView(buttonCircleView);

    }

    private void initViewSize() {
        
        buttonLayoutSize = new JBSize<Integer>((int) JBResource.getDimension("setting_button_layout_width"),
                (int) JBResource.getDimension("setting_button_layout_height"));
        
        buttonCircleSize = new JBSize<Integer>((int) JBResource.getDimension("setting_button_circle_length"),
                (int) JBResource.getDimension("setting_button_circle_length"));

    }

    private void initLayout() {

        this.setLayoutParams(new RelativeLayout.LayoutParams(buttonLayoutSize.width, buttonLayoutSize.height));

    }

    private void initButtonLayout(Context context) {

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(buttonLayoutSize.width,
                buttonLayoutSize.height);

        buttonBgOffView = new ImageView(context);
        buttonBgOffView.setImageDrawable(JBResource.getDrawable("setting_switch_bg_off"));
        buttonBgOffView.setLayoutParams(buttonLayoutParams);

        buttonBgOnView = new ImageView(context);
        buttonBgOnView.setImageDrawable(JBResource.getDrawable("setting_switch_bg_on"));
        buttonBgOnView.setLayoutParams(buttonLayoutParams);
        // When starting off, the on background is hidden so only the off image shows; its alpha
        // stays at the default of 1.
        if (!on) {
            buttonBgOnView.setVisibility(View.INVISIBLE);
        }

        RelativeLayout.LayoutParams layoutParamsButtonCircle = new LayoutParams(buttonCircleSize.width, buttonCircleSize.height);

        // The knob always rests at the left edge. The on state and animation move it with
        // translationX, measured from that edge.
        if (on) {
            layoutParamsButtonCircle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else {
            layoutParamsButtonCircle.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        buttonCircleView = new ImageView(context);
        buttonCircleView.setImageDrawable(JBResource.getDrawable("setting_switch_but"));
        buttonCircleView.setLayoutParams(layoutParamsButtonCircle);
        // When starting on, the knob is placed at the right edge; for a 100 px wide switch with a
        // 40 px knob the offset is 60.
        if (on) {
            buttonCircleView.setTranslationX(buttonLayoutSize.width - buttonCircleSize.width);
        }
    }

    public SettingSwitch(Context context, boolean isOn) {
        super(context);
        init(context, isOn);
    }

    public SettingSwitch(Context context) {
        super(context);
        init(context, false);
    }

    /**
     * Every selection change animates, including re-selecting the current state.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        
        changeEnableStateWithAnimate(true, selected);
    }

    /**
     * Start values come from the target state, not from the views, so the knob jumps to the
     * opposite end before it moves. Turning on slides the knob from 0 to the width minus the knob
     * width and fades the on background from 0 to 1; turning off runs both in reverse.
     */
    public void changeEnableStateWithAnimate(boolean animate, final boolean isOn) {
        
        this.on = isOn;

        float alphaFrom = 0.0f;
        float alphaTo = 1.0f;
        final float translationFrom;
        float translationTo;

        if (isOn) {
            translationFrom = 0.0f;
            translationTo = buttonLayoutSize.width - buttonCircleSize.width;

            alphaFrom = 0.0f;
            alphaTo = 1.0f;

        } else {
            translationFrom = buttonLayoutSize.width - buttonCircleSize.width;
            translationTo = 0.0f;

            alphaFrom = 1.0f;
            alphaTo = 0.0f;

        }

        // When animate is false the duration is 0, but the set still runs, so the listener below
        // still sets visibility.
        long duration = animate ? 150L : 0;

        Animator alphaAnimtor = JBAnimator.getObjectAnimator(buttonBgOnView, JBAnimator.Property.ALPHA, alphaFrom, alphaTo);
        alphaAnimtor.setDuration(duration);

        Animator translationXAnimlator = JBAnimator.getObjectAnimator(buttonCircleView, JBAnimator.Property.TRANSLATION_X,
                translationFrom, translationTo);
        translationXAnimlator.setDuration(duration);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(alphaAnimtor, translationXAnimlator);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);

                // The on background must be visible before its fade-in starts, or the alpha change
                // would not show.
                if (isOn)
                    buttonBgOnView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                // The on background is hidden only after the fade-out finishes, so an off switch
                // draws just the off background.
                if (!isOn)
                    buttonBgOnView.setVisibility(View.INVISIBLE);
            }

        });
        animatorSet.start();
    }

}
