/*
 * Rotates a view about its centre with a zoom tied to its aspect ratio, so a view turned by a
 * quarter turn can be resized as it turns; it runs 500 ms and keeps its last frame.
 */
package com.minovo.nicecam.util.animation;

import android.graphics.Matrix;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

public class ImageRotateAnimation extends RotateAnimation {

	private float fromDegree;
	private float toDegree;
	private int pivotX;
	private int pivotY;
	private float viewMulti;

	public ImageRotateAnimation(float fromDegrees, float toDegrees, int pivotXType, float pivotXValue, int pivotYType, float pivotYValue)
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
		// setRotate resets the matrix, so super's rotation is discarded and the constructor's
		// pivot values are replaced by the centre set in initialize.
		float degree = fromDegree + (toDegree - fromDegree) * interpolatedTime;

		matrix.setRotate(degree, pivotX, pivotY);
		boolean isXMultiBigger = false;
		// The start angle in whole quarter turns, truncated, picks the direction: 0, 45 or 180
		// start at scale 1, while 90 or -90 start at the ratio. With width 400 and height 300 the
		// ratio is 1.333, so from 0 the scale is 1.167 at half time.
		if ((((int)Math.abs(fromDegree / 90) % 2) == 0)) {
			isXMultiBigger = true;
		}
		// scale moves between 1 and the width/height ratio, depending on the start orientation
		float x = 0;
		float y = 0;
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
		viewMulti = (float)width / (float)height;
	}
}
