/*
 * Picks the followed or follower model call by formId and turns each result into view calls, using
 * the page string to choose between replacing and appending. Follow and unfollow results reach the
 * view only when the server code is 1, and their failures produce no view call. The view given to
 * the constructor receives every later callback.
 */
package com.elnevan.lite.ui.personal.center.followfans;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.impl.OnLoadListener;

public class FollowFansPresenter implements FollowFansContract.IFollowFansPresenter {

    private FollowFansContract.IFollowFansView view;
    private FollowFansModel model;

    /**
     * Registering with the view here is how the activity gets its presenter.
     */
    public FollowFansPresenter(FollowFansContract.IFollowFansView view) {
        this.view = view;
        this.model = new FollowFansModel();
        view.setPresenter(this);
    }

    // page "0" is the first page: it replaces the list, later pages append to it
    @Override
    public void loadList(final String formId, String userId, final String page) {
        // Only the first page shows the blocking dialog; later pages rely on the adapter's
        // load-more footer, though hideLoading is still called for them.
        if ("0".equals(page)) {
            view.showLoading();
        }
        // A formId other than these two sends no request, and no callback follows.
        if ("TYPE_FOLLOW".equals(formId)) {
            model.loadFollowing(userId, page, new OnLoadListener() {
                @Override
                public void onSuccess(Bean data) {
                    view.hideLoading();
                    // The test uses the page captured when the request was made, so a slow first
                    // page still replaces the list even if more pages were asked for meanwhile.
                    if ("0".equals(page)) {
                        // data.getData() may be null; showUserList then leaves the list unchanged.
                        view.showUserList((FollowUserList) data.getData());
                    } else {
                        view.appendUserList((FollowUserList) data.getData());
                    }
                }

                @Override
                public void onFailure(Throwable e, int code) {
                    view.hideLoading();
                    // A first-page failure only shows a toast, while a later-page failure lets the
                    // activity roll its page counter back and offer a retry.
                    if ("0".equals(page)) {
                        view.showNetworkError();
                    } else {
                        view.showLoadMoreError();
                    }
                }
            });
        } else if ("TYPE_FANS".equals(formId)) {
            // Same result handling as the followed branch, applied to followers.
            model.loadFollowers(userId, page, new OnLoadListener() {
                @Override
                public void onSuccess(Bean data) {
                    view.hideLoading();
                    if ("0".equals(page)) {
                        view.showUserList((FollowUserList) data.getData());
                    } else {
                        view.appendUserList((FollowUserList) data.getData());
                    }
                }

                @Override
                public void onFailure(Throwable e, int code) {
                    view.hideLoading();
                    if ("0".equals(page)) {
                        view.showNetworkError();
                    } else {
                        view.showLoadMoreError();
                    }
                }
            });
        }
    }

    @Override
    public void follow(String userId) {
        model.follow(userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {
                // The model passes on any 2xx body, so success is decided by this code check.
                if (data != null && data.getCode() == 1) {
                    view.onFollowSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, int code) {

            }
        });
    }

    @Override
    public void cancelFollow(String userId) {
        model.cancelFollow(userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean data) {
                // Same code check as follow before the view is told.
                if (data != null && data.getCode() == 1) {
                    view.onCancelFollowSuccess();
                }
            }

            @Override
            public void onFailure(Throwable e, int code) {

            }
        });
    }
}
