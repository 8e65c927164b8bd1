/*
 * Checks FastBlurBitmap.fastblur with radius 4 on a 20x10 bitmap whose left half is black and
 * right half white. The output must keep its size and turn both edge pixels grey. A pixel far from
 * the edge must stay black, and the source must stay as it was.
 */
package com.minovo.nicecam.util.old;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Blurring softens a sharp black and white edge and keeps the size and the source. */
@RunWith(RobolectricTestRunner.class)
public class FastBlurBitmapTest {

    @Test
    public void softensEdgeKeepsSize() {
        Bitmap source = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                source.setPixel(x, y, x < 10 ? Color.BLACK : Color.WHITE);
            }
        }

        // Column 0 is 10 columns from the first white column, beyond radius 4, so it must stay
        // pure black; columns 9 and 10 mix both sides.
        Bitmap blurred = FastBlurBitmap.fastblur(RuntimeEnvironment.getApplication(), source, 4);

        assertEquals(20, blurred.getWidth());
        assertEquals(10, blurred.getHeight());
        int left = Color.red(blurred.getPixel(9, 5));
        int right = Color.red(blurred.getPixel(10, 5));
        assertTrue("dark side lightened: " + left, left > 20 && left < 235);
        assertTrue("light side darkened: " + right, right > 20 && right < 235);
        assertEquals(0, Color.red(blurred.getPixel(0, 5)));
        // The source must not be blurred in place.
        assertEquals(Color.BLACK, source.getPixel(9, 5));
    }
}
