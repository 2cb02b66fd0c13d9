package com.talmelin.core.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.talmelin.core.ui.desk.items.stats.StatsAutofitRecyclerView;

/**
 * The grid whose column count follows android:columnWidth, as the stats list has it
 * (setFirstItemSpecial included).
 */
public class AutofitRecyclerView extends StatsAutofitRecyclerView {
    /**
     * Adds nothing: both constructors pass straight to StatsAutofitRecyclerView.
     */
    public AutofitRecyclerView(Context context) {
        super(context);
    }

    public AutofitRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
