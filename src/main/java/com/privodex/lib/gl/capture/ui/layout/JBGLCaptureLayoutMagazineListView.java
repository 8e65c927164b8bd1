/*
 * Replaces the base list with a magazine-style grouped list inside its own scroll view. That view
 * is sized to the full view size and pinned to the bottom centre. After building it, the group
 * icons and child buttons are collected into flat lists, and child clicks go to the delegate. The
 * image load and unload methods do nothing here, since each child starts its own load when it is
 * created.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.geometry.JBSize;
import com.privodex.lib.ui.JBHorizontalExpandableListLayout;

import java.util.ArrayList;

public class JBGLCaptureLayoutMagazineListView
        extends JBGLCaptureLayoutListView
        implements JBGLCaptureLayoutMagazineListLayout.OnListItemClickListener {

    private final String TAG = "MagazineListView";

    /**
     * Has no initializer, so the list created by initAdditions during the superclass constructor
     * is kept.
     */
    private ArrayList<ImageView> groupButtons;

    private JBGLCaptureLayoutMagazineListLayout magazineListLayout;
    private JBGLCaptureLayoutMagazineScrollView magazineListScrollView;

    public JBGLCaptureLayoutMagazineListView(Context context, JBSize<Integer> viewSize, JBLayoutCollection collection) {
        super(context , viewSize, collection);
    }

    @Override
    public void initAdditions() {
        // Runs inside the superclass constructor before setCollection, so both lists exist when
        // initContents fills them.
        groupButtons = new ArrayList<>();
        buttons = new ArrayList<>();
    }

    @Override
    public void release() {
        // Unlike the base release, leaves the collection and the buttons list untouched.
        groupButtons.clear();
        groupButtons = null;
    }

    @Override
    public void initContents() {

        super.initContents();

        Context context = getContext();

        // listScroll
        LayoutParams listParams = new RelativeLayout.LayoutParams(
                layoutSize.width,
                layoutSize.height);
        listParams.addRule(CENTER_HORIZONTAL);
        listParams.addRule(ALIGN_PARENT_BOTTOM);

        // The magazine layout replaces listLayout, so the base methods that read listLayout now
        // see this layout.
        listLayout = new JBGLCaptureLayoutMagazineListLayout(context, collection);
        ((JBGLCaptureLayoutMagazineListLayout)listLayout).setOnListItemClickListener(this);

        magazineListLayout = (JBGLCaptureLayoutMagazineListLayout)listLayout;
        listScroll = new JBGLCaptureLayoutMagazineScrollView(context, magazineListLayout);
        listScroll.setLayoutParams(listParams);
        magazineListScrollView = (JBGLCaptureLayoutMagazineScrollView)listScroll;

        addView(magazineListScrollView);

        setGroupButtonsWithLayoutButtons();
    }

    @Override
    public void onGroupClick(View view) {

    }

    @Override
    public void onChildClick(JBGLCaptureLayoutButton layoutButton) {
        // Child clicks are dropped when no delegate is set.
        if (delegate != null) {
            delegate.listItemClickListener(this, layoutButton);
        }
    }

    private void setGroupButtonsWithLayoutButtons() {

        // Follows the group order, which is ascending slot count, so buttons ends up grouped by
        // slot count with collection order inside each group.
        for (JBHorizontalExpandableListLayout.GroupDetailInfo info : magazineListLayout.groupDetailList) {

            // The cast holds because initListLayout creates every group view as an ImageView.
            groupButtons.add((ImageView)info.groupView);

            for (View button : info.childList)
                buttons.add((JBGLCaptureLayoutButton)button);

        }

    }

    public void scrollToSelectedChild(boolean animated, Runnable completion) { magazineListScrollView.scrollToSelectedChild(animated, completion); }

    /**
     * Left empty because every child button already starts its image load in initChildView.
     */
    @Override
    public void loadLayoutImages() {

    }

    @Override
    public void unloadLayoutImages() {

    }
}
