/*
 * Puts equal spacing around every item of a RecyclerView by giving each side of each item half the
 * requested space and padding the list itself by the same half.
 */
package com.talmelin.core.ui.book;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    public SpacesItemDecoration(int space) {
        // Each side gets half the space, so two neighbouring items together leave the full gap.
        // For example, space 16 gives 8 per side, which is 16 between items, and 8 item offset
        // plus 8 list padding at the edges.
        spacing = space / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        //To Be sure the innerPadding is neutral
        if(parent.getPaddingLeft() != spacing)
        {
            // Only the left padding is checked, but all four sides are set. Turning off
            // clipToPadding lets items scroll through the padded edge.
            parent.setPadding(spacing, spacing, spacing, spacing);
            parent.setClipToPadding(false);
        }

        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
        outRect.right = spacing;
    }
}
