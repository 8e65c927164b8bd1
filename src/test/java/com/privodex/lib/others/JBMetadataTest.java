/*
 * Writes a small bitmap through JBMetadata's save path and inspects the file with BitmapFactory
 * and Sanselan's EXIF reader. The helper blocks until the save's completion callback fires, so
 * assertions run only after the file is complete. The test then builds new metadata from the EXIF
 * it read, saves a copy, and checks that the date survives and the orientation resets to upright.
 */
package com.privodex.lib.others;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.apache.sanselan.Sanselan;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A saved photo is a JPEG whose EXIF date and orientation read back, and a re-save keeps the date. */
@RunWith(RobolectricTestRunner.class)
public class JBMetadataTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Completion is signalled through a latch; if the callback does not run within 10 seconds, the
     * test fails instead of hanging.
     */
    private static void save(JBMetadata metadata, Bitmap bitmap, String path) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        metadata.saveBitmapAndMetadata(bitmap, path, false, JBThread.Type.NEW, new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        assertTrue("completion ran", done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void writesJpegWithDateAndOrientation() throws Exception {
        // The date is parsed in the JVM's default time zone, and the assertions below expect the
        // same wall-clock text back.
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse("2021-03-04 05:06:07").getTime();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // The sub directory does not exist yet, so the save must create the parent folders.
        String path = new File(folder.getRoot(), "sub/photo.jpg").getPath();

        // A rotation of 90 is expected to be stored as EXIF orientation 6, the standard code for a
        // 90-degree clockwise rotation.
        save(new JBMetadata(time, 90, null), bitmap, path);

        Bitmap decoded = BitmapFactory.decodeFile(path);
        // The pixel size is unchanged: the rotation is only recorded as a tag, not applied to the
        // pixels.
        assertEquals(40, decoded.getWidth());
        assertEquals(30, decoded.getHeight());
        JpegImageMetadata exif = (JpegImageMetadata) Sanselan.getMetadata(new File(path));
        assertEquals("2021:03:04 05:06:07", exif.findEXIFValue(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL).getStringValue().trim());
        assertEquals(6, exif.findEXIFValue(TiffConstants.TIFF_TAG_ORIENTATION).getIntValue());

        // Re-saving an edited copy keeps the original date and writes it upright.
        JBMetadata reread = new JBMetadata(exif, 0, 0, null);
        // The creation time is expected in EXIF's colon-separated date form.
        assertEquals("2021:03:04 05:06:07", reread.getImageCreationTimeString());
        String copy = new File(folder.getRoot(), "copy.jpg").getPath();
        save(reread, bitmap, copy);
        JpegImageMetadata copyExif = (JpegImageMetadata) Sanselan.getMetadata(new File(copy));
        assertEquals("2021:03:04 05:06:07", copyExif.findEXIFValue(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL).getStringValue().trim());
        // Orientation 1 is the EXIF value for upright.
        assertEquals(1, copyExif.findEXIFValue(TiffConstants.TIFF_TAG_ORIENTATION).getIntValue());
    }
}
