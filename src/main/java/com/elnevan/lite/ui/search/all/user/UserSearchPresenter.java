/*
 * Connects the user search view to UserSearchModel: it builds the model, registers itself with the
 * view and turns model callbacks into view calls. The page string picks the path, so "0" leads to
 * showResults or showNetworkError and any other page to showMoreResults or showLoadMoreFailed.
 */
package com.elnevan.lite.ui.search.all.user;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FollowUserList;
import com.elnevan.lite.impl.OnLoadListener;

public class UserSearchPresenter implements UserSearchContract.ISearchPresenter {
    private UserSearchContract.ISearchView view;
    private UserSearchModel model;
    public UserSearchPresenter(UserSearchContract.ISearchView view){
        this.view=view;
        model=new UserSearchModel();
        view.setPresenter(this);
    }
    @Override
    public void searchUsers(String keyword, final String pageIndex) {
        "0".equals(pageIndex);
        model.requestUsers(keyword, pageIndex, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
                view.hideLoading();
                // page "0" replaces the list, later pages are appended
                if("0".equals(pageIndex)){
                    view.showResults(((FollowUserList)result.getData()));
                }else{
                    view.showMoreResults(((FollowUserList)result.getData()));
                }
            }

            @Override
            public void onFailure(Throwable e, int code) {
                view.hideLoading();
                // A failed first page shows a network error; a failed later page lets the view
                // step its page number back.
                if("0".equals(pageIndex)){
                    view.showNetworkError();
                }else{
                    view.showLoadMoreFailed();
                }
            }
        });
    }

    @Override
    public void follow(String userId) {
        model.requestFollow(userId, followFailed());
    }

    @Override
    public void unfollow(String userId) {
        model.requestUnfollow(userId, followFailed());
    }

    /**
     * A new listener per request; onSuccess stays empty because the view has already flipped the
     * row, and any failure makes the view reload.
     */
    private OnLoadListener followFailed() {
        return new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
            }

            @Override
            public void onFailure(Throwable e, int code) {
                view.showFollowFailed();
            }
        };
    }
}
