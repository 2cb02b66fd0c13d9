/*
 * A RecyclerView that lays itself out as a grid and picks its column count from the width. When a
 * columnWidth attribute is given, every measure pass sets the span count to how many columns of
 * that width fit, at least one. setFirstItemSpecial can make item 0 fill a whole row, as a header
 * does.
 */
package com.talmelin.core.ui.desk.items.stats;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class StatsAutofitRecyclerView extends RecyclerView {

	private GridLayoutManager layoutManager;
	private int columnWidth = -1;
	private int spanCount = 1;

	public StatsAutofitRecyclerView(Context context) {
		super(context);
		init(context, null);
	}

	public StatsAutofitRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public StatsAutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		if (columnWidth > 0) {
			// For example, 1080 px measured with a 300 px column gives 3 spans, while 200 px gives
			// 0, raised to 1; without the attribute columnWidth stays -1 and the span count stays
			// 1.
			int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
			this.spanCount = spanCount;
			layoutManager.setSpanCount(spanCount);
        }
	}

	/**
	 * The full-width lookup reads the spanCount field each time it is asked, so the first item
	 * keeps spanning the whole row after onMeasure changes the count.
	 */
	public void setFirstItemSpecial(boolean special) {
		if (special) {
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return position == 0 ? spanCount : 1;
				}
			});
		}
		else {
			layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					return 1;
				}
			});
		}
	}

	private void init(Context context, AttributeSet attrs) {
		if (attrs != null) {
			int[] attrsArray = {
					android.R.attr.columnWidth
			};

			TypedArray array = context.obtainStyledAttributes(attrs, attrsArray);
			// -1 when the attribute is absent, which leaves auto-fit off.
			columnWidth = array.getDimensionPixelSize(0, -1);
			array.recycle();
		}

		layoutManager = new AutofitLayoutManager(getContext(), 1);
		setLayoutManager(layoutManager);
		setHasFixedSize(true);
	}

	private class AutofitLayoutManager extends GridLayoutManager {

		public AutofitLayoutManager(Context context, int spanCount) {
			super(context, spanCount);
		}

		/**
		 * Reports no left or right padding to the grid, so column placement ignores the view's
		 * horizontal padding; getPaddingRight returns the same zero.
		 */
		@Override
		public int getPaddingLeft() {
			return 0;
		}

		@Override
		public int getPaddingRight() {
			return getPaddingLeft();
		}

	}
}
