/*
 * Connects an IPraiseView to a PraiseModel it creates itself. The constructor hands itself to the
 * view through setPresenter. Only loadFeedList reports back to the view, showing and hiding
 * loading and passing the page to showFeedList. The like, unlike and play methods forward to the
 * model, and their listeners leave the view untouched.
 */
package com.elnevan.lite.ui.personal.center.Praise;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.PublishBean;
import com.elnevan.lite.impl.OnLoadListener;

public class PraisePresenter implements PraiseContract.IPraisePresenter {

    /**
     * Supplied by the constructor. Every later view call goes through it.
     */
    private PraiseContract.IPraiseView view;
    private PraiseModel model;

    public PraisePresenter(PraiseContract.IPraiseView view) {
        this.view = view;
        this.model = new PraiseModel();
        // The view receives the presenter while it is still being constructed, so the view can
        // call it as soon as construction returns.
        this.view.setPresenter(this);
    }

    @Override
    public void loadFeedList(String userId, String pageSize, String page, String type) {
        // hideLoading runs only from onSuccess or onFailure. Because the model drops unsuccessful
        // responses without a callback, the loading view stays shown in that case.
        view.showLoading();
        // The model reaches one of the two callbacks for every completed request, whether it
        // succeeds or fails. hideLoading therefore runs once per request.
        model.loadPublishAndPraise(userId, pageSize, page, type, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.hideLoading();
                if(bean != null && bean.getCode() == 1){    // code=1 表示操作成功
                    // Any other code, or a null bean, ends without showFeedList. The view then
                    // sees only hideLoading, and its list stays as it was.
                    view.showFeedList((PublishBean) bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable t, int result) {

                view.hideLoading();
            }
        });
    }

    /**
     * 为feed点赞
     */
    @Override
    public void likeFeed(String feed_id, String userId) {
        // userId goes through unchanged, and the model swaps in the imei when it is empty or "0".
        model.praiseFeed(feed_id, userId,new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                int code = bean != null ? bean.getCode() : 0;
            }

            @Override
            public void onFailure(Throwable t, int result) {
            }
        });
    }

    @Override
    public void likeFeedFrom(String feed_id, String userId,String logindid) {
        // Withdraws a feed praise through the model's cancelFeedPraise call, with logindid sent as
        // the third parameter.
        model.cancelFeedPraise(feed_id, userId,logindid, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                int code = bean != null ? bean.getCode() : 0;
            }

            @Override
            public void onFailure(Throwable t, int result) {
            }
        });
    }

    @Override
    public void requestFeed(String source) {
        // The source string is used as the feed id of a play report.
        model.playVideo(source);
    }


    @Override
    public void likeComment(String feed_id,String comment_id){
        // The result of the comment like is not reflected in the view.
        model.likeComment(feed_id,comment_id,new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {

            }

            @Override
            public void onFailure(Throwable t, int result) {

            }
        });
    }
    @Override
    public void unlikeComment(String feed_id,String comment_id){
        model.cancelLikeComment(feed_id,comment_id,new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {

            }

            @Override
            public void onFailure(Throwable t, int result) {

            }
        });
    }

    @Override
    public void likeArticle(String feedId) {
        // chainsLike never calls this listener, so both methods are never run.
        model.chainsLike(feedId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
            }

            @Override
            public void onFailure(Throwable t, int result) {
            }
        });
    }

    @Override
    public void unlikeArticle(String feedId) {
        // There is no listener, so the outcome never reaches this presenter.
        model.chainsLikeCancel(feedId);
    }
}
