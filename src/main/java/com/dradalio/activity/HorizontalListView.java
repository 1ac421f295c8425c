/*
 * Shows adapter rows side by side in one horizontally scrolled strip. setAdapter and the adapter's
 * change notices only set dataChanged and request a layout. onLayout then rebinds each position
 * and lays the children out from left to right, keeping their total width in contentWidth. The
 * gesture detector uses contentWidth to limit scrolling and maps a tap to a child index, which is
 * the adapter position because children are kept in adapter order.
 */
package com.dradalio.activity;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays out one row per adapter item from left to right at the list's height; a drag scrolls the
 * row and a tap reports an item click. Rows are bound again (with the old row as convertView) when
 * the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    private boolean dataChanged;
    /**
     * Sum of the children's measured widths at the last layout; while it is zero the scroll limit
     * is zero.
     */
    private int contentWidth;
    private final GestureDetector detector;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down makes onTouchEvent return true for it, so the view goes on
                // getting the move and up events the detector needs.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current one, so dragging left scrolls
                // right; with 1000 px of content in a 400 px view scrollX stays in 0..600.
                int max = Math.max(0, contentWidth - getWidth());
                scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) distanceX)), 0);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children sit at content positions, so the scroll offset is added to the
                // view-relative tap x before the hit test.
                float x = e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        return performItemClick(child, i, adapter.getItemId(i));
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        // Dropping the old rows keeps them from reaching the new adapter as convertView, so the
        // observer call below has every row built afresh.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        observer.onChanged();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (adapter == null) {
            return;
        }
        if (dataChanged) {
            dataChanged = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                // Past the last existing child, getChildAt gives null and the adapter builds a new
                // row.
                View old = getChildAt(i);
                View child = adapter.getView(i, old, this);
                // A reused row stays where it is; a different view replaces the old one at the
                // same index, so index still equals position.
                if (child != old) {
                    removeViewInLayout(old);
                    addViewInLayout(child, i, child.getLayoutParams(), true);
                }
            }
            // Drops trailing rows after the data shrank: 5 children and a count of 3 removes
            // indexes 4 and then 3.
            while (getChildCount() > adapter.getCount()) {
                removeViewInLayout(getChildAt(getChildCount() - 1));
            }
        }
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each row takes the width it wants and exactly the strip's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
            child.layout(x, 0, x + child.getMeasuredWidth(), bottom - top);
            x += child.getMeasuredWidth();
        }
        contentWidth = x;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
