/*
 * Refreshes CommentAdapter rows that have a pending change once they scroll off screen. A scroll
 * listener remembers the visible range from the previous callback. Positions in that range but
 * outside the new one are looked up in the adapter's clickedPositions, which holds positions as
 * strings. Each match gets notifyItemChanged and is removed, so it refreshes only once.
 */
package com.elnevan.lite.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnevan.lite.ui.personal.center.comment.CommentAdapter;

public class FeedCommentBurialPointUtils {

    private Context context;
    private RecyclerView recyclerView;
    private CommentAdapter adapter;

    public FeedCommentBurialPointUtils(Context context, RecyclerView recyclerView, CommentAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        addScrollListener();
    }


    /**
     * Both at 0 marks the state before the first callback, and that callback only records the
     * range.
     */
    int firstVisible = 0;
    int lastVisible = 0;


    void addScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if(adapter == null)
                {
                    return;
                }

                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = manager.findFirstVisibleItemPosition();
                int last = manager.findLastVisibleItemPosition();

                if(lastVisible == 0 && firstVisible == 0)
                {
                    firstVisible = first;
                    lastVisible = last;
                }
                else
                {
                    // Only positions from the old range are checked, so a clicked item that is
                    // still on screen waits until it scrolls away.
                    for (int i = firstVisible; i <= lastVisible; i++) {
                        if(i > last || i < first)
                        {
                            if (i > adapter.getItemCount() - 1) {
                                // no more
                            } else {
                                if(adapter.clickedPositions.contains(i + ""))
                                {
                                    adapter.notifyItemChanged(i);
                                    adapter.clickedPositions.remove(i + "");
                                }
                            }
                        }
                    }

                    // Stored after the loop, so the next callback compares against this range.
                    firstVisible = first;
                    lastVisible = last;
                }
            }
        });
    }
}
