/*
 * Connects the feed search view to FeedSearchModel. The constructor builds the model and registers
 * itself with the view. Each presenter method then forwards one user action to the model with an
 * anonymous OnLoadListener. Only loadFeeds reports back to the view. It replaces or appends the
 * list depending on whether page is "0", and it reports a failure as a network error on the first
 * page or as a load-more failure on later pages.
 */
package com.elnevan.lite.ui.search.all.feed;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

import java.util.List;

public class FeedSearchPresenter implements FeedSearchContract.ISearchPresenter {

    private FeedSearchContract.ISearchView view;
    private FeedSearchModel model;

    public FeedSearchPresenter(FeedSearchContract.ISearchView view) {
        this.view = view;
        // The model is created before setPresenter, so a view that calls back during registration
        // finds it ready.
        model = new FeedSearchModel();
        this.view.setPresenter(this);
    }

    @Override
    public void loadFeeds(String key, String page) {
        model.searchFeeds(key, page, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
                // Page "0" marks a fresh search: the view hears onSearchFinished and its list is
                // replaced. Any other page, such as "2", appends without onSearchFinished.
                if ("0".equals(page)) {
                    view.onSearchFinished();
                }
                if (result != null) {
                    if ("0".equals(page)) {
                        // The raw List cast relies on searchFeeds having placed the feed list in
                        // data. It is unchecked, so the element type is not verified here.
                        view.showSearchResult((List) result.getData());
                    } else {
                        view.appendSearchResult((List) result.getData());
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int reason) {
                // On failure, onSearchFinished runs for every page, whereas success calls it only
                // for page "0".
                view.onSearchFinished();
                if ("0".equals(page)) {
                    view.showNetworkError();
                } else {
                    view.showLoadMoreFailed();
                }
            }
        });
    }

    @Override
    public void recordPlay(String video_id) {
        // Records the play, and neither outcome updates the view.
        model.playFeedVideo(video_id, new OnLoadListener() {
            @Override
            public void onSuccess(Bean object) {
                if (object != null) {
                    object.getCode();
                }
            }

            @Override
            public void onFailure(Throwable t, int reason) {

            }
        });
    }

    @Override
    public void praiseFeed(String feed_id, String stepid) {
        // Here stepid is passed as the model's userId, so an empty or "0" value makes the model
        // send the device imei.
        model.praiseFeed(feed_id, stepid, new OnLoadListener() {
            @Override
            public void onSuccess(Bean object) {
                if (object != null) {
                    object.getCode();
                }
            }

            @Override
            public void onFailure(Throwable t, int reason) {

            }
        });
    }

    @Override
    public void cancelPraiseFeed(String feedId, String stepid, String videoid) {
        // The arguments change roles here: stepid goes to cancelFeedPraise as userId and videoid
        // as its step.
        model.cancelFeedPraise(feedId, stepid, videoid, new OnLoadListener() {
            @Override
            public void onSuccess(Bean object) {
                if (object != null) {
                    object.getCode();
                }
            }

            @Override
            public void onFailure(Throwable t, int reason) {
            }
        });
    }

    @Override
    public void attentionUser(String ommentId, String userId) {
        // Both ids go unchanged to the model's comment-like call, and nothing reaches the view.
        model.likeComment(ommentId, userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean object) {

            }

            @Override
            public void onFailure(Throwable t, int reason) {

            }
        });
    }

    @Override
    public void cancelAttentionUser(String ommentId, String userId) {
        // Both ids go unchanged to the model's comment-like cancel call, and nothing reaches the
        // view.
        model.cancelCommentLike(ommentId, userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean object) {

            }

            @Override
            public void onFailure(Throwable t, int reason) {

            }
        });
    }

    @Override
    public void praiseChainFeed(String cascadeId) {
        // The cascadeId is handed to likeChains, and neither outcome reaches the view.
        model.likeChains(cascadeId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean object) {

            }

            @Override
            public void onFailure(Throwable t, int reason) {

            }
        });
    }

    @Override
    public void cancelChainPraise(String cascadeId) {
        // The cascadeId is handed to cancelChainsLike, and neither outcome reaches the view.
        model.cancelChainsLike(cascadeId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean object) {

            }

            @Override
            public void onFailure(Throwable t, int reason) {

            }
        });
    }


}
