package com.privodex.lib.control.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain layout that stacks its children on each other. By default each child sits at the
 * top-left corner at its measured size (views that place themselves by translation, such as
 * stickers, rely on this); setViewAlignment centres every child or stretches it to fill.
 */
public class JBCBaseLayout extends ViewGroup {

    public enum ViewAlignment {
        CENTER,
        FILL
    }

    private ViewAlignment viewAlignment;

    public JBCBaseLayout(Context context) {
        super(context);
    }

    public void setViewAlignment(ViewAlignment viewAlignment) {
        this.viewAlignment = viewAlignment;
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The layout is as large as its largest child, within what the parent allows. With FILL the
     * children are then measured again to the layout's own size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        maxWidth = Math.max(maxWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        int width = resolveSize(maxWidth, widthMeasureSpec);
        int height = resolveSize(maxHeight, heightMeasureSpec);
        setMeasuredDimension(width, height);

        if (viewAlignment == ViewAlignment.FILL) {
            int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
            int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() != GONE) {
                    child.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY));
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int innerWidth = right - left - getPaddingLeft() - getPaddingRight();
        int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            int x = getPaddingLeft();
            int y = getPaddingTop();
            if (viewAlignment == ViewAlignment.CENTER) {
                x += (innerWidth - width) / 2;
                y += (innerHeight - height) / 2;
            }
            child.layout(x, y, x + width, y + height);
        }
    }
}
