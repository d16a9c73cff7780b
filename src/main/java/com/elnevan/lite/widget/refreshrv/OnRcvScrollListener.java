package com.elnevan.lite.widget.refreshrv;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page once a list stops scrolling at its end, once per list size.
 */
public abstract class OnRcvScrollListener extends RecyclerView.OnScrollListener {
    private int lastDy;
    private int requestedCount = -1;

    /** The list stopped at its end; lastVisibleItem is the last row shown. */
    public abstract void onLoadMore(int newState, int lastVisibleItem);

    /** Forgets the size the last request was made at, e.g. after a refresh. */
    public void reset() {
        requestedCount = -1;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        lastDy = dy;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState != RecyclerView.SCROLL_STATE_IDLE || lastDy < 0
                || !(layoutManager instanceof LinearLayoutManager)) {
            return;
        }
        int itemCount = layoutManager.getItemCount();
        int lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (itemCount > 0 && lastVisibleItem >= itemCount - 1 && requestedCount != itemCount) {
            requestedCount = itemCount;
            onLoadMore(newState, lastVisibleItem);
        }
    }
}
