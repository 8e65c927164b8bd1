/*
 * Wraps a base adapter so each section gets an empty spacer row in the grid, and lays one header
 * view per section over those rows. setAdapter must come first: it clears any previous adapter,
 * builds one hidden header per section and gives the grid a SectionAdapter. That adapter turns
 * grid positions into base positions through getBasePosition and getGridPosition. updateHeaders
 * then moves each header onto its spacer row after every scroll and layout pass.
 */
package com.privodex.lib.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * A grid with section headers, in layers from bottom to top: the grid, the header layer, the
 * middle layout and the top layout. Before the first row of each section the grid holds one empty
 * row of header height; the header layer draws that section's header over it, following the
 * scroll. Grid positions therefore differ from the base adapter's positions: getBasePosition
 * converts a grid position, and header cells map to -1.
 */
public class JBLayeredScrollLayout extends RelativeLayout {

    /**
     * Called once per section from setAdapter, with the section index and a null convertView.
     */
    public interface HeaderAdapter {
        View getHeaderView(int position, View convertView, ViewGroup parent);
    }

    private GridView gridView;
    private FrameLayout headerLayout;
    private RelativeLayout middleLayout;
    private RelativeLayout topLayout;

    private ListAdapter baseAdapter;
    private HeaderAdapter headerAdapter;
    /**
     * Used both for the header views and for the spacer cells, so each header exactly covers its
     * row.
     */
    private int headerHeight;
    /**
     * Section i's header row in the grid is sectionRows.get(i) + i, because the i headers before
     * it push it down; [0, 2] gives header rows 0 and 3.
     */
    private ArrayList<Integer> sectionRows = new ArrayList<Integer>();
    /**
     * Both position conversions divide by this, so it must be at least 1.
     */
    private int columns = 1;

    private SectionAdapter sectionAdapter;
    /**
     * Index i holds the header of section i, matching sectionRows.
     */
    private final ArrayList<View> headerViews = new ArrayList<View>();

