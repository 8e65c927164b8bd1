/*
 * Touch tests for JBTransformView, a sticker built from a 10x5 bitmap with a 100x50 frame and
 * centred at (200, 200). Events are built on a shared clock that advances 10 ms per event; one
 * helper sends one pointer and the other sends two. A one-finger drag must move the centre and the
 * translation. Two fingers scale by the change in their distance and rotate by the change in their
 * angle, and hit testing follows the transformed shape.
 */
package com.privodex.lib.ui.transformView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JBTransformViewTouchTest {

    private JBTransformView view;
    private long time;

    @Before
    public void setUp() {
        Bitmap bitmap = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
        view = new JBTransformView(RuntimeEnvironment.getApplication(), new Rect(0, 0, 100, 50), bitmap, bitmap);
        // The centre is set and refreshViewTransform is called before any touch, so translation,
        // scale and rotation start from a known state.
        view.setViewCenter(new PointF(200, 200));
        view.refreshViewTransform();
        time = SystemClock.uptimeMillis();
    }

    @Test
    public void oneFingerDragMovesTheSticker() {
        touch(MotionEvent.ACTION_DOWN, 210, 210);
        touch(MotionEvent.ACTION_MOVE, 240, 190);
        touch(MotionEvent.ACTION_UP, 240, 190);

        // The finger moved by (+30, -20), so the centre goes from (200,200) to (230,180). The
        // translation is the centre minus half the 100x50 frame: 230 - 50 = 180 and 180 - 25 =
        // 155.
        assertEquals(new PointF(230, 180), view.getViewCenter());
        assertEquals(180f, view.getTranslationX(), 0.001f);
        assertEquals(155f, view.getTranslationY(), 0.001f);
        assertEquals(1f, view.getViewScale(), 0.001f);
    }

    @Test
    public void twoFingersScaleByTheirSpreadAndRotateByTheirTurn() {
        touch(MotionEvent.ACTION_DOWN, 175, 200);
        // The two fingers are 50 px apart, one on each side of the centre.
        touch2(MotionEvent.ACTION_POINTER_DOWN, 175, 200, 225, 200);
        // Spread from 50 to 100 px apart around the same centre.
        touch2(MotionEvent.ACTION_MOVE, 150, 200, 250, 200);
        // 100 / 50 gives a scale of 2, copied into the view's scaleX. The fingers' midpoint stays
        // at (200,200), so the centre does not move.
        assertEquals(2f, view.getViewScale(), 0.001f);
        assertEquals(2f, view.getScaleX(), 0.001f);
        assertEquals(new PointF(200, 200), view.getViewCenter());
        // A point 90 px right of the centre is on the doubled sticker (half width 100), not before.
        assertTrue(view.checkTouchObject(290, 200));

        // Turn the pair a quarter clockwise.
        touch2(MotionEvent.ACTION_MOVE, 200, 150, 200, 250);
        // The finger pair turned from horizontal to vertical, a 90-degree clockwise turn in screen
        // coordinates. The long side now runs vertically, so (290,200) misses and (200,290) hits.
        assertEquals(90f, view.getViewAngle(), 0.001f);
        assertEquals(90f, view.getRotation(), 0.001f);
        assertFalse(view.checkTouchObject(290, 200));
        assertTrue(view.checkTouchObject(200, 290));
    }

    private void touch(int action, float x, float y) {
        // downTime takes the clock before the post-increment and eventTime after it, so each event
        // is stamped 10 ms later than the previous one.
        MotionEvent event = MotionEvent.obtain(time, time += 10, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    private void touch2(int action, float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[][] points = {{x0, y0}, {x1, y1}};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
        }
        // Pointer down and up actions carry the index of the changing pointer in their upper bits,
        // here pointer 1, the second finger; moves need no index.
        int fullAction = action == MotionEvent.ACTION_MOVE ? action
                : action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The two pointers have ids 0 and 1. Meta state, button state, device, edge flags, source
        // and flags are zero, and both precisions are 1.
        MotionEvent event = MotionEvent.obtain(time, time += 10, fullAction, 2, properties, coords,
                0, 0, 1f, 1f, 0, 0, 0, 0);
        view.onTouchEvent(event);
        event.recycle();
    }
}
