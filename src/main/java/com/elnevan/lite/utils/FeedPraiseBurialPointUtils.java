package com.elnevan.lite.utils;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.ui.personal.center.Praise.PraiseAdapter;

/**
 * Follows the visible window of the praise list and inspects each item that scrolls off screen.
 */
public class FeedPraiseBurialPointUtils {

    private Context context;
    private RecyclerView recyclerView;
    private PraiseAdapter adapter;

    public FeedPraiseBurialPointUtils(Context context, RecyclerView recyclerView, PraiseAdapter adapter) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.adapter = adapter;

        addScrollListener();
    }


    /**
     * Both at 0 means no window has been recorded yet.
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

                // Assumes a LinearLayoutManager; any other layout manager makes this cast throw.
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
                    for (int i = firstVisible; i <= lastVisible; i++) {
                        if(i > last || i < first)
                        {
                            if (i > adapter.getItemCount() - 1) {
                                // no more
                            } else {

                                FeedListBean feedListBean =  adapter.getFeedItem(i);
                                // Header, footer and null items are skipped and the loop moves on
                                // to the next position.
                                if(feedListBean == null || feedListBean.getType() == -1 || feedListBean.getType() == -2)
                                {
                                    continue;
                                }

                                switch (feedListBean.getCategory())
                                {
                                    case 0:
                                    {
                                        break;
                                    }
                                    case 1:
                                    {
                                        break;
                                    }
                                    case 2:
                                    {
                                        break;
                                    }
                                    case 4:
                                    {
                                        break;
                                    }
                                }
                            }
                        }

                    }

                    // Saved only after the comparison with the previous window.
                    firstVisible = first;
                    lastVisible = last;
                }
            }
        });
    }
}