    public JBLayeredScrollLayout(Context context) {
        super(context);

        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        gridView = new GridView(context);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Rows move on every scroll, so the headers are placed again each time.
                updateHeaders();
            }
        });

        headerLayout = new FrameLayout(context);
        middleLayout = new RelativeLayout(context);
        topLayout = new RelativeLayout(context);

        // Children added later draw over earlier ones, so this order stacks grid, headers, middle
        // and top from bottom to top.
        addView(gridView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(middleLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(topLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public GridView getGridView() {
        return gridView;
    }

    public RelativeLayout getMiddleLayout() {
        return middleLayout;
    }

    public RelativeLayout getTopLayout() {
        return topLayout;
    }

    /**
     * @param sectionRows the first base row of each section, in order (the first is normally 0)
     */
    public void setAdapter(ListAdapter adapter, HeaderAdapter headerAdapter, int headerHeight,
                           ArrayList<Integer> sectionRows, int columns) {
        // Removes the previous adapter's headers and drops the previous SectionAdapter from the
        // grid.
        clearAdapter();

        this.baseAdapter = adapter;
        this.headerAdapter = headerAdapter;
        this.headerHeight = headerHeight;
        // Copied so that later changes to the caller's list cannot shift positions under the grid.
        this.sectionRows = new ArrayList<Integer>(sectionRows);
        this.columns = columns;

        for (int i = 0; i < this.sectionRows.size(); i++) {
            // Each header stays hidden until updateHeaders finds its row on screen.
            View headerView = headerAdapter.getHeaderView(i, null, headerLayout);
            headerView.setVisibility(INVISIBLE);
            headerLayout.addView(headerView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
            headerViews.add(headerView);
        }

        gridView.setNumColumns(columns);
        // Created only after the fields are set, since its constructor registers with baseAdapter.
        sectionAdapter = new SectionAdapter();
        gridView.setAdapter(sectionAdapter);
    }

    public void clearAdapter() {
        gridView.setAdapter(null);
        sectionAdapter = null;
        baseAdapter = null;
        headerLayout.removeAllViews();
        headerViews.clear();
    }

    /**
     * The base adapter position of a grid position, or -1 for a cell of a header row.
     */
    public int getBasePosition(int gridPosition) {
        // With columns 3 and sectionRows [0, 2], grid 10 is in row 3, a header row, so it gives
        // -1. Grid 13 is in row 4, which comes after both header rows, so it gives 13 - 2 * 3 = 7.
        int row = gridPosition / columns;
        int headers = 0;
        for (int i = 0; i < sectionRows.size(); i++) {
            int headerRow = sectionRows.get(i) + i;
            if (row == headerRow) {
                return -1;
            }
            if (row > headerRow) {
                headers++;
            }
        }
        return gridPosition - headers * columns;
    }

    /**
     * The grid position of a base adapter position.
     */
    private int getGridPosition(int basePosition) {
        // Counts the sections that start at or before the item's base row; with columns 3 and
        // sectionRows [0, 2], base 7 is in row 2, so it maps to 7 + 2 * 3 = 13.
        int row = basePosition / columns;
        int headers = 0;
        for (int sectionRow : sectionRows) {
            if (sectionRow <= row) {
                headers++;
            }
        }
        return basePosition + headers * columns;
    }

    /**
     * The base position of the first item at or after the first visible grid cell (0 if none).
     */
    public int getFirstVisibleBasePosition() {
        // Clamped at 0, then scans forward past header cells; it also returns 0 when no base item
        // follows.
        int gridPosition = Math.max(0, gridView.getFirstVisiblePosition());
        int count = sectionAdapter == null ? 0 : sectionAdapter.getCount();
        for (; gridPosition < count; gridPosition++) {
            int basePosition = getBasePosition(gridPosition);
            if (basePosition >= 0) {
                return basePosition;
            }
        }
        return 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Layout can move cells without any scroll event, for example on the first pass or after a
        // data change.
        updateHeaders();
    }

    /**
     * Puts each section header over its header row, or hides it while the row is off screen.
     */
    private void updateHeaders() {
        int first = gridView.getFirstVisiblePosition();
        for (int i = 0; i < headerViews.size(); i++) {
            View headerView = headerViews.get(i);
            // The first cell of the section's header row.
            int gridPosition = (sectionRows.get(i) + i) * columns;
            View cell = gridView.getChildAt(gridPosition - first);
            // getChildAt counts from the first visible cell, so rows above it and rows not laid
            // out both hide the header.
            if (gridPosition < first || cell == null) {
                headerView.setVisibility(INVISIBLE);
                continue;
            }
            // The cell's top is in the grid's coordinates, so the grid's top is added. It goes
            // negative as the row scrolls off, and the header slides out with it.
            headerView.setTranslationY(gridView.getTop() + cell.getTop());
            headerView.setVisibility(VISIBLE);
        }
    }

    /**
     * The base adapter with one empty row of header height before each section.
     */
    private class SectionAdapter extends BaseAdapter {

        /**
         * Passes base adapter changes on to the grid, which then asks for counts and views again.
         */
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        /**
         * True while observer is registered with baseAdapter; it keeps that registration to at
         * most one.
         */
        private boolean observing;

        SectionAdapter() {
            baseAdapter.registerDataSetObserver(observer);
            observing = true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
            super.registerDataSetObserver(dataSetObserver);
            // When an observer is added, this reattaches to the base adapter if it had been
            // detached.
            if (!observing && baseAdapter != null) {
                baseAdapter.registerDataSetObserver(observer);
                observing = true;
            }
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
            super.unregisterDataSetObserver(dataSetObserver);
            // When an observer is removed, this also detaches from the base adapter.
            if (observing && baseAdapter != null) {
                baseAdapter.unregisterDataSetObserver(observer);
                observing = false;
            }
        }

        @Override
        public int getCount() {
            int count = baseAdapter.getCount();
            // The count ends at the last base item, so a trailing header row with no items after
            // it is not in the grid. For 8 items, columns 3 and sectionRows [0, 2], it is 13 + 1 =
            // 14.
            return count == 0 ? 0 : getGridPosition(count - 1) + 1;
        }

        @Override
        public Object getItem(int position) {
            int basePosition = getBasePosition(position);
            return basePosition < 0 || basePosition >= baseAdapter.getCount() ? null : baseAdapter.getItem(basePosition);
        }

        @Override
        public long getItemId(int position) {
            int basePosition = getBasePosition(position);
            return basePosition < 0 || basePosition >= baseAdapter.getCount() ? -1 : baseAdapter.getItemId(basePosition);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int basePosition = getBasePosition(position);
            // Header cells give -1; positions past the base data are rejected too.
            return basePosition >= 0 && basePosition < baseAdapter.getCount();
        }

        @Override
        public int getViewTypeCount() {
            // Separate types keep a spacer from reaching baseAdapter.getView as convertView, and
            // keep base views from being reused as spacers.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isEnabled(position) ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!isEnabled(position)) {
                View spacer = convertView;
                if (spacer == null) {
                    spacer = new View(parent.getContext());
                    // The spacer's height matches headerHeight so that the header laid over it
                    // fits.
                    spacer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
                }
                return spacer;
            }
            return baseAdapter.getView(getBasePosition(position), convertView, parent);
        }
    }
}
