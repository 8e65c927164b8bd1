/*
 * A horizontal scroller, with no scroll bars, that wraps the magazine list layout.
 * scrollToSelectedChild searches the list depth-first for the button of the manager's selected
 * layout and scrolls so that button is centred.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;

/**
 * Scrolls the magazine list sideways.
 */
public class JBGLCaptureLayoutMagazineScrollView extends HorizontalScrollView {

    private final JBGLCaptureLayoutMagazineListLayout listLayout;

    public JBGLCaptureLayoutMagazineScrollView(Context context, JBGLCaptureLayoutMagazineListLayout listLayout) {
        super(context);
        this.listLayout = listLayout;
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        addView(listLayout);
    }

    /**
     * Brings the button of the selected layout into the middle, if the list holds it, then runs
     * completion.
     */
    public void scrollToSelectedChild(boolean animated, Runnable completion) {
        View button = findButton(listLayout);
        if (button != null) {
            int x = 0;
            // getLeft is relative to each parent, so the lefts are summed up the chain to
            // listLayout to get the button's x within the list.
            for (View view = button; view != listLayout; view = (View) view.getParent()) {
                x += view.getLeft();
            }
            // This centres the button. Left 500, width 100 and a scroller width of 400 give 350;
            // the result is never below 0.
            x = Math.max(0, x + button.getWidth() / 2 - getWidth() / 2);
            if (animated) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
        // The completion runs whether or not a button was found.
        if (completion != null) {
            completion.run();
        }
    }

    /**
     * Searches depth-first and returns the first button whose layout is the selected one by
     * identity, or null if there is none.
     */
    private View findButton(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof JBGLCaptureLayoutButton
                    && ((JBGLCaptureLayoutButton) child).getLayout() == JBGLCaptureLayoutManager.getManager().getSelectedLayout()) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findButton((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
