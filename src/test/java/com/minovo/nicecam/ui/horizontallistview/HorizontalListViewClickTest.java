/*
 * Tests how HorizontalListView maps a tap's x coordinate to an adapter position. newList builds a
 * 20-item adapter of 100x50 TextViews, installs a listener that records the clicked position in a
 * shared one-element array, and lays the list out at 250x50. The tests scroll, lay out again, then
 * send a down and an up at one point. The checks match position = (scroll + x) / 100, with the
 * scroll limited by setLastPositionX.
 */
package com.minovo.nicecam.ui.horizontallistview;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Rows of 100 px in a 250 px wide list: a tap reports the row under it, also after scrolling.
 */
@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewClickTest {

    /**
     * A one-element array so the anonymous listener can write the position; -1 means no click has
     * arrived yet.
     */
    private final int[] clicked = { -1 };

    private HorizontalListView newList() {
        String[] items = new String[20];
        for (int i = 0; i < items.length; i++) {
            items[i] = "item " + i;
        }
        HorizontalListView list = new HorizontalListView(RuntimeEnvironment.getApplication());
        list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled view when the list passes one, otherwise makes a new one.
                TextView view = convertView != null ? (TextView) convertView : new TextView(getContext());
                // Every row is 100x50, so row i spans x from 100*i to 100*i + 100.
                view.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
                view.setText(getItem(position));
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clicked[0] = position;
            }
        });
        layout(list);
        return list;
    }

    private static void layout(View list) {
        // Measured and laid out exactly at 250x50; tests call this again after scrollTo so the
        // layout reflects the new offset.
        list.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 250, 50);
    }

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up 50 ms apart at the same point, at height 25 in the middle of the 50 px row.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 25, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 25, 0));
    }

    @Test
    public void tapReportsThePositionUnderIt() {
        HorizontalListView list = newList();
        // x 150 lies in row 1, which spans 100..200.
        tap(list, 150);
        assertEquals(1, clicked[0]);
    }

    @Test
    public void tapAfterScrollingCountsTheScrolledRows() {
        HorizontalListView list = newList();
        list.scrollTo(430);
        layout(list);
        // Content x = 430 + 20 = 450 lies in row 4.
        tap(list, 20);
        assertEquals(4, clicked[0]);
        // Rows 0 to 3 (x 0..400) lie wholly left of the 430 offset, so row 4 comes first.
        assertEquals(4, list.getFirstVisiblePosition());
    }

    @Test
    public void scrollStopsAtTheLastPositionX() {
        HorizontalListView list = newList();
        list.setLastPositionX(1000);
        list.scrollTo(5000);
        layout(list);
        // At most 1000 - 250 = 750 scrolled: the right edge shows row 9 (x 900..1000).
        tap(list, 245);
        assertEquals(9, clicked[0]);
    }
}
