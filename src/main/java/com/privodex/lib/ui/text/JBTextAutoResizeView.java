package com.privodex.lib.ui.text;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that draws its text smaller when it does not fit on one line within its width.
 * The size set with setTextSize stays the largest size used.
 */
public class JBTextAutoResizeView extends TextView {

    private static final float MIN_TEXT_SIZE_RATIO = 0.3f;

    private float maxTextSize;
    private boolean resizing;

    public JBTextAutoResizeView(Context context) {
        super(context);
        maxTextSize = getTextSize();
    }

    @Override
    public void setTextSize(int unit, float size) {
        super.setTextSize(unit, size);
        if (!resizing) {
            maxTextSize = getTextSize();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        fitText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (getWidth() > 0) {
            fitText(getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());
        }
    }

    /**
     * Takes the largest size, up to the one set, at which the text fits the given width.
     */
    private void fitText(int availableWidth) {
        if (availableWidth <= 0 || maxTextSize <= 0) {
            return;
        }
        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        float minSize = maxTextSize * MIN_TEXT_SIZE_RATIO;
        paint.setTextSize(size);
        while (size > minSize && paint.measureText(text) > availableWidth) {
            size -= 1;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) {
            resizing = true;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            resizing = false;
        }
    }
}
