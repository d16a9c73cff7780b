/*
 * Item decoration for a grid of spanCount columns that splits spacing between each item's left and
 * right insets. Every gap between neighbours ends up exactly spacing wide, and every column gets
 * the same total inset. includeEdge chooses whether the outer edges and the first row's top also
 * get spacing.
 */
package com.elnevan.lite.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spanCount;
    private int spacing;
    private boolean includeEdge;//是否包括边缘

    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); //获取position
        // Assumes every item takes one span and items are laid out in adapter order.
        int column = position % spanCount; //列

        if (includeEdge) {
            //边缘有spacing,间隔为spacing
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets a top inset; later rows are separated by the bottom inset of
            // the row above.
            if (position < spanCount) {
                // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            //内部有spacing,但边缘没有spacing,间隔依旧是spacing
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows after the first are separated from the row above by a top inset.
            if (position >= spanCount) {
                // top
                outRect.top = spacing;
            }
        }
    }
}
