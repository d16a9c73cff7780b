/*
 * Holds one shared FeedListBean list through a lazily created singleton; release empties the list
 * and drops it.
 */
package com.elnevan.lite.utils;

import com.elnevan.lite.bean.FeedListBean;

import java.util.List;

public class FeedDetailHelper {
    private static  FeedDetailHelper instance;
    private List<FeedListBean> feedList;

    public static FeedDetailHelper getInstance() {
        // Double-checked, so the lock is taken only while no instance exists.
        if (instance == null) {

            synchronized (FeedDetailHelper.class) {

                if (instance == null) {

                    instance = new FeedDetailHelper();

                }

            }

        }
        return instance;
    }


    public void release() {
        if(feedList != null) {
            feedList.clear() ;
        }
        feedList = null ;
    }
}
