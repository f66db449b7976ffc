/*
 * Makes a RecyclerView's animated scroll end with the requested row at the top of the visible
 * list, instead of stopping wherever the row first comes into view.
 */
package com.driver.jugnoopros.plugin;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical LinearLayoutManager whose smooth scroll brings the target row to the top of the list.
 */
public class LinearLayoutManagerWithSmoothScroller extends LinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        // false keeps the usual top-to-bottom order, not reversed.
        super(context, VERTICAL, false);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // The enclosing manager tells the scroller whether the target lies above or below
                // the rows now laid out, which sets the scroll direction.
                return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            protected int getVerticalSnapPreference() {
                // SNAP_TO_START aligns the target row's top with the list's top when the scroll
                // ends, whichever direction the list moved.
                return SNAP_TO_START;
            }
        };
        smoothScroller.setTargetPosition(position);
        // The state argument is not used; the target position alone drives the scroll.
        startSmoothScroll(smoothScroller);
    }
}
