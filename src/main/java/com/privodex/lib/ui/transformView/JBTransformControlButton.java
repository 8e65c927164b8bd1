/*
 * Builds a corner control button for a transform view: its position is stored as the tag so an
 * owner can tell buttons apart, and its image is scaled to fit. Nothing in this class feeds the
 * detector; the owner passes touch events to getGestureDetector(), which then calls the delegate
 * on a single tap.
 */
package com.privodex.lib.ui.transformView;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.privodex.lib.others.JBResource;

/**
 * A control button shown at one corner of a JBTransformView. Its tag is its position. Touches fed
 * to getGestureDetector() report a single tap to the delegate.
 */
public class JBTransformControlButton extends ImageView {

    public enum JBTransformControlButtonPosition {
        JBTransformControlButtonTopLeft,
        JBTransformControlButtonTopRight,
        JBTransformControlButtonBottomLeft
    }

    public interface JBTransformControlButtonTouchDelegate {
        void controlButtonSingleTap(JBTransformControlButton controlButton);
    }

    private final GestureDetector gestureDetector;
    private JBTransformControlButtonTouchDelegate delegate;

    public JBTransformControlButton(Context context, JBTransformControlButtonPosition position, String drawableName) {
        super(context);

        setTag(position);
        setScaleType(ScaleType.FIT_CENTER);
        setImageDrawable(JBResource.getDrawable(drawableName));

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true marks the down as handled, so a caller that returns the
                // detector's result keeps receiving the gesture's later events.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // With no delegate set, taps are consumed but do nothing.
                if (delegate != null) {
                    delegate.controlButtonSingleTap(JBTransformControlButton.this);
                }
                return true;
            }
        });
    }

    public void setDelegate(JBTransformControlButtonTouchDelegate delegate) {
        this.delegate = delegate;
    }

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }
}
