package com.privodex.lib.control.ui;

import android.content.Context;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView sized in pixels. By default it keeps its text on one line; adjustTextSingleLine
 * shrinks the text until that line fits the measured width.
 */
public class JBCTextView extends TextView {

    public JBCTextView(Context context) {
        this(context, true);
    }

    public JBCTextView(Context context, boolean singleLine) {
        super(context);
        setSingleLine(singleLine);
    }

    public void setTextSizePx(int px) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * After a measure pass, makes the text smaller (never larger) so that its one line fits the
     * measured width less padding, then measures again at the same size.
     */
    public void adjustTextSingleLine() {
        int available = getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        String text = getText().toString();
        float textWidth = getPaint().measureText(text);
        if (available <= 0 || textWidth <= available) {
            return;
        }
        float size = getTextSize() * available / textWidth;
        TextPaint paint = new TextPaint(getPaint());
        paint.setTextSize(size);
        while (size > 1 && paint.measureText(text) > available) {
            size -= 0.5f;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
    }
}
