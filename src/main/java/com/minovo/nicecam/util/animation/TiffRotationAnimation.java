/*
 * Rotates a view about its centre with a zoom tied to its aspect ratio, using the same math as
 * ImageRotateAnimation, and logs the measured size at error level on each initialize. It runs 500
 * ms and keeps its final frame.
 */
package com.minovo.nicecam.util.animation;

import android.graphics.Matrix;
import android.util.Log;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class TiffRotationAnimation extends RotateAnimation {

    private float fromDegree;
    private float toDegree;
    private int pivotX;
    private int pivotY;
    private float viewMulti;

    public TiffRotationAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
    {
        super(fromDegrees, toDegrees, pivotXType, pivotXValue, pivotYType, pivotYValue);
        fromDegree = fromDegrees;
        toDegree = toDegrees;
        setFillEnabled(true);
        setFillAfter(true);
        setDuration(500);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        Matrix matrix = t.getMatrix();
        float degree = fromDegree + (toDegree - fromDegree) * interpolatedTime;
        // Because setRotate resets the matrix, super's result and the constructor's pivot settings
        // are replaced by a centre pivot.
        matrix.setRotate(degree, pivotX, pivotY);

        boolean isXMultiBigger = false;
        // Whether the truncated start angle is an even number of quarter turns picks the
        // direction. With width 300 and height 400 the ratio is 0.75, so from 0 the view shrinks
        // to 0.75, while from -90 it grows from 0.75 back to 1.
        if ((((int)Math.abs(fromDegree / 90) % 2) == 0)) {
            isXMultiBigger = true;
        }

        // scale moves between 1 and the width/height ratio, depending on the start orientation
        float x;
        float y;
        if (isXMultiBigger) {
            x = (viewMulti - 1) * interpolatedTime;
            y = 1 + x;
        } else {
            x = viewMulti;
            y = x + (1 - viewMulti) * interpolatedTime;
        }
        t.getMatrix().preScale(y, y, pivotX, pivotY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2;
        pivotY = height / 2;
        Log.e("test", "w : " + width + " / h : " + height);
        viewMulti = (float)width / (float)height;
    }
}
