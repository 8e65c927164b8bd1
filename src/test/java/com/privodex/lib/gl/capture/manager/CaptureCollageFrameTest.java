/*
 * Checks that composing a collage frame from a layout and a list of pictures puts each picture in
 * its own slot, leaves the area outside the slots white, keeps the layout's width-to-height ratio,
 * and keeps the frame's pixel count near a global limit. Both tests build a layout in code and
 * call the static compose method directly. The second test changes a static setting and restores
 * it in a finally block, so later tests see the original value.
 */
package com.privodex.lib.gl.capture.manager;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.layout.JBLayoutSetting;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A collage's pictures composed into its frame, one per slot.
 */
@RunWith(RobolectricTestRunner.class)
public class CaptureCollageFrameTest {

    /**
     * Every picture is a 40x30 solid colour, so a single sampled pixel shows which picture landed
     * in a slot.
     */
    private static Bitmap picture(int color) {
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        return picture;
    }

    @Test
    public void eachPictureFillsItsSlotAndTheFrameKeepsTheRatio() {
        JBLayout layout = new JBLayout(new JBLayoutCollection());
        layout.ratio = 0.75f;
        layout.addSlot(new RectF(0.1f, 0.1f, 0.9f, 0.5f));
        layout.addSlot(new RectF(0.1f, 0.5f, 0.9f, 0.9f));

        Bitmap frame = JBGLCaptureCameraManager.composeFrame(layout, Arrays.asList(picture(Color.RED), picture(Color.BLUE)));

        assertEquals(0.75f, frame.getWidth() / (float) frame.getHeight(), 0.02f);
        int w = frame.getWidth();
        int h = frame.getHeight();
        // Slot one spans heights 0.1 to 0.5, so 3/10 of the height lies inside it; slot two spans
        // 0.5 to 0.9, so 7/10 lies inside it. Points at 1/20 of the height or width fall outside
        // both slots, in the white margin.
        assertEquals(Color.RED, frame.getPixel(w / 2, h * 3 / 10));
        assertEquals(Color.BLUE, frame.getPixel(w / 2, h * 7 / 10));
        assertEquals(Color.WHITE, frame.getPixel(w / 2, h / 20));
        assertEquals(Color.WHITE, frame.getPixel(w / 20, h / 2));
    }

    @Test
    public void frameStaysWithinThePixelLimit() {
        JBLayout layout = new JBLayout(new JBLayoutCollection());
        layout.addSlot(new RectF(0, 0, 0.5f, 0.5f));
        int limit = JBLayoutSetting.limitPixelsCount;
        // This is shared static state: the old limit is saved above and restored in finally,
        // otherwise other tests would compose tiny frames.
        JBLayoutSetting.limitPixelsCount = 1000;
        try {
            Bitmap frame = JBGLCaptureCameraManager.composeFrame(layout, Arrays.asList(picture(Color.RED)));

            // With the ratio left unset, the exact dimensions are not asserted, only that width
            // times height lands within 100 of the 1000 limit, which allows for rounding.
            assertEquals(1000, frame.getWidth() * frame.getHeight(), 100);
        } finally {
            JBLayoutSetting.limitPixelsCount = limit;
        }
    }
}
