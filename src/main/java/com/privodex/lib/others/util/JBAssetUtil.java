package com.privodex.lib.others.util;

import android.app.Application;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the app's assets by asset-relative path, e.g. "setting/iap_upgrade_01.jpg".
 * Texture bitmaps live at "texture/&lt;name&gt;" (PREVIEW) and "texture/thumb/&lt;name&gt;"
 * (THUMBNAIL), the name as the texture list gives it.
 */
public class JBAssetUtil {

    public enum BitmapType {
        PREVIEW, THUMBNAIL
    }

    private static final String TEXTURE_PATH = "texture/";
    private static final String TEXTURE_THUMBNAIL_PATH = "texture/thumb/";

    /**
     * The running application's assets (the process has one application, found through the
     * framework's ActivityThread).
     */
    private static AssetManager getAssets() {
        try {
            Application application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return application.getAssets();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application", e);
        }
    }

    public static InputStream open(String path) throws IOException {
        return getAssets().open(path);
    }

    /**
     * Decodes the asset at path, or returns null if it is missing or not an image.
     */
    public static Bitmap getBitmap(String path) {
        return getBitmap(path, null, null);
    }

    /**
     * Decodes the asset at path with the given padding rect and options (both may be null), or
     * returns null if it is missing or not an image.
     */
    public static Bitmap getBitmap(String path, Rect outPadding, BitmapFactory.Options options) {
        InputStream inputStream = null;
        try {
            inputStream = open(path);
            return BitmapFactory.decodeStream(inputStream, outPadding, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * The texture bitmap of that name in the size asked for, or null if there is none.
     */
    public static Bitmap getTextureBitmap(String name, BitmapType type) {
        return getBitmap((type == BitmapType.THUMBNAIL ? TEXTURE_THUMBNAIL_PATH : TEXTURE_PATH) + name);
    }
}
