/*
 * Draws a floating picker marker that shows the color chosen on a ColorSpoidView, only while the
 * touch flag is set. init picks the marker's size and drawable from JBResource for either the
 * shape or the text variant and sizes the view to match. setIndicatorPosition reads the spoid
 * view's position and color after a touch, centers the marker horizontally and places it above
 * that point. onDraw either tints the drawable with the color or fills a rectangle behind it.
 * removeAllBitmap clears the ready flag so nothing is drawn after it.
 */
package com.minovo.nicecam.ui.colorspoid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.others.JBResource;

/*내 PICKER 역할을 하는 클래스*/
public class ColorSpoidView_Indicator extends ImageView {
    private Drawable picker;
    private BitmapDrawable indicatorDrawable;
    private Bitmap indicator;
    private Paint paint;

    private boolean isShape = false;
    private boolean isTouchDown = false;

    private int indicatorWidth = 0;
    private int indicatorHeight = 0;

    //indicator가 준비완료 됐는지 검사
    private boolean isViewSet = false;

    private RectF selectedColorRect;
    private Path path;

    /**
     * Inflated from layout, isShape stays false, so this builds the text-palette variant.
     */
    public ColorSpoidView_Indicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint();
        init();
    }

    //Constructor
    public ColorSpoidView_Indicator(Context context, boolean isShape) {
        super(context);
        this.paint = new Paint();
        this.isShape = isShape;
        this.init();
    }

    public int getIndicatorWidth() {
        return indicatorWidth;
    }

    private void init() {
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(3);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        /* Shape 색상 선택 */
        if (isShape) {
            indicatorWidth = (int) JBResource.getDimension("shape_color_picker_width");
            indicatorHeight = (int) JBResource.getDimension("shape_color_picker_height");

            picker = JBResource.getDrawable("shape_colorpicker");
            picker.setBounds(0, 0, indicatorWidth, indicatorHeight);
        }
        /* 그 외 텍스트 색상 선택 */
        else {
            indicatorWidth = (int) JBResource.getDimension("text_tab_color_palette_picker_width");
            indicatorHeight = (int) JBResource.getDimension("text_tab_color_palette_picker_height");
            picker = JBResource.getDrawable("text_color_palette_picker");
            picker.setBounds(0, 0, indicatorWidth, indicatorHeight);
            selectedColorRect = new RectF();
            // Inner color patch as fractions of the marker, so a 100x100 marker gets the rect from
            // (15,15) to (80,70).
            selectedColorRect.set(indicatorWidth * 0.15f, indicatorHeight * 0.15f, indicatorWidth * 0.80f, indicatorHeight * 0.70f);
        }
        // Fixes the view to the marker's size, which the position math relies on through getWidth
        // and getHeight.
        setLayoutParams(new RelativeLayout.LayoutParams(indicatorWidth, indicatorHeight));
        isViewSet = true;

    }

    /**
     * The color lives only in paint and is picked up on the next onDraw.
     */
    public void setCurrentColor(int color) {
        paint.setColor(color);
    }

    //터치 유무에 따라 Indicator를 표시.
    public void toggleTouchFlag(boolean bool) {
        isTouchDown = bool;
        // Redraw so the marker appears or disappears at once.
        invalidate();
    }

    public void setIndicatorPosition(ColorSpoidView spoidView) {
        // Subtracting half the width centers the marker on the spoid's x.
        float xPoint = spoidView.getSpoidX() - (this.getWidth() * 0.50f);
        float yPoint = 0.0f;
        if (spoidView.isSeekBarUI()) {
            // The marker's bottom edge lands on the spoid y, which the seek-bar variant pins to
            // the image top.
            yPoint = spoidView.getSpoidY() - ((float) this.getHeight());
        } else {
            float y1 = spoidView.getSpoidY();
            Log.i("indicator", "y1 : " + y1);
            Log.i("indicator", "getHeight : " + this.getHeight());
            float y2 = y1 - this.getHeight();
            Log.i("indicator", "y2 : " + y2);
            yPoint = y2;
            RectF rect = spoidView.getClampingRectF();
            // Keeps the marker from rising more than its own height above the clamping rect's top.
            if (yPoint < rect.top - this.getHeight()) {
                yPoint = rect.top - this.getHeight();
            }

        }
        this.setIndecatorPosition(xPoint, yPoint, spoidView.getSelectedColor());
    }

    public void setIndecatorPosition(float x, float y, int finalColor) {
        this.setX(x);
        this.setY(y);
        setCurrentColor(finalColor);
        this.invalidate();
    }

    //그린다.
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet && isTouchDown) {

            if (isShape) {
                // MULTIPLY tints the drawable, so its white areas take the selected color and
                // darker areas stay darker.
                picker.setColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
            } else {
                // A zero corner radius gives a plain rectangle, drawn before the picker so the
                // picker's frame lies on top.
                canvas.drawRoundRect(selectedColorRect, 0, 0, paint);
            }
            picker.draw(canvas);
        }
    }

    public void removeAllBitmap() {
        if (indicator != null) {
            indicator.recycle();
            indicator = null;
        }

        if (indicatorDrawable != null) {
            indicatorDrawable.getBitmap().recycle();
            indicatorDrawable = null;
        }

        // With isViewSet false, onDraw draws nothing until init runs again.
        isViewSet = false;
    }
}
