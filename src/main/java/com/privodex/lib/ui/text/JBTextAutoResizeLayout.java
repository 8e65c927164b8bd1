/*
 * Keeps one JBTextAutoResizeView filling this ViewGroup inside its padding, so that width is what
 * the view fits its text against. onMeasure takes the size the parent offers as its own and
 * measures the child exactly to it less padding. onLayout measures again from the final bounds
 * before placing the child at the padding offset.
 */
package com.privodex.lib.ui.text;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A ViewGroup holding one JBTextAutoResizeView (textView) that fills it inside its padding.
 */
public class JBTextAutoResizeLayout extends ViewGroup {

    public JBTextAutoResizeView textView;

    public JBTextAutoResizeLayout(Context context) {
        super(context);

        textView = new JBTextAutoResizeView(context);
        addView(textView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        textView.measure(
                MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.max(0, height - getPaddingTop() - getPaddingBottom()), MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Clamped at zero so padding wider than the bounds gives an empty child, not a negative
        // spec; 100 wide with 60 padding each side gives 0.
        int width = Math.max(0, r - l - getPaddingLeft() - getPaddingRight());
        int height = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
        textView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        textView.layout(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
    }
}
