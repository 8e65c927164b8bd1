/*
 * Animates a view's layout height from fromHeight to toHeight by writing LayoutParams.height on
 * each frame and requesting layout.
 */
package com.minovo.nicecam.util.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private final int targetHeight;
    private final int originalHeight;
    private View view;

    public ResizeAnimation(View view, int fromHeight, int toHeight) {
        this.view = view;
        this.targetHeight = toHeight;
        this.originalHeight = fromHeight;
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The height changes linearly and is truncated: from 100 to 300 at time 0.25 it is 150.
        // The view must already have layout params, or this throws NullPointerException.
        int newHeight = (int) (originalHeight + (targetHeight - originalHeight) * interpolatedTime);
        layoutParams.height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
