/*
 * Draws a bitmap rotated by a straighten angle about the centre of its display rect, clipped
 * either to that whole rect or to a smaller inner rect the caller supplies. setDisplayRect turns
 * the custom drawing on, and a null bitmap turns it off again. changeDegrees and setDrawFlag only
 * store state, so callers must invalidate afterwards to redraw.
 */
package com.minovo.nicecam.ui.straighten;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Region;
import android.widget.ImageView;

public class JBStraightenImageView extends ImageView {

    private final String TAG = "JBStraightenImageView";
    private boolean drawFlag;
    private float degrees = 0.f;
    private RectF viewRect;
    private RectF innerRect;
    private boolean isViewSet = false;

    public JBStraightenImageView(Context context) {
        super(context);
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    public void setDisplayRect(RectF rect) {

        reset();
        viewRect = new RectF(rect);
        // Moved to the origin because onDraw clips and rotates in the view's own coordinates,
        // while the incoming rect may sit elsewhere in the parent.
        viewRect.offsetTo(0, 0);
        isViewSet = true;

        invalidate();
    }

    public void setDrawFlag(boolean flag, RectF innerRect) {
        this.drawFlag = flag;
        // A fresh rect is made on each call, so a null argument leaves an empty but non-null rect;
        // with the flag true, onDraw ignores it.
        this.innerRect = new RectF();

        if (innerRect != null)
            this.innerRect.set(innerRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isViewSet) {
            super.onDraw(canvas);
        } else if (!drawFlag && innerRect != null) {
            canvas.save();
            canvas.clipRect(innerRect, Region.Op.INTERSECT);
            canvas.rotate(degrees, viewRect.centerX(), viewRect.centerY());
            super.onDraw(canvas);
            canvas.restore();
        } else {
            canvas.save();
            canvas.clipRect(viewRect, Region.Op.INTERSECT);
            canvas.rotate(degrees, viewRect.centerX(), viewRect.centerY());
            super.onDraw(canvas);
            canvas.restore();
        }
    }

    public void changeDegrees(float degrees) {
        this.degrees = degrees;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm == null) {
            isViewSet = false;
        }
    }

    public void reset() {
        degrees = 0.f;
        invalidate();
    }

}
