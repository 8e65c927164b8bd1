package com.privodex.lib.others;

import android.app.Application;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.util.Log;

import org.apache.sanselan.common.IImageMetadata;
import org.apache.sanselan.formats.jpeg.JpegImageMetadata;
import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.apache.sanselan.formats.tiff.TiffField;
import org.apache.sanselan.formats.tiff.constants.TagInfo;
import org.apache.sanselan.formats.tiff.constants.TiffConstants;
import org.apache.sanselan.formats.tiff.write.TiffOutputDirectory;
import org.apache.sanselan.formats.tiff.write.TiffOutputField;
import org.apache.sanselan.formats.tiff.write.TiffOutputSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * What is known about a photo besides its pixels: the metadata read from its file (if any), when
 * it was taken, how it is turned and where. saveBitmapAndMetadata writes a bitmap as a JPEG whose
 * EXIF carries these: the original EXIF fields kept, the creation date, the orientation and the
 * GPS position.
 */
public class JBMetadata {

    private static final String TAG = "JBMetadata";

    /** EXIF date and time, e.g. "2024:05:31 14:03:59". */
    private static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";

    private static final int JPEG_QUALITY = 95;

    /** EXIF orientation 1: the pixels are shown as stored. */
    private static final int ORIENTATION_UPRIGHT = 1;

    private final IImageMetadata metadata;
    private final long time;
    private int orientation;
    private Location location;

    /**
     * A new picture, taken now, upright and without a position.
     */
    public JBMetadata() {
        this(null, System.currentTimeMillis(), 0, null);
    }

    public JBMetadata(long time, int orientation, Location location) {
        this(null, time, orientation, location);
    }

    /**
     * @param metadata    metadata read from the photo's file, or null
     * @param time        when the photo was taken, in milliseconds since 1970 (0 if unknown)
     * @param orientation clockwise degrees (0, 90, 180 or 270) the pixels must be turned to be
     *                    seen upright
     * @param location    where the photo was taken, or null
     */
    public JBMetadata(IImageMetadata metadata, long time, int orientation, Location location) {
        this.metadata = metadata;
        this.time = time;
        this.orientation = orientation;
        this.location = location;
    }

    public void setOrientation(JBOrientation orientation) {
        this.orientation = orientation.asInt();
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public IImageMetadata getMetadata() {
        return metadata;
    }

    /**
     * The creation time in EXIF form ("yyyy:MM:dd HH:mm:ss"): the file's DateTimeOriginal if it
     * has one, else the time given; null when neither is known.
     */
    public String getImageCreationTimeString() {
        if (metadata instanceof JpegImageMetadata) {
            TiffField field = ((JpegImageMetadata) metadata).findEXIFValue(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL);
            if (field != null) {
                try {
                    return field.getStringValue().trim();
                } catch (Exception e) {
                    Log.w(TAG, "unreadable DateTimeOriginal", e);
                }
            }
        }
        if (time <= 0) {
            return null;
        }
        return new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US).format(new Date(time));
    }

    /**
     * Same as the five-argument form with the file added to the gallery.
     */
    public void saveBitmapAndMetadata(Bitmap bitmap, String path, JBThread.Type completionThread, Runnable completion) {
        saveBitmapAndMetadata(bitmap, path, true, completionThread, completion);
    }

    /**
     * Writes bitmap as a JPEG with this EXIF to path on a new thread, folders made as needed. Then
     * the media scanner is told of the file if addToGallery is set, and completion (may be null)
     * runs on completionThread (null: the main thread), also when writing failed. If the EXIF
     * cannot be written the JPEG is written without it.
     */
    public void saveBitmapAndMetadata(final Bitmap bitmap, final String path, final boolean addToGallery,
                                      final JBThread.Type completionThread, final Runnable completion) {
        JBThread.runAsync(new Runnable() {
            @Override
            public void run() {
                try {
                    writeJpeg(bitmap, path);
                    if (addToGallery) {
                        MediaScannerConnection.scanFile(getApplication(), new String[]{path}, new String[]{"image/jpeg"}, null);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "could not save " + path, e);
                }
                if (completion != null) {
                    JBThread.runAsync(completion, completionThread == null ? JBThread.Type.MAIN : completionThread);
                }
            }
        }, JBThread.Type.NEW);
    }

    private void writeJpeg(Bitmap bitmap, String path) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
        byte[] bytes = jpeg.toByteArray();

        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }

        ByteArrayOutputStream withExif = new ByteArrayOutputStream();
        try {
            new ExifRewriter().updateExifMetadataLossless(bytes, withExif, getOutputSet());
            bytes = withExif.toByteArray();
        } catch (Exception e) {
            Log.w(TAG, "EXIF left out of " + path, e);
        }

        OutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * The original EXIF fields (if any) with date, orientation and position set from this.
     */
    private TiffOutputSet getOutputSet() throws Exception {
        TiffOutputSet outputSet = null;
        if (metadata instanceof JpegImageMetadata && ((JpegImageMetadata) metadata).getExif() != null) {
            outputSet = ((JpegImageMetadata) metadata).getExif().getOutputSet();
        }
        if (outputSet == null) {
            outputSet = new TiffOutputSet();
        }
        TiffOutputDirectory root = outputSet.getOrCreateRootDirectory();
        TiffOutputDirectory exif = outputSet.getOrCreateExifDirectory();

        String created = getImageCreationTimeString();
        if (created != null) {
            put(exif, asciiField(TiffConstants.EXIF_TAG_DATE_TIME_ORIGINAL, created));
        }
        String now = new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US).format(new Date());
        put(root, asciiField(TiffConstants.TIFF_TAG_DATE_TIME, now));
        put(root, new TiffOutputField(TiffConstants.TIFF_TAG_ORIENTATION, TiffConstants.FIELD_TYPE_SHORT, 1,
                TiffConstants.FIELD_TYPE_SHORT.writeData(new int[]{getExifOrientation()}, outputSet.byteOrder)));

        if (location != null) {
            outputSet.setGPSInDegrees(location.getLongitude(), location.getLatitude());
        }
        return outputSet;
    }

    /**
     * A text field, NUL-terminated as EXIF wants (built by hand: this Sanselan's
     * TiffOutputField.create refuses text tags).
     */
    private static TiffOutputField asciiField(TagInfo tagInfo, String value) {
        byte[] bytes = (value + "\0").getBytes(StandardCharsets.US_ASCII);
        return new TiffOutputField(tagInfo, TiffConstants.FIELD_TYPE_ASCII, bytes.length, bytes);
    }

    private static void put(TiffOutputDirectory directory, TiffOutputField field) {
        TagInfo tagInfo = field.tagInfo;
        directory.removeField(tagInfo);
        directory.add(field);
    }

    /**
     * EXIF orientation for the clockwise degrees: 1 upright, 6 for 90, 3 for 180, 8 for 270.
     */
    private int getExifOrientation() {
        switch (((orientation % 360) + 360) % 360) {
            case 90:
                return TiffConstants.ORIENTATION_VALUE_ROTATE_90_CW;
            case 180:
                return TiffConstants.ORIENTATION_VALUE_ROTATE_180;
            case 270:
                return TiffConstants.ORIENTATION_VALUE_ROTATE_270_CW;
            default:
                return ORIENTATION_UPRIGHT;
        }
    }

    /**
     * The running application (the process has one), for the media scanner.
     */
    private static Application getApplication() throws ReflectiveOperationException {
        return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
    }
}
