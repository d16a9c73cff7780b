/*
 * Connects the topic detail view to TopicDetailModel. loadTopicDetail turns the model's listener
 * results into view calls for the first page or for appended pages. The other actions forward
 * their arguments to the model and leave the view untouched whatever the outcome. The constructor
 * creates its own model and registers itself with the view.
 */
package com.elnevan.lite.ui.topicdetail;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicDetailBean;
import com.elnevan.lite.impl.OnLoadListener;

/**
 * 话题详情 Presenter
 */

public class TopicDetailPresenter implements TopicDetailContract.ITopicDetailPresenter {


    private TopicDetailContract.ITopicDetailView view;
    private TopicDetailModel model;

    public TopicDetailPresenter(TopicDetailContract.ITopicDetailView view) {
        this.view = view;
        this.model = new TopicDetailModel();
        // setPresenter is called from the constructor after both fields are assigned, so the view
        // can call back into this presenter immediately.
        this.view.setPresenter(this);
    }

    // direction 为 "0" 表示首次加载，否则为加载更多
    @Override
    public void loadTopicDetail(String uid, final String direction, String isNew, String type, final boolean refresh) {
        // The spinner appears only for a first-page load with refresh set; a load-more, or a first
        // load with refresh false, shows none.
        if ("0".equals(direction) && refresh) {
            view.showLoading();
        }
        // direction is passed as the model's page argument, so the server receives it as the page
        // value.
        model.loadTopicDetail(uid, direction, isNew, type, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
                if ("0".equals(direction) && refresh) {
                    view.hideLoading();
                }
                // Success needs code 1 in the wrapper; any other code, or a null result, leads to
                // the same failure views as a network error.
                if (result != null && result.getCode() == 1) {
                    if ("0".equals(direction)) {
                        // getData() is cast to TopicDetailBean, matching the Bean<TopicDetailBean>
                        // returned by the model's call.
                        view.showTopicDetail((TopicDetailBean) result.getData());
                    } else {
                        view.appendTopicDetail((TopicDetailBean) result.getData());
                    }
                } else {
                    if ("0".equals(direction)) {
                        view.showLoadFailed();
                    } else {
                        view.showLoadMoreFailed();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
                // hideLoading runs here even when no spinner was shown, for example after a failed
                // load-more.
                view.hideLoading();
                if ("0".equals(direction)) {
                    view.showLoadFailed();
                } else {
                    view.showLoadMoreFailed();
                }
            }
        });
    }

    @Override
    public void collectTopic(String pid) {
        model.collectTopic(pid, new OnLoadListener() {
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
    public void cancelCollection(String pid) {
        model.cancelCollection(pid, new OnLoadListener() {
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
    public void playVideo(String fid) {
        model.playVideo(fid, new OnLoadListener() {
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
    public void praiseFeed(String fid, String target) {
        // target becomes the model's isOrigin, which the model replaces with the IMEI when it is
        // empty or "0".
        model.praiseFeed(fid, target, new OnLoadListener() {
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
    public void cancelFeedPraise(String id, String target, String praiseId) {
        // target and praiseId are passed on as the model's did and isOrigin.
        model.cancelFeedPraise(id, target, praiseId, new OnLoadListener() {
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
    public void likeComment(String id, String isorigin) {
        model.likeComment(id, isorigin, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }

    @Override
    public void likeCancelComment(String id, String isorigin) {
        model.likeCancelComment(id, isorigin, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }

    @Override
    public void uninterest(String fid) {
        model.uninterest(fid, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {
            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }

    @Override
    public void chainsLike(String fid) {
        model.chainsLike(fid, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {

            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }

    @Override
    public void cancelChainsLike(String fid) {
        model.cancelChainsLike(fid, new OnLoadListener() {
            @Override
            public void onSuccess(Bean result) {

            }

            @Override
            public void onFailure(Throwable t, int code) {

            }
        });
    }

}
