/*
 * Builds one rounded-rectangle path from the view's current size and radius and clips the whole
 * draw pass, background and children included, to it. A radius change and a size change both
 * rebuild the path, so it follows the latest bounds.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose content (background and children) is clipped to a rounded rectangle.
 */
public class JBRoundedLinearLayout extends LinearLayout {

    private float roundRadius;

    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public JBRoundedLinearLayout(Context context) {
        super(context);
        // A layout with no background is normally drawn without calling draw(Canvas); clearing the
        // flag makes the override below run, so children are clipped even without a background.
        setWillNotDraw(false);
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
        // Before the first layout the width and height are 0 and the path is empty; onSizeChanged
        // rebuilds it once the real size is known.
        updateClipPath(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    private void updateClipPath(int width, int height) {
        clipPath.reset();
        clipRect.set(0, 0, width, height);
        clipPath.addRoundRect(clipRect, roundRadius, roundRadius, Path.Direction.CW);
    }

    @Override
    public void draw(Canvas canvas) {
        // A zero or negative radius draws with no clip at all.
        if (roundRadius <= 0) {
            super.draw(canvas);
            return;
        }
        // Save and restore limit the clip to this pass, so later drawing on the same canvas is not
        // clipped.
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}
