/*
 * Builds property animators for a View through JBAnimator. The single-property methods pass a
 * fixed property name to createAnimator, which creates the animator and attaches a listener only
 * when one is given. The two-axis translate and scale methods call JBAnimator directly with a
 * holder and take no listener, so callers must add one to the returned Animator themselves.
 */
package com.minovo.nicecam.util.animation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.view.View;

import com.privodex.lib.others.JBAnimator;

public class AnimatorCreator {
    /**
     * Values are a plain start and end pair; for example, createAlphaAnimator(v, 0f, 1f, null)
     * fades v from alpha 0 to 1 with no listener attached.
     */
    public static Animator createAnimator(View _target, String _propertyName, float _startValue, float _endValue, AnimatorListener _listener) {
        Animator animator = JBAnimator.getObjectAnimator(_target, _propertyName, _startValue, _endValue);
        if (_listener != null) {
            animator.addListener(_listener);
        }
        return animator;
    }

    public static Animator createTranslateXAnimator(View _target, float _startValue, float _endValue, AnimatorListener _listener) {
        return createAnimator(_target, "translationX", _startValue, _endValue, _listener);
    }

    public static Animator createTranslateYAnimator(View _target, float _startValue, float _endValue, AnimatorListener _listener) {
        return createAnimator(_target, "translationY", _startValue, _endValue, _listener);
    }

    public static Animator createTranslateXYAnimator(View _target, float _fromX, float _toX, float _fromY, float _toY) {
        return JBAnimator.getObjectAnimator(_target, JBAnimator.getTranslationXYHolder(_fromX, _toX, _fromY, _toY));
    }

    public static Animator createAlphaAnimator(View _target, float _startValue, float _endValue, AnimatorListener _listener) {
        return createAnimator(_target, "alpha", _startValue, _endValue, _listener);
    }

    public static Animator createRotateAnimator(View _target, float _startValue, float _endValue, AnimatorListener _listener) {
        return createAnimator(_target, "rotation", _startValue, _endValue, _listener);
    }

    public static Animator createScaleXAnimator(View _target, float _startValue, float _endValue, AnimatorListener _listener) {
        return createAnimator(_target, "scaleX", _startValue, _endValue, _listener);
    }

    public static Animator createScaleYAnimator(View _target, float _startValue, float _endValue, AnimatorListener _listener) {
        return createAnimator(_target, "scaleY", _startValue, _endValue, _listener);
    }

    /**
     * Unlike the overload below, this takes only one value, passed for both axes through the
     * two-argument getScaleXYHolder; where the scale starts from is up to JBAnimator.
     */
    public static Animator createScaleXYAnimator(View _target, float _scale) {
        return JBAnimator.getObjectAnimator(_target, JBAnimator.getScaleXYHolder(_scale, _scale));
    }

    public static Animator createScaleXYAnimator(View _target, float _fromScale, float _toScale) {
        return JBAnimator.getObjectAnimator(_target, JBAnimator.getScaleXYHolder(_fromScale, _toScale, _fromScale, _toScale));
    }

}
