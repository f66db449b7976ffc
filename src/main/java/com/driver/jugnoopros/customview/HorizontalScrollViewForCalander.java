package com.driver.jugnoopros.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view around the availability grid. It tells its listener every scroll,
 * so the date row can follow the grid.
 */
public class HorizontalScrollViewForCalander extends HorizontalScrollView {
    private OnScrollChangedListener onScrollChangedListener;

    public HorizontalScrollViewForCalander(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        this.onScrollChangedListener = onScrollChangedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedListener {
        void onScrollChanged(HorizontalScrollViewForCalander who, int l, int t, int oldl, int oldt);
    }
}
