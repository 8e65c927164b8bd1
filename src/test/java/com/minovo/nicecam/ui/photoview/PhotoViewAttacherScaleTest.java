/*
 * Tests PhotoViewAttacher's scale limits with a 200x100 bitmap in a 400x400 ImageView that is
 * measured and laid out by hand. Gestures are made-up two-pointer MotionEvents passed straight to
 * attacher.onTouch, not dispatched through the view. The scale is read with getScale and checked
 * against DEFAULT_MAX_SCALE and getMinimumScale. getDisplayRect gives the image's on-screen
 * rectangle, whose size follows the scale.
 */
package com.minovo.nicecam.ui.photoview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A 200x100 image in a 400x400 view at fit ratio 0.5: the fitted image is 200 px wide, and pinch
 * zoom or setScale never take the scale outside 1..3.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewAttacherScaleTest {

    private ImageView imageView;

    private PhotoViewAttacher attacher;

    @Before
    public void setUp() {
        imageView = new ImageView(RuntimeEnvironment.getApplication());
        imageView.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        imageView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        imageView.layout(0, 0, 400, 400);
        // 0.5 is passed as the fit ratio, so the fitted image is 200 px wide, half the 400 px
        // view.
        attacher = new PhotoViewAttacher(imageView, 0.5f);
        // Turns touch handling on before any gesture is sent.
        attacher.toggleTouchEnable(true);
    }

    /** Two fingers from span startSpan to endSpan, centred at (200, 200). */
    private void pinch(float startSpan, float endSpan) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[1].id = 1;
        // The first finger goes down alone, at x = 200 - span/2.
        send(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, props, coords(startSpan, 1), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second pointer goes down with its index 1 in the action's pointer-index bits.
        send(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords(startSpan, 2), 0, 0, 1, 1, 0, 0, 0, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves step the span evenly; for example, 200 to 800 goes 260, 320, and so on up
            // to 800.
            float span = startSpan + (endSpan - startSpan) * i / 10f;
            send(MotionEvent.obtain(t, t + 10 + i * 20, MotionEvent.ACTION_MOVE, 2, props, coords(span, 2), 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The second pointer lifts before the first, closing the gesture in the usual order.
        send(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords(endSpan, 2), 0, 0, 1, 1, 0, 0, 0, 0));
        send(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 1, props, coords(endSpan, 1), 0, 0, 1, 1, 0, 0, 0, 0));
    }

    private static MotionEvent.PointerCoords[] coords(float span, int count) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // The pointers sit on either side of x = 200, so their distance is the span and the
            // focus stays at the view centre.
            coords[i].x = 200 + (i == 0 ? -span / 2 : span / 2);
            coords[i].y = 200;
        }
        return coords;
    }

    private void send(MotionEvent event) {
        attacher.onTouch(imageView, event);
    }

    @Test
    public void pinchOutStopsAtTheMaximumScale() {
        // A span of 200 to 800 asks for 4x zoom; the scale must stop at the maximum, and the rect
        // width must be 200 times that maximum.
        pinch(200, 800);
        assertEquals(PhotoViewAttacher.DEFAULT_MAX_SCALE, attacher.getScale(), 1e-4f);
        RectF rect = attacher.getDisplayRect();
        assertEquals(200 * PhotoViewAttacher.DEFAULT_MAX_SCALE, rect.width(), 0.5f);
    }

    @Test
    public void pinchInStopsAtTheMinimumScale() {
        // Zooms in first so the pinch-in starts above the minimum; 600 to 180 then shrinks by
        // 0.3x, which is enough to reach the floor.
        pinch(200, 400);
        pinch(600, 180);
        assertEquals(attacher.getMinimumScale(), attacher.getScale(), 0f);
        RectF rect = attacher.getDisplayRect();
        // At the minimum scale the 200x100 fitted image is centred in the 400x400 view, covering x
        // 100..300 and y 150..250.
        assertEquals(new RectF(100, 150, 300, 250), rect);
    }

    @Test
    public void setScaleClampsToTheBounds() {
        // Values beyond the bounds in both directions must be clamped, not applied.
        attacher.setScale(10f, false);
        assertEquals(PhotoViewAttacher.DEFAULT_MAX_SCALE, attacher.getScale(), 1e-4f);
        attacher.setScale(0.1f, false);
        assertEquals(attacher.getMinimumScale(), attacher.getScale(), 1e-4f);
    }
}
