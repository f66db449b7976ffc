package com.driver.jugnoopros.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * The horizontal scroll view around the date row. It tells its listener every scroll, so the
 * grid can follow the date row.
 */
public class HorizontalScrollViewForDateView extends HorizontalScrollView {
    private OnScrollChangedListener onScrollChangedListener;

    public HorizontalScrollViewForDateView(Context context, AttributeSet attrs) {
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
        void onScrollChanged(HorizontalScrollViewForDateView who, int l, int t, int oldl, int oldt);
    }
}
