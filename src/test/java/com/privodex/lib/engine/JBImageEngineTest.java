/*
 * Runs the image operations on small ARGB_8888 bitmaps built from pixel arrays and checks the
 * pixels read back. The marked image tracks one red pixel through crop, rotation and a
 * saved-then-loaded picture. Solid or two-colour images give exact channel values for blending,
 * desaturation and blur.
 */
package com.privodex.lib.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.minovo.nicecam.filter.FilterEngineData;
import com.minovo.nicecam.filter.FilterProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JBImageEngineTest {

    private static JBBitmapInfo image(int w, int h, int... pixels) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return JBImage.createBitmapInfoWithBitmap(bitmap);
    }

    private static JBBitmapInfo filled(int w, int h, int color) {
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, color);
        return image(w, h, pixels);
    }

    private static int[] pixels(JBBitmapInfo info) {
        Bitmap bitmap = info.getBitmap();
        int[] out = new int[info.getWidth() * info.getHeight()];
        bitmap.getPixels(out, 0, info.getWidth(), 0, 0, info.getWidth(), info.getHeight());
        return out;
    }

    private static float mean(JBBitmapInfo info) {
        long sum = 0;
        for (int p : pixels(info)) {
            sum += Color.red(p) + Color.green(p) + Color.blue(p);
        }
        // Average of all three channels over every pixel, from 0 to 255; the sum is a long, so
        // large images cannot overflow it.
        return sum / (3f * info.getWidth() * info.getHeight());
    }

    /** A 4x3 grey image with red at (1, 0). */
    private static JBBitmapInfo marked() {
        int[] px = new int[12];
        Arrays.fill(px, Color.GRAY);
        px[1] = Color.RED;
        return image(4, 3, px);
    }

    @Test
    public void brightenRaisesTheMean() {
        JBBitmapInfo src = image(2, 2, Color.rgb(40, 40, 40), Color.rgb(100, 80, 60), Color.rgb(200, 10, 90), Color.rgb(128, 128, 128));
        assertTrue(mean(JBImage.Brighten(0.5f, src)) > mean(src) + 10);
    }

    @Test
    public void cropAndRotateMoveTheMarkedPixel() {
        // Crop takes left, top, right and bottom, so it keeps columns 1 to 2 and rows 0 to 1, and
        // the red at (1, 0) moves to (0, 0).
        JBBitmapInfo cropped = JBImage.Crop(1, 0, 3, 2, marked());
        assertEquals(2, cropped.getWidth());
        assertEquals(2, cropped.getHeight());
        assertEquals(Color.RED, cropped.getBitmap().getPixel(0, 0));

        // A clockwise quarter turn maps (x, y) to (h - 1 - y, x), so with h = 3 the red at (1, 0)
        // goes to (2, 1), and the size becomes 3 by 4.
        JBBitmapInfo right = JBImage.Rotate(90, marked());
        assertEquals(3, right.getWidth());
        assertEquals(4, right.getHeight());
        assertEquals(Color.RED, right.getBitmap().getPixel(2, 1));

        // Half a turn maps (x, y) to (w - 1 - x, h - 1 - y), so (1, 0) goes to (2, 2).
        JBBitmapInfo down = JBImage.Rotate(180, marked());
        assertEquals(4, down.getWidth());
        assertEquals(Color.RED, down.getBitmap().getPixel(2, 2));

        // Three quarters of a turn maps (x, y) to (y, w - 1 - x), so (1, 0) goes to (0, 2).
        JBBitmapInfo left = JBImage.Rotate(270, marked());
        assertEquals(3, left.getWidth());
        assertEquals(Color.RED, left.getBitmap().getPixel(0, 2));
    }

    @Test
    public void blendNormalAtHalfGivesTheAverage() {
        // At opacity 0.5 each channel is the mean of the two inputs: (200 + 0) / 2 = 100, (100 +
        // 50) / 2 = 75 and (0 + 100) / 2 = 50.
        JBBitmapInfo result = JBImage.BlendImage(filled(3, 2, Color.rgb(200, 100, 0)), filled(3, 2, Color.rgb(0, 50, 100)), "Normal", 0.5f);
        for (int p : pixels(result)) {
            assertEquals(Color.rgb(100, 75, 50), p);
        }
    }

    @Test
    public void saturationMinusOneGivesGrey() {
        // Saturation -1 must leave every pixel with equal red, green and blue, whatever hue shift
        // is also given.
        JBBitmapInfo result = JBImage.HueSaturation(0.3f, -1f, image(3, 1, Color.RED, Color.rgb(20, 200, 90), Color.BLUE));
        for (int p : pixels(result)) {
            assertEquals(Color.red(p), Color.green(p));
            assertEquals(Color.green(p), Color.blue(p));
        }
    }

    @Test
    public void blurSoftensAnEdge() {
        int[] px = new int[20 * 4];
        for (int i = 0; i < px.length; i++) {
            // Columns 0 to 9 are black and columns 10 to 19 are white, giving one vertical edge in
            // every row.
            px[i] = i % 20 < 10 ? Color.BLACK : Color.WHITE;
        }
        int[] blurred = pixels(JBImage.BlurImage(4, image(20, 4, px)));
        int lastDark = Color.red(blurred[9]);
        int firstLight = Color.red(blurred[10]);
        // Radius 4 must mix both sides next to the edge but not reach columns 0 and 19, which stay
        // pure black and white.
        assertTrue(lastDark > 40 && lastDark < 128);
        assertTrue(firstLight > 128 && firstLight < 215);
        assertEquals(Color.BLACK, blurred[0]);
        assertEquals(Color.WHITE, blurred[19]);
    }

    @Test
    public void filterEngineRunsTheProcessesInOrder() {
        JBBitmapInfo src = image(2, 2, Color.rgb(30, 60, 90), Color.rgb(220, 180, 20), Color.rgb(128, 0, 255), Color.rgb(5, 5, 5));
        ArrayList<FilterProcess> processes = new ArrayList<FilterProcess>();
        processes.add(new FilterProcess("Brightness", "0.5"));
        processes.add(new FilterProcess("contrast", "0.4"));
        ArrayList<FilterEngineData> data = new ArrayList<FilterEngineData>();
        data.add(new FilterEngineData("Test", processes));

        int[] filtered = pixels(JBImage.filteredImageWithImage(data, src));

        // The result must equal Brighten then Contrast and differ from the reverse order, so the
        // list order is the order applied, and the lower-case "contrast" must still be recognised.
        assertArrayEquals(pixels(JBImage.Contrast(0.4f, JBImage.Brighten(0.5f, src))), filtered);
        assertFalse(Arrays.equals(pixels(JBImage.Brighten(0.5f, JBImage.Contrast(0.4f, src))), filtered));
    }

    @Test
    public void infoOwnsItsPixels() {
        Bitmap source = marked().getBitmap();
        JBBitmapInfo info = JBImage.createBitmapInfoWithBitmap(source);
        // The info's pixels must survive recycling both the source bitmap and a bitmap the info
        // returned, and releasing null must not throw.
        source.recycle();
        info.getBitmap().recycle();
        assertEquals(Color.RED, info.getBitmap().getPixel(1, 0));
        JBImage.releaseBitmapInfo(null);
    }

    @Test
    public void savedPictureLoadsTurnedByItsOrientation() throws Exception {
        File file = File.createTempFile("engine", ".png");
        JBImage.saveBitmap(new JBPictureInfo(file.getPath(), 0), marked());
        // Saved with orientation 0 and loaded with 90, the 4 by 3 image comes back 3 by 4 with red
        // at (2, 1), the same result as Rotate(90).
        JBBitmapInfo loaded = JBImage.createBitmapInfo(new JBPictureInfo(file.getPath(), 90));
        file.delete();
        assertEquals(3, loaded.getWidth());
        assertEquals(4, loaded.getHeight());
        assertEquals(Color.RED, loaded.getBitmap().getPixel(2, 1));
    }
}
