package com.privodex.lib.ui.transformView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Draws one sticker over its whole bounds: its blurred copy as a black shadow, then the sticker,
 * tinted by setColor. Opacity (setAlpha / getAlpha) and shadow strength are on a 0..255 scale
 * and are kept in the drawables, so drawing getResDrawable elsewhere keeps the opacity.
 */
public class JBStickerItemView extends View {

    private final Drawable resDrawable;
    private final Drawable resBlurDrawable;

    private float stickerAlpha = 255.0f;
    private float shadowAlpha = 0.0f;
    private Integer color;

    public JBStickerItemView(Context context, Bitmap bitmap, Bitmap blurBitmap) {
        super(context);

        resDrawable = new BitmapDrawable(context.getResources(), bitmap);
        resBlurDrawable = new BitmapDrawable(context.getResources(), blurBitmap);
        resBlurDrawable.setColorFilter(0xff000000, PorterDuff.Mode.MULTIPLY);
        resBlurDrawable.setAlpha(0);
    }

    /**
     * A view showing the same sticker with the same opacity, shadow and colour.
     */
    public JBStickerItemView(Context context, JBStickerItemView source) {
        this(context, ((BitmapDrawable) source.resDrawable).getBitmap(),
                ((BitmapDrawable) source.resBlurDrawable).getBitmap());
        setAlpha(source.stickerAlpha);
        setShadowAlpha(source.shadowAlpha);
        if (source.color != null) {
            setColor(source.color);
        }
    }

    public Drawable getResDrawable() {
        return resDrawable;
    }

    public Drawable getResBlurDrawable() {
        return resBlurDrawable;
    }

    /**
     * @param alpha the sticker's opacity, 0..255
     */
    @Override
    public void setAlpha(float alpha) {
        stickerAlpha = alpha;
        if (resDrawable != null) {
            resDrawable.setAlpha((int) alpha);
        }
        invalidate();
    }

    /**
     * @return the sticker's opacity, 0..255
     */
    @Override
    public float getAlpha() {
        return stickerAlpha;
    }

    /**
     * @param shadowAlpha the shadow's strength, 0..255
     */
    public void setShadowAlpha(float shadowAlpha) {
        this.shadowAlpha = shadowAlpha;
        resBlurDrawable.setAlpha((int) shadowAlpha);
        invalidate();
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public void setColor(int color) {
        this.color = color;
        resDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        resDrawable.setBounds(0, 0, getWidth(), getHeight());
        resBlurDrawable.setBounds(0, 0, getWidth(), getHeight());
        if (shadowAlpha > 0) {
            resBlurDrawable.draw(canvas);
        }
        resDrawable.draw(canvas);
    }
}
