/*
 * Lays adapter rows out left to right and scrolls them by changing a content offset. Touches go to
 * a GestureDetector: drags move nextX, flings start the Scroller, and each change requests a
 * layout. onLayout then clamps nextX to 0..maxX, moves rows pushed off screen into a recycle
 * queue, fills the gaps from the adapter reusing those views, and places the children from
 * displayOffset. currentX holds the offset of the last layout, and leftViewIndex, rightViewIndex
 * and displayOffset must stay in step with the attached children.
 */
package com.minovo.nicecam.ui.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * An AdapterView that lays its rows out side by side and scrolls them sideways by drag and
 * fling. Only the visible rows are attached; rows that leave the screen are recycled. A tap on a
 * row is reported through the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    protected ListAdapter adapter;

    /** Adapter position of the row just left of the first attached child. */
    private int leftViewIndex = -1;

    /** Adapter position of the row just right of the last attached child. */
    private int rightViewIndex = 0;

    /**
     * Content offset the children are laid out for; onLayout moves it to nextX.
     */
    protected int currentX;

    /**
     * Offset the next layout should show; drags add to it, and scrollTo and the Scroller set it.
     */
    protected int nextX;

    /**
     * Largest allowed offset; unbounded until the content width is known from lastPositionX or
     * from laying out the last row.
     */
    private int maxX = Integer.MAX_VALUE;

    /** Left edge of the first attached child, relative to the view (zero or negative). */
    private int displayOffset = 0;

    /** Total content width given by the caller; 0 means it is found when the last row is laid out. */
    private int lastPositionX = 0;

    protected Scroller scroller;

    private GestureDetector gestureDetector;

    /**
     * Views removed from either end, handed back to the adapter as convertView for the next rows
     * that come in.
     */
    private final Queue<View> removedViewQueue = new LinkedList<View>();

    private boolean dataChanged = false;

    /**
     * A content change only sets dataChanged, so the next layout rebuilds at the same offset; an
     * invalidation resets to offset 0.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            synchronized (HorizontalListView.this) {
                dataChanged = true;
            }
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            reset();
            invalidate();
            requestLayout();
        }
    };

    /**
     * Posted while the Scroller runs, so each layout schedules the next animation step.
     */
    private final Runnable requestLayoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Returns every index and offset to its start value and makes a new Scroller, which drops any
     * running fling.
     */
    private synchronized void initView() {
        leftViewIndex = -1;
        rightViewIndex = 0;
        displayOffset = 0;
        currentX = 0;
        nextX = 0;
        maxX = Integer.MAX_VALUE;
        scroller = new Scroller(getContext());
        gestureDetector = new GestureDetector(getContext(), gestureListener);
    }

    private synchronized void reset() {
        initView();
        removeAllViewsInLayout();
        requestLayout();
    }

    /**
     * Sets the total width of the content, so the list can stop scrolling at its end before the
     * last row has been laid out.
     */
    public void setLastPositionX(int lastPositionX) {
        this.lastPositionX = lastPositionX;
        updateMaxX();
        requestLayout();
    }

    private void updateMaxX() {
        if (lastPositionX > 0 && getWidth() > 0) {
            // With a content width of 1000 and a view 400 wide the list may scroll to 600; content
            // narrower than the view gives 0, so it cannot scroll.
            maxX = Math.max(0, lastPositionX - getWidth());
        }
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Recycled views came from the old adapter, so they are dropped rather than passed to the
        // new one.
        removedViewQueue.clear();
        reset();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public int getFirstVisiblePosition() {
        return leftViewIndex + 1;
    }

    @Override
    public int getLastVisiblePosition() {
        return rightViewIndex - 1;
    }

    /** Jumps to the given horizontal content offset. */
    public synchronized void scrollTo(int x) {
        scroller.forceFinished(true);
        nextX = x;
        requestLayout();
    }

    /** Scrolls to the given horizontal content offset over durationMs milliseconds. */
    public synchronized void smoothScrollTo(int x, int durationMs) {
        scroller.forceFinished(true);
        // Starts from nextX, where the list is heading, and each layout step reads the Scroller's
        // current x into nextX.
        scroller.startScroll(nextX, 0, x - nextX, 0, durationMs);
        requestLayout();
    }

    private void addAndMeasureChild(View child, int viewPos) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        addViewInLayout(child, viewPos, params, true);
        // A row of fixed width is measured at that width, otherwise at most the list's width; a
        // MATCH_PARENT height fills the list exactly.
        int widthSpec = params.width >= 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
        int heightSpec = params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(getHeight(),
                        params.height == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
        child.measure(widthSpec, heightSpec);
    }

    @Override
    protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        updateMaxX();

        if (dataChanged) {
            // Rebuilds the rows at the same scroll offset.
            int oldCurrentX = currentX;
            initView();
            removeAllViewsInLayout();
            nextX = oldCurrentX;
            dataChanged = false;
            updateMaxX();
        }

        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        // Clamping ends a fling or smooth scroll at either end instead of letting it run past the
        // content.
        if (nextX <= 0) {
            nextX = 0;
            scroller.forceFinished(true);
        }
        if (nextX >= maxX) {
            nextX = maxX;
            scroller.forceFinished(true);
        }

        // dx is how far the rows move on screen: going from currentX 100 to nextX 130 gives dx
        // -30, so rows shift 30 to the left.
        int dx = currentX - nextX;
        // Off-screen rows go first so fillList can reuse their views; positioning comes last so dx
        // is added to displayOffset once.
        removeNonVisibleItems(dx);
        fillList(dx);
        positionItems(dx);
        currentX = nextX;

        if (!scroller.isFinished()) {
            post(requestLayoutRunnable);
        }
    }

    private void fillList(int dx) {
        // With no rows attached, the next one starts where the removed ones ended.
        int edge = displayOffset;
        View child = getChildAt(getChildCount() - 1);
        if (child != null) {
            edge = child.getRight();
        }
        fillListRight(edge, dx);

        edge = 0;
        child = getChildAt(0);
        if (child != null) {
            edge = child.getLeft();
        }
        fillListLeft(edge, dx);
    }

    private void fillListRight(int rightEdge, int dx) {
        // Edges are tested with dx added, since the children still stand where the last layout put
        // them; rows are added until the moved right edge reaches the view's width or the adapter
        // runs out.
        while (rightEdge + dx < getWidth() && rightViewIndex < adapter.getCount()) {
            View child = adapter.getView(rightViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, -1);
            int childWidth = child.getMeasuredWidth();
            if (getChildCount() == 1 && rightEdge + childWidth + dx <= 0) {
                // A jump left this row wholly before the left edge, so it is skipped.
                removedViewQueue.offer(child);
                removeViewInLayout(child);
                leftViewIndex++;
                displayOffset += childWidth;
            }
            rightEdge += childWidth;

            // When the last row is placed and no total width was given, maxX becomes the offset at
            // which that row's right edge meets the view's right edge, e.g. currentX 200,
            // rightEdge 900 and width 400 give 700.
            if (rightViewIndex == adapter.getCount() - 1 && lastPositionX <= 0) {
                maxX = Math.max(0, currentX + rightEdge - getWidth());
            }
            rightViewIndex++;
        }
    }

    private void fillListLeft(int leftEdge, int dx) {
        // Rows are added before the first child while its moved left edge is inside the view; each
        // lowers displayOffset by its width so positioning starts further left.
        while (leftEdge + dx > 0 && leftViewIndex >= 0) {
            View child = adapter.getView(leftViewIndex, removedViewQueue.poll(), this);
            addAndMeasureChild(child, 0);
            leftEdge -= child.getMeasuredWidth();
            leftViewIndex--;
            displayOffset -= child.getMeasuredWidth();
        }
    }

    private void removeNonVisibleItems(int dx) {
        View child = getChildAt(0);
        // A left row is dropped once its moved right edge is at or past 0; adding its width to
        // displayOffset keeps the next child in place.
        while (child != null && child.getRight() + dx <= 0) {
            displayOffset += child.getMeasuredWidth();
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            leftViewIndex++;
            child = getChildAt(0);
        }

        child = getChildAt(getChildCount() - 1);
        while (child != null && child.getLeft() + dx >= getWidth()) {
            removedViewQueue.offer(child);
            removeViewInLayout(child);
            rightViewIndex--;
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void positionItems(int dx) {
        if (getChildCount() > 0) {
            displayOffset += dx;
            int left = displayOffset;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                int childWidth = child.getMeasuredWidth();
                child.layout(left, 0, left + childWidth, child.getMeasuredHeight());
                left += childWidth;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Both the children and the gesture detector see every event, so a drag begun on a
        // clickable row still scrolls the list.
        boolean handled = super.dispatchTouchEvent(ev);
        handled |= gestureDetector.onTouchEvent(ev);
        return handled;
    }

    protected boolean onFling(float velocityX) {
        synchronized (HorizontalListView.this) {
            // The Scroller works in content offsets, so velocity is negated: a finger flung right
            // scrolls toward offset 0, within 0..maxX.
            scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        }
        requestLayout();
        return true;
    }

    protected boolean onDown() {
        scroller.forceFinished(true);
        return true;
    }

    /** Index among the attached children of the row under the point, or -1. */
    protected int childIndexAt(float x, float y) {
        Rect rect = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            rect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            if (rect.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }

    private final GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return HorizontalListView.this.onDown();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return HorizontalListView.this.onFling(velocityX);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            synchronized (HorizontalListView.this) {
                // distanceX is old position minus new, so dragging left by 10 raises nextX by 10
                // and brings rows further right into view.
                nextX += (int) distanceX;
            }
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            int i = childIndexAt(e.getX(), e.getY());
            if (i >= 0) {
                // Child i sits at adapter position leftViewIndex + 1 + i; with leftViewIndex 4,
                // child 2 is position 7.
                int position = leftViewIndex + 1 + i;
                OnItemClickListener listener = getOnItemClickListener();
                if (listener != null) {
                    listener.onItemClick(HorizontalListView.this, getChildAt(i), position, adapter.getItemId(position));
                }
            }
            return true;
        }
    };
}
