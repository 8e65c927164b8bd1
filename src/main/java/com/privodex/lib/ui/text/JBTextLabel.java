package com.privodex.lib.ui.text;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privodex.lib.others.JBResource;

/**
 * A ViewGroup holding one TextView (label) that fills it. Text sizes are in pixels. When the
 * label is not given a size by its parent it takes the size of its text.
 */
public class JBTextLabel extends ViewGroup {

    public TextView label;

    public JBTextLabel(Context context) {
        super(context);

        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setIncludeFontPadding(false);
        label.setSingleLine(false);
        addView(label);
    }

    public String getLabelText() {
        return label.getText().toString();
    }

    /**
     * The bounds of the text drawn with the label's paint, with (0, 0) at its baseline origin.
     */
    public Rect getTextBounds() {
        String text = getLabelText();
        Rect bounds = new Rect();
        label.getPaint().getTextBounds(text, 0, text.length(), bounds);
        return bounds;
    }

    public void setText(CharSequence text) {
        label.setText(text);
        relayoutLabel();
    }

    public void setTextColor(int color) {
        label.setTextColor(color);
    }

    public int getCurrentTextColor() {
        return label.getCurrentTextColor();
    }

    /**
     * @param size the text size in pixels
     */
    public void setTextSize(float size) {
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        relayoutLabel();
    }

    public float getTextSize() {
        return label.getTextSize();
    }

    public void setTypeface(Typeface typeface, int style) {
        label.setTypeface(typeface, style);
        relayoutLabel();
    }

    public void setTypeface(Typeface typeface) {
        label.setTypeface(typeface);
        relayoutLabel();
    }

    public TextPaint getPaint() {
        return label.getPaint();
    }

    public void setGravity(int gravity) {
        label.setGravity(gravity);
    }

    @Override
    public void setTextAlignment(int textAlignment) {
        super.setTextAlignment(textAlignment);
        if (label != null) {
            label.setTextAlignment(textAlignment);
        }
    }

    /**
     * A shadow below the text, radius and offset given in dp.
     */
    public void setShadowDp(float dp, int color) {
        float px = JBResource.getPx(dp);
        label.setShadowLayer(px, 0, px, color);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        label.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(resolveSize(label.getMeasuredWidth(), widthMeasureSpec),
                resolveSize(label.getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutLabel(r - l, b - t);
    }

    /**
     * Parents that place this view by hand (measure and layout once) do not measure it again when
     * the text changes, so the label is laid out again here within the current bounds.
     */
    private void relayoutLabel() {
        if (getWidth() > 0 && getHeight() > 0) {
            layoutLabel(getWidth(), getHeight());
        }
    }

    private void layoutLabel(int width, int height) {
        label.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        label.layout(0, 0, width, height);
    }
}
