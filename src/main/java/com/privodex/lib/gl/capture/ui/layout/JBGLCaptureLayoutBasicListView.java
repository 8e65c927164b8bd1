/*
 * Fills the scrolling row with one square button per layout of the collection. Each button shows
 * its layout picture and reports taps to delegate, passing this list and the button. initContents
 * rebuilds the row from scratch, so rerunning it never duplicates buttons. setSelectedLayout
 * highlights by identity.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.geometry.JBSize;

/**
 * The plain list: one button per layout of the collection, in a row, each reported to delegate.
 */
public class JBGLCaptureLayoutBasicListView extends JBGLCaptureLayoutListView {

    public JBGLCaptureLayoutBasicListView(Context context, JBSize<Integer> viewSize, JBLayoutCollection collection) {
        super(context, viewSize, collection);
    }

    @Override
    public void initContents() {
        super.initContents();
        // Old buttons are cleared first so a rerun does not duplicate them. A null collection
        // leaves the row empty.
        listLayout.removeAllViews();
        buttons.clear();
        if (collection == null) {
            return;
        }

        // The square side is four fifths of the row height, with an eighth of that side as margin
        // on each side. A height of 100 gives 80 px buttons that take 100 px each.
        int length = layoutSize.height * 4 / 5;
        for (JBLayout layout : collection.getLayouts()) {
            final JBGLCaptureLayoutButton button = new JBGLCaptureLayoutButton(getContext());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(length, length);
            params.leftMargin = length / 8;
            params.rightMargin = length / 8;
            button.setLayoutParams(params);
            button.setLayout(layout);
            button.shown = true;
            // No completion is passed, so no thread type is needed.
            button.loadLayoutImageAsyncWithCompletion(null, null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.listItemClickListener(JBGLCaptureLayoutBasicListView.this, button);
                    }
                }
            });
            listLayout.addView(button);
            buttons.add(button);
        }
        // listLayout is attached to the scroll view only once, on the first run.
        if (listLayout.getParent() == null) {
            listScroll.addView(listLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, layoutSize.height));
        }
    }

    /**
     * Highlights the button of layout, and no other.
     */
    public void setSelectedLayout(JBLayout layout) {
        // Layouts are compared by identity, so a layout from another collection clears every
        // highlight.
        for (JBGLCaptureLayoutButton button : buttons) {
            button.setSelected(button.getLayout() == layout);
        }
    }
}
