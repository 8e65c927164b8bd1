/*
 * Builds the frames panel from the manager's layout collections. For each collection, in order, it
 * adds an equal-width tab and a list view; all list views are stacked in one frame, and tabs,
 * listViews and collections share indices. Selecting a collection shows its list and highlights
 * its tab while hiding the others. Each list reports taps here, and every tapped layout goes on to
 * the listener regardless of purchase state; refreshViewsForPurchased only dims the lists of
 * unavailable collections.
 */
package com.privodex.lib.gl.capture.ui.layout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privodex.lib.gl.capture.manager.JBGLCaptureLayoutManager;
import com.privodex.lib.layout.JBLayout;
import com.privodex.lib.layout.JBLayoutCollection;
import com.privodex.lib.others.JBResource;
import com.privodex.lib.others.geometry.JBSize;

import java.util.ArrayList;
import java.util.List;

/**
 * The Frames panel: a tab per layout collection above that collection's list. A premium
 * collection's list is dimmed until it is bought; a tapped layout goes to the listener either way.
 */
public class JBGLCaptureCollageLayout extends LinearLayout implements JBGLCaptureLayoutListView.LayoutListItemClickListener {

    public interface OnCollageListener {
        void onLayoutClick(JBLayout layout);
    }

    /**
     * The collection list is fixed at construction. It must hold at least one entry, since the
     * first is selected right away.
     */
    private final List<JBLayoutCollection> collections;
    private final List<TextView> tabs = new ArrayList<TextView>();
    private final List<JBGLCaptureLayoutListView> listViews = new ArrayList<JBGLCaptureLayoutListView>();
    private JBLayoutCollection selectedCollection;
    private OnCollageListener collageListener;

    public JBGLCaptureCollageLayout(Context context, JBSize<Integer> listSize, int tabHeight) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        collections = JBGLCaptureLayoutManager.getManager().getLayoutCollections();

        LinearLayout tabRow = new LinearLayout(context);
        FrameLayout lists = new FrameLayout(context);
        for (final JBLayoutCollection collection : collections) {
            TextView tab = new TextView(context);
            tab.setText(collection.name);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(Color.DKGRAY);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedCollection(collection);
                }
            });
            // Zero width with weight 1 gives each tab an equal share of the row.
            tabRow.addView(tab, new LayoutParams(0, tabHeight, 1));
            tabs.add(tab);

            // The collection named Magazine gets the magazine list; every other collection gets
            // the plain one.
            JBGLCaptureLayoutListView listView = "Magazine".equals(collection.name)
                    ? new JBGLCaptureLayoutMagazineListView(context, listSize, collection)
                    : new JBGLCaptureLayoutBasicListView(context, listSize, collection);
            listView.delegate = this;
            // All lists overlap in the same place, and visibility decides which one shows.
            lists.addView(listView, new FrameLayout.LayoutParams(listSize.width, listSize.height));
            listViews.add(listView);
        }
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, tabHeight));
        addView(lists, new LayoutParams(LayoutParams.MATCH_PARENT, listSize.height));

        setSelectedCollection(collections.get(0));
        refreshViewsForPurchased();
    }

    public void setOnCollageListener(OnCollageListener collageListener) {
        this.collageListener = collageListener;
    }

    public void setSelectedCollection(JBLayoutCollection collection) {
        selectedCollection = collection;
        // Collections are matched by identity. A collection not in the list deselects every tab
        // and hides every list.
        for (int i = 0; i < collections.size(); i++) {
            boolean selected = collections.get(i) == collection;
            tabs.get(i).setSelected(selected);
            tabs.get(i).setBackgroundColor(selected ? JBResource.getColor("capture_selected") : Color.WHITE);
            listViews.get(i).setVisibility(selected ? VISIBLE : INVISIBLE);
            // Keeps each list's shown flag in step with its visibility.
            listViews.get(i).shown = selected;
        }
    }

    public JBLayoutCollection getSelectedCollection() {
        return selectedCollection;
    }

    /**
     * Highlights the selected layout's button and brings it into view.
     */
    public void refreshSelectedLayoutButton() {
        // Plain lists highlight the selected layout. Only the magazine list holding the selected
        // layout's collection is scrolled, immediately and with no completion.
        JBLayout selected = JBGLCaptureLayoutManager.getManager().getSelectedLayout();
        for (JBGLCaptureLayoutListView listView : listViews) {
            if (listView instanceof JBGLCaptureLayoutBasicListView) {
                ((JBGLCaptureLayoutBasicListView) listView).setSelectedLayout(selected);
            } else if (listView.collection == selected.getCollection()) {
                ((JBGLCaptureLayoutMagazineListView) listView).scrollToSelectedChild(false, null);
            }
        }
    }

    public void refreshViewsForPurchased() {
        for (JBGLCaptureLayoutListView listView : listViews) {
            // Lists of collections not yet available are drawn at half alpha but still accept
            // taps.
            listView.setAlpha(JBGLCaptureLayoutManager.getManager().isCollectionAvailable(listView.collection) ? 1f : 0.5f);
        }
    }

    @Override
    public void listItemClickListener(JBGLCaptureLayoutListView listView, JBGLCaptureLayoutButton layoutButton) {
        // There is no purchase check here, so the listener receives the layout either way.
        if (collageListener != null) {
            collageListener.onLayoutClick(layoutButton.getLayout());
        }
    }
}
