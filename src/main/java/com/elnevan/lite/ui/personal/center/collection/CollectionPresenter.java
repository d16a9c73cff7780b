/*
 * Connects the collection view to CollectionModel. The constructor creates the model and registers
 * itself with the view, and each contract method forwards to one model call. Only loadFeedList
 * drives the view: it wraps the request in showLoading and hideLoading and passes the list on when
 * the body code is 1. The like and unlike calls throw their results away.
 */
package com.elnevan.lite.ui.personal.center.collection;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.PublishBean;
import com.elnevan.lite.impl.OnLoadListener;

public class CollectionPresenter implements CollectionContract.ICollectionPresenter {

    private CollectionContract.ICollectionView view;
    private CollectionModel model;

    public CollectionPresenter(CollectionContract.ICollectionView view) {
        this.view = view;
        model = new CollectionModel();
        // setPresenter runs last, after model is assigned, so a view that calls back into the
        // presenter at once finds a working model.
        this.view.setPresenter(this);
    }

    @Override
    public void loadFeedList(String userId, String pageSize, String page, final String type) {
        view.showLoading();
        model.loadPublishAndPraise(userId, pageSize, page, type, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
                // hideLoading runs before the code check, so the spinner closes even when the body
                // carries an error code; such a reply simply shows no list.
                view.hideLoading();
                if (result != null && result.getCode() == 1) {
                    // The cast relies on the model's Bean<PublishBean> response type, since the
                    // listener only receives the raw Bean.
                    PublishBean data = (PublishBean) result.getData();
                    view.showFeedList(data);
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void likeFeed(String contentId, String objType) {
        // The result's code is read but nothing acts on it, so neither success nor failure changes
        // the view.
        model.praise(contentId, objType, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
                if (result != null) {
                    result.getCode();
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
            }
        });
    }

    @Override
    public void likeFeedFrom(String contentId, String objType, String objId) {
        // Calls cancelPraise, passing contentId, objType and objId in as the id, the object type
        // and the user id; the result is discarded.
        model.cancelPraise(contentId, objType, objId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
                if (result != null) {
                    result.getCode();
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
            }
        });
    }

    @Override
    public void requestFeed(String contentId) {
        // Only records the play; no result comes back.
        model.playVideo(contentId);
    }

    @Override
    public void likeComment(String commentID, String type) {
        // Both callbacks are empty, so the view shows no outcome; unlikeComment and likeArticle
        // behave the same way.
        model.likeComment(commentID, type, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {

            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }

    @Override
    public void unlikeComment(String commentID, String type) {
        model.cancelLikeComment(commentID, type, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {

            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }

    @Override
    public void likeArticle(String id) {
        model.chainsLike(id, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {

            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }

    @Override
    public void unlikeArticle(String id) {
        // chainsLikeCancel takes no listener, so nothing comes back from this call.
        model.chainsLikeCancel(id);
    }
}
