/*
 * Recomputes the column count of its GridLayoutManager on each measure from the width inside the
 * padding, the column width read once from android:columnWidth, and the item space given to
 * setItemSpace.
 */
package com.talmelin.core.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid that fits as many columns of android:columnWidth (140dp by default) as its width holds,
 * counting the space set between items.
 */
public class AutoFitGridRecyclerView extends RecyclerView {
    private final GridLayoutManager layoutManager;
    private int columnWidth;
    private int itemSpace;

    public AutoFitGridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnWidth});
        // Without the attribute 140dp is converted to pixels; at density 2 that is 280px.
        columnWidth = array.getDimensionPixelSize(0, Math.round(140 * getResources().getDisplayMetrics().density));
        array.recycle();
        layoutManager = new GridLayoutManager(context, 1);
        setLayoutManager(layoutManager);
    }

    public void setItemSpace(int space) {
        itemSpace = space;
        // The new space only affects the column count once the next measure runs, hence the layout
        // request.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // Each column takes columnWidth plus the space on both sides, with one space added back to
        // the width. For example width 1000, column 280, space 10 gives (1000+10)/(280+20) = 3
        // columns; the result is never below one.
        int span = Math.max(1, (width + itemSpace) / (columnWidth + 2 * itemSpace));
        if (span != layoutManager.getSpanCount()) {
            layoutManager.setSpanCount(span);
        }
    }
}
