/*
 * Turns a chosen category and item index into a sticker asset path, loads its bitmap and blurred
 * copy through LoadDecoResource, and fits the item's rectangle into the view. Results go into
 * fields inherited from DecoItem, and isViewSet is raised last, once bitmaps, drawables and
 * rectangles are all assigned.
 */
package com.minovo.nicecam.deco.sticker;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.minovo.nicecam.deco.DecoItem;
import com.minovo.nicecam.deco.LoadDecoResource;
import com.minovo.nicecam.deco.LoadDecoResourceInfo;
import com.minovo.nicecam.util.SVGUtil;

public class StickerDecoView extends DecoItem implements DecoItem.DecoInfo {
    public StickerDecoView(Context context) {
        super(context, DecoItem.DECO_TYPE.STICKER);
    }

    @Override
    public void addStickerItem(int selectedCategoryIndex, int selectedItemIndex) {
        Context context = getContext().getApplicationContext();

        type = StickerObject.getStickerItemType(selectedCategoryIndex, selectedItemIndex);
        String sourceName = StickerObject.getStickerSourceFileName(selectedCategoryIndex, selectedItemIndex);
        if (type == SVGUtil.JBDecoItemType.JBDecoItemSVG) {
            StringBuilder sb = new StringBuilder(sourceName);
            sb.insert(0, StickerObject.getStickerCategoryFolder(selectedCategoryIndex));
            sb.append(".svg");
            source = sb.toString();

        } else  {
            // Non-SVG names keep only the text before the first dot and always get a .png
            // extension: heart.gif becomes heart.png, and a.b.png becomes a.png.
            String[] pictureName = sourceName.split("\\.");
            StringBuilder sb = new StringBuilder(pictureName[0]);
            sb.insert(0, StickerObject.getStickerCategoryFolder(selectedCategoryIndex));
            sb.append(".png");
            source = sb.toString();
        }

        LoadDecoResourceInfo resourceInfo = LoadDecoResource.loadDecoResourceBitmap(context, type, source, true, false);
        bitmap = resourceInfo.bitmap;
        blurBitmap = resourceInfo.blurBitmap;
        itemRect = new RectF(resourceInfo.itemRect);

        resBlurDrawable = new BitmapDrawable(context.getResources(), blurBitmap);
        resDrawable = new BitmapDrawable(context.getResources(), bitmap);

        // Fitting reads the inherited viewRect and pictureRect, so those need values before this
        // call.
        itemRect = LoadDecoResource.loadDecoResourceSetBounds(resDrawable, resBlurDrawable, itemRect, viewRect, pictureRect);
        // Copies, so later changes to itemRect leave the default and line rectangles untouched.
        defaultItemRect = new RectF(itemRect);
        lineRect = new RectF(itemRect);

        isViewSet = true;
    }

    @Override
    public void addTextItem(String content) {

    }
}
