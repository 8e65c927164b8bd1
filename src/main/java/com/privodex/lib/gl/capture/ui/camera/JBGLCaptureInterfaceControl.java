/*
 * Turns a tap on the preview into a focus request. On release, it runs the optional tap callback
 * first. Then, if focusing is enabled, it sends the touch point to the camera as fractions of this
 * view's size and plays the focus ring there. The ring is a 72 dp child that stays hidden until
 * the first focusing tap; its animation is posted so that it runs on the main thread after pending
 * layout.
 */
package com.privodex.lib.gl.capture.ui.camera;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.privodex.lib.gl.camera.JBGLCamera;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBPoint;

/**
 * Tap to focus: a tap on the preview focuses the camera there and shows the focus ring.
 */
public class JBGLCaptureInterfaceControl extends FrameLayout {

    public AutoFocusView autoFocusView;
    /**
     * This starts false, so taps only run onTap until focusing is enabled.
     */
    private boolean focusViewEnabled;
    private Runnable onTap;

    public JBGLCaptureInterfaceControl(Context context) {
        super(context);
        autoFocusView = new AutoFocusView(context);
        // Converts 72 dp to pixels, e.g. 216 at density 3.
        int length = (int) (context.getResources().getDisplayMetrics().density * 72);
        addView(autoFocusView, new LayoutParams(length, length));
        autoFocusView.setVisibility(INVISIBLE);
    }

    public void setFocusViewEnabled(boolean enabled) {
        focusViewEnabled = enabled;
    }

    /**
     * Runs on every tap, focusing or not.
     */
    public void setOnTap(Runnable onTap) {
        this.onTap = onTap;
    }

    public void hideFocusView() {
        autoFocusView.setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming the down and move events keeps the gesture directed at this view, so the
        // release arrives here.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (onTap != null) {
            onTap.run();
        }
        if (focusViewEnabled && getWidth() > 0 && getHeight() > 0) {
            // The point is normalised: a tap at (270, 480) on a 1080x1920 view sends (0.25, 0.25).
            JBGLCamera.getCamera().focusAt(new JBPoint<Float>(event.getX() / getWidth(), event.getY() / getHeight()));
            // Offsets by half the ring's laid-out size so the ring is centred on the tap.
            autoFocusView.setX(event.getX() - autoFocusView.getWidth() / 2f);
            autoFocusView.setY(event.getY() - autoFocusView.getHeight() / 2f);
            autoFocusView.startAnimating();
        }
        return true;
    }

    /**
     * The focus ring: shrinks into place, then fades.
     */
    public static class AutoFocusView extends View {

        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public AutoFocusView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(JBResource.getColor("capture_selected"));
        }

        public void startAnimating() {
            post(new Runnable() {
                @Override
                public void run() {
                    setVisibility(VISIBLE);
                    AnimatorSet set = new AnimatorSet();
                    // The ring shrinks from 1.4x to full size in 250 ms, then fades out over 600
                    // ms.
                    set.playSequentially(
                            ObjectAnimator.ofPropertyValuesHolder(AutoFocusView.this,
                                    PropertyValuesHolder.ofFloat(SCALE_X, 1.4f, 1f),
                                    PropertyValuesHolder.ofFloat(SCALE_Y, 1.4f, 1f)).setDuration(250),
                            ObjectAnimator.ofFloat(AutoFocusView.this, ALPHA, 1f, 0f).setDuration(600));
                    // A previous run ends at alpha 0 with the ring still VISIBLE, so alpha is
                    // reset before replaying; hideFocusView is what hides it outright.
                    setScaleY(1f);
                    setAlpha(1f);
                    set.start();
                }
            });
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The rectangle is inset by 2 px so the 3 px stroke is not cut off at the view's
            // edges.
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, paint);
        }
    }
}
