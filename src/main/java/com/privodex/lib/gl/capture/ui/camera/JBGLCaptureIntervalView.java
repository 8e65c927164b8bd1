/*
 * Counts down a timed shot as large white text. startAnimation runs a linear animator from the
 * duration in seconds down to zero, shows the value rounded up on each frame, and hides the view
 * when the animator ends. Each start first cancels any countdown still running.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The countdown of a timed shot: whole seconds left, in the middle of the preview.
 */
public class JBGLCaptureIntervalView extends TextView {

    private ValueAnimator animator;

    public JBGLCaptureIntervalView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(72);
        setGravity(Gravity.CENTER);
        setShadowLayer(4, 0, 0, Color.BLACK);
        setVisibility(INVISIBLE);
    }

    public void startAnimation(float duration) {
        stopAnimation();
        setVisibility(VISIBLE);
        animator = ValueAnimator.ofFloat(duration, 0);
        // Converts seconds to milliseconds: 3.5 becomes 3500.
        animator.setDuration((long) (duration * 1000));
        // A null interpolator makes the animator run linearly, so the number tracks real time.
        animator.setInterpolator(null);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The value is rounded up, so 2.4 s shows 3 and only the final instant shows 0.
                setText(String.valueOf((int) Math.ceil((Float) animation.getAnimatedValue())));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
        animator.start();
    }

    public void stopAnimation() {
        if (animator != null) {
            // cancel also fires onAnimationEnd, which hides the view as well.
            animator.cancel();
            animator = null;
        }
        setVisibility(INVISIBLE);
    }
}
