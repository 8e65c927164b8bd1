/*
 * Builds decoration bitmaps from either vector paths or bitmap assets, with an optional blurred
 * halo, and sizes them on screen. loadDecoResourceBitmap returns the sharp bitmap, the optional
 * blur bitmap and the item's size in a LoadDecoResourceInfo. loadDecoResourceSetBounds then places
 * drawables made from those bitmaps, centred on avoidRect at a fraction of the screen's shorter
 * side. In both branches, the blur layer has the sharp image cut out with DST_OUT, leaving only
 * the glow around the shape.
 */
package com.minovo.nicecam.deco;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.privodex.lib.engine.JBImage;
import com.privodex.lib.engine.JBPath;
import com.minovo.nicecam.util.SVGUtil;
import com.minovo.nicecam.util.old.FastBlurBitmap;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class LoadDecoResource {

    public static LoadDecoResourceInfo loadDecoResourceBitmap(Context context, SVGUtil.JBDecoItemType itemType,
                                                              String path, boolean hasBlurs, boolean largeSize) {
        // The blur radius is 10, or 20 for large output.
        int blurSize = 10;
        if (largeSize) {
            blurSize = 20;
        }

        Bitmap bitmap = null;
        Bitmap blurBitmap = null;
        RectF itemRect = null;

        if (itemType == SVGUtil.JBDecoItemType.JBDecoItemSVG) {

            ArrayList<JBPath> pathsList = null;

            pathsList = SVGUtil.pathWithFrame(context, null, itemType, path);

            // The first path's view box sets the aspect ratio for the whole set, so the list must
            // not be empty.
            float decoPathWidth = pathsList.get(0).getViewBoxF().width();
            float decoPathHeight = pathsList.get(0).getViewBoxF().height();

            // 생성 될 deco image 의 크기를 측정함
            float imgW = 0;
            float imgH = 0;
            float length = 800;
            if (largeSize) {
                length = 1000;
            }
            // The longer side becomes 800 (1000 when large), and the other side keeps the view-box
            // ratio. For example, 200x100 gives 800x400 and 100x200 gives 400x800.
            if (decoPathWidth > decoPathHeight) {
                imgW = length;
                imgH = imgW / decoPathWidth * decoPathHeight;
            } else {
                imgH = length;
                imgW = decoPathWidth * (imgH / decoPathHeight);
            }

            RectF fillRect = new RectF(0, 0, imgW, imgH);

            // Every path gets the same fillRect before drawing, so both bitmaps below share one
            // size.
            for (int i = 0; i < pathsList.size(); i++) {
                pathsList.get(i).fillInRect(fillRect);
            }

            // Paint 만들기
            Paint decoPaint = new Paint();
            decoPaint.setAntiAlias(true);
            decoPaint.setFilterBitmap(true);
            decoPaint.setColor(0xffffffff);
            decoPaint.setStyle(Paint.Style.FILL);

            // Blur 비트맵 만들기
            if (hasBlurs) {
                // White shapes on a black background give the blur a high-contrast mask.
                blurBitmap = Bitmap.createBitmap((int) fillRect.width(), (int) fillRect.height(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(blurBitmap);
                // Blur 캔버스는 검은색으로 채워 놓습니다
                tempCanvas.drawColor(0xFF000000);
                // pathsList 를 순회하면서 draw 함
                for (int i = 0; i < pathsList.size(); i++) {
                    tempCanvas.drawPath(pathsList.get(i).createAndroidPath(), decoPaint);
                }

                Bitmap w_bitmap = FastBlurBitmap.fastblur(context, blurBitmap, blurSize);
                // result is the same object as blurBitmap, so the output of RemoveBackgroundColor
                // lands in blurBitmap before w_bitmap is recycled.
                Bitmap result = blurBitmap;
                JBImage.RemoveBackgroundColor(w_bitmap, result);
                w_bitmap.recycle();
            }

            // Draw 이미지
            bitmap = Bitmap
                    .createBitmap((int) fillRect.width(), (int) fillRect.height(), Bitmap.Config.ARGB_8888);
            Canvas tempCanvas = new Canvas(bitmap);
            // pathsList 를 순회하면서 draw 함
            for (int i = 0; i < pathsList.size(); i++) {
                tempCanvas.drawPath(pathsList.get(i).createAndroidPath(), decoPaint);
            }

            // Blur 캔버스를 이미지의 투명영역을 적용한다
            if (hasBlurs) {
                Paint blurPaint = new Paint();
                blurPaint.setColor(0xffff0000);
                // DST_OUT erases blur pixels wherever the sharp image has alpha; the paint colour
                // has no effect.
                blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                Canvas blurCanvas = new Canvas(blurBitmap);
                blurCanvas.drawBitmap(bitmap, 0, 0, blurPaint);
            }

            itemRect = new RectF(0, 0, imgW, imgH);
        } else {
            // The sharp asset is decoded at half size unless largeSize is set. The blur copy is
            // always decoded at full size (largeSize true), and the sharp image is stretched to
            // match it. Example: a 400x400 asset gives a 200x200 sharp bitmap and a 400x400 blur
            // bitmap.
            bitmap = loadAssetResource(context, path, blurSize, largeSize, false);

            if (hasBlurs) {
                blurBitmap = loadAssetResource(context, path, blurSize, true, true);
                Paint blurPaint = new Paint();
                blurPaint.setColor(0xffff0000);
                blurPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                Canvas blurCanvas = new Canvas(blurBitmap);
                // The destination rect scales the sharp bitmap to the blur bitmap's size, so the
                // cut-out lines up even when the two sizes differ.
                blurCanvas.drawBitmap(bitmap, null,
                        new RectF(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight()), blurPaint);
            }

            itemRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }

        LoadDecoResourceInfo info = new LoadDecoResourceInfo();
        if (bitmap != null)
            info.bitmap = bitmap;
        if (blurBitmap != null)
            info.blurBitmap = blurBitmap;
        info.itemRect = itemRect;

        return info;
    }

    /**
     * When avoidRect or screenRect is null, rect is used and returned unchanged. The returned rect
     * is the unrounded one, while the drawables receive rounded bounds.
     */
    public static RectF loadDecoResourceSetBounds(Drawable drawable, Drawable blurDrawable, RectF rect,
                                                  RectF screenRect, RectF avoidRect) {
        RectF itemRect = rect;
        int left, top, right, bottom;
        float scale = 0.380f;
        if (avoidRect != null && screenRect != null) {
            itemRect = getScaledResourceSize(scale, rect, screenRect, avoidRect);
        }

        // The blur drawable gets the same rounded bounds so the halo stays aligned with the image.
        // The drawable must be a BitmapDrawable for the cast below.
        left = Math.round(itemRect.left);
        top = Math.round(itemRect.top);
        right = Math.round(itemRect.right);
        bottom = Math.round(itemRect.bottom);

        drawable.setBounds(left, top, right, bottom);
        if (blurDrawable != null) {
            blurDrawable.setBounds(left, top, right, bottom);
        }
        ((BitmapDrawable) drawable).setAntiAlias(true);

        return itemRect;
    }

    /**
     * Width is the shorter screen side times scale, and height is scaled by the same ratio.
     * Example: a 1080x1920 screen with scale 0.38 gives 410; for an 800x400 rect the ratio is
     * 0.5125, which gives height 205. The result is (cx-205, cy-102, cx+205, cy+102) around
     * avoidRect's centre.
     */
    private static RectF getScaledResourceSize(float scale, RectF rect, RectF rootRect, RectF avoidRect) {
        int decoSizeScreenLonger = (int) (Math.min(rootRect.width(), rootRect.height()) * scale);

        int resWidth = (int) rect.width();
        int resHeight = (int) rect.height();

        float resRatio = (float) decoSizeScreenLonger / resWidth;
        // A compound assignment on an int truncates the scaled height.
        resHeight *= resRatio;

        int halfWidth = decoSizeScreenLonger / 2;
        int halfHeight = resHeight / 2;
        return new RectF(
                (int) avoidRect.centerX() - halfWidth,
                (int) avoidRect.centerY() - halfHeight,
                (int) avoidRect.centerX() + halfWidth,
                (int) avoidRect.centerY() + halfHeight);
    }

    private static Bitmap loadAssetResource(Context context, String path, int blurSize, boolean largeSize,
                                            boolean forBlur) {
        AssetManager assetManager = context.getResources().getAssets();
        BitmapFactory.Options bfOptions = new BitmapFactory.Options();

        if (!largeSize) {
            // A sample size of 2 halves each dimension, so it quarters the pixel count.
            bfOptions.inSampleSize = 2;
        }
        bfOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

        try {
            InputStream is = assetManager.open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, bfOptions);
            is.close();

            // The blur copy is blurred and then background-stripped into a new bitmap. Both
            // branches return a fresh bitmap produced by RemoveBackgroundColor.
            if (forBlur) {
                Bitmap w_bitmap = FastBlurBitmap.fastblur(context, bitmap, blurSize);
                Bitmap result = Bitmap.createBitmap(w_bitmap.getWidth(), w_bitmap.getHeight(),
                        Bitmap.Config.ARGB_8888);
                JBImage.RemoveBackgroundColor(w_bitmap, result);
                w_bitmap.recycle();
                return result;
            }
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            JBImage.RemoveBackgroundColor(bitmap, result);
            bitmap.recycle();

            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
