/*
 * Loads a sticker's bitmaps eagerly in its constructor from a category and item index, building
 * the asset path the same way StickerDecoView does: the folder prefix, then the name with .svg for
 * SVG items, or the name up to its first dot with .png otherwise. The loaded bitmap and its
 * blurred copy are wrapped in drawables, and the float item rectangle is converted to integer
 * form. Getters expose the rectangle and both bitmaps.
 */
package com.minovo.nicecam.deco.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.privodex.lib.engine.JBPath;
import com.minovo.nicecam.deco.LoadDecoResource;
import com.minovo.nicecam.deco.LoadDecoResourceInfo;
import com.minovo.nicecam.util.SVGUtil;

import java.util.ArrayList;

public class StickerItemInfo {
    public enum DECOTYPE {TEXT, STICKER};
    protected SVGUtil.JBDecoItemType type;
    protected String source;
    protected Drawable resDrawable;
    protected Drawable resBlurDrawable;
    protected Rect itemRect = new Rect();
    protected Bitmap bitmap;
    protected Bitmap blurBitmap;
    protected ArrayList<JBPath> smartPathList;

    public StickerItemInfo(Context context, int selectedCategoryIndex, int selectedItemIndex) {
        type = StickerObject.getStickerItemType(selectedCategoryIndex, selectedItemIndex);
        String sourceName = StickerObject.getStickerSourceFileName(selectedCategoryIndex, selectedItemIndex);
        if (type == SVGUtil.JBDecoItemType.JBDecoItemSVG) {
            StringBuilder sb = new StringBuilder(sourceName);
            sb.insert(0, StickerObject.getStickerCategoryFolder(selectedCategoryIndex));
            sb.append(".svg");
            source = sb.toString();

        } else  {
            String[] pictureName = sourceName.split("\\.");
            StringBuilder sb = new StringBuilder(pictureName[0]);
            sb.insert(0, StickerObject.getStickerCategoryFolder(selectedCategoryIndex));
            sb.append(".png");
            source = sb.toString();
        }

        LoadDecoResourceInfo resourceInfo = LoadDecoResource.loadDecoResourceBitmap(context, type, source, true, false);
        bitmap = resourceInfo.bitmap;
        blurBitmap = resourceInfo.blurBitmap;

        // Building the drawables from the context's resources ties their density to the display.
        resDrawable = new BitmapDrawable(context.getResources(), bitmap);
        resBlurDrawable = new BitmapDrawable(context.getResources(), blurBitmap);
        // Each edge is cast to int, truncating toward zero: 10.7 becomes 10 and -0.4 becomes 0, so
        // each edge can shift by under a pixel.
        itemRect = new Rect((int) resourceInfo.itemRect.left, (int)resourceInfo.itemRect.top,
                (int)resourceInfo.itemRect.right, (int)resourceInfo.itemRect.bottom);
        Log.i("StickerItemInfo", "itemRect : " + itemRect.toShortString());
    }

    /**
     * Returns the field itself, so any change a caller makes to the Rect is seen by this object.
     */
    public Rect getItemRect() {
        return itemRect;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }
}
