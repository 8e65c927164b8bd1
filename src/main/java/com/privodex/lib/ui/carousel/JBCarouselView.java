package com.privodex.lib.ui.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

/**
 * One card of the history carousel: a title above an image area. The card's width is a share of
 * the screen's short side and the image area has the given height/width ratio; the image is
 * fitted into it. The card measures itself, as the carousel lays its cards out by hand.
 */
public class JBCarouselView extends ViewGroup {

    private static final float WIDTH_RATIO = 0.8f;

    public ImageView imageView;
    public TextView textView;

    private final JBSize<Integer> imageSize;

    private final int viewWidth;
    private final int imageHeight;
    private final int textHeight;

    public JBCarouselView(Context context, float ratio, JBSize<Integer> imageSize) {
        super(context);

        this.imageSize = imageSize;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        viewWidth = Math.round(Math.min(screenWidth, screenHeight) * WIDTH_RATIO);
        imageHeight = Math.round(viewWidth * ratio);
        textHeight = JBResource.getPxInt(30);

        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, JBResource.getPx(14));
        addView(textView);

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView);

        measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textHeight + imageHeight, MeasureSpec.EXACTLY));
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    /**
     * The card's untransformed bounds in the carousel.
     */
    public RectF getViewBounds() {
        return new RectF(0, 0, viewWidth, textHeight + imageHeight);
    }

    /**
     * The bounds of the image as it is drawn now, in the carousel's coordinates (the card's
     * position, scale and translation applied). Before the bitmap is set, the image size given to
     * the constructor is fitted into the image area.
     */
    public Rect getDisplayedDrawableBounds() {
        float drawableWidth = imageSize.width;
        float drawableHeight = imageSize.height;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            drawableWidth = drawable.getIntrinsicWidth();
            drawableHeight = drawable.getIntrinsicHeight();
        }
        float scale = Math.min(viewWidth / drawableWidth, imageHeight / drawableHeight);
        float width = drawableWidth * scale;
        float height = drawableHeight * scale;
        RectF rect = new RectF((viewWidth - width) / 2, textHeight + (imageHeight - height) / 2,
                (viewWidth + width) / 2, textHeight + (imageHeight + height) / 2);

        getMatrix().mapRect(rect);
        rect.offset(getLeft(), getTop());
        return new Rect(Math.round(rect.left), Math.round(rect.top), Math.round(rect.right), Math.round(rect.bottom));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        textView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(textHeight, MeasureSpec.EXACTLY));
        imageView.measure(MeasureSpec.makeMeasureSpec(viewWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY));
        setMeasuredDimension(viewWidth, textHeight + imageHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        textView.layout(0, 0, viewWidth, textHeight);
        imageView.layout(0, textHeight, viewWidth, textHeight + imageHeight);
    }

    /**
     * Drops the image and recycles its bitmap.
     */
    public void release() {
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            ((BitmapDrawable) drawable).getBitmap().recycle();
        }
    }
}
