/*
 * Presenter for publishing and managing a user's published items. Each public method forwards its
 * arguments to a PublishModel it creates, passing an OnLoadListener that decides what the view
 * sees. The constructor hands itself to the view through setPresenter, so the view can call back
 * as soon as construction ends. Only publish and deletePublish report back to the view, and only
 * when the returned Bean has code 1; the other actions send the request and leave the view
 * unchanged whatever the result.
 */
package com.elnevan.lite.ui.personal.center.publish;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.PublishBean;
import com.elnevan.lite.impl.OnLoadListener;

public class PublishPresenter implements PublishContract.IPublishPresenter {
    private PublishContract.IPublishView view;
    private PublishModel model;

    /**
     * The view must be non-null. setPresenter runs last, after the model exists, so a view that
     * calls publish from inside setPresenter already finds a model.
     */
    public PublishPresenter(PublishContract.IPublishView view) {
        this.view = view;
        model = new PublishModel();
        this.view.setPresenter(this);
    }

    @Override
    public void publish(String userId, String title, String editContentFmt, String text) {
        // Loading is shown before the request starts and both callbacks hide it, so it stays up
        // only while the request is in flight.
        view.showLoading();
        model.publish(userId, title, editContentFmt, text, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.hideLoading();
                // Code 1 is the only accepted success code; a null Bean or any other code hides
                // the loading and calls nothing else. The cast requires the data to be a
                // PublishBean.
                if (bean != null && bean.getCode() == 1) {
                    view.onPublishSuccess((PublishBean) bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {
                view.hideLoading();
            }
        });
    }

    @Override
    public void updateState(String drawCaseId, String status) {
        model.updateState(drawCaseId, status, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                if (bean != null) {
                    bean.getCode();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {

            }
        });
    }

    @Override
    public void deletePublish(String drawCaseId) {
        // Deletion shows no loading indicator. onDeleteSuccess fires only for a non-null Bean with
        // code 1, and failures reach the view in no way.
        model.deletePublish(drawCaseId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                if (bean != null && bean.getCode() == 1) {
                    view.onDeleteSuccess();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {

            }
        });
    }

    @Override
    public void cancel(String draw_case_id) {
        // No listener is passed, so nothing comes back to the view from a cancel.
        model.cancel(draw_case_id);
    }

    @Override
    public void reportPublish(String draw_case_id, String content, String text) {
        model.reportPublish(draw_case_id, content, text, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                if (bean != null) {
                    bean.getCode();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int code) {

            }
        });
    }

    @Override
    public void likePublish(String draw_case_id, String userId) {
        // Like, collect and their undo calls all send and forget: both callbacks are empty, so the
        // view gets no result either way.
        model.likePublish(draw_case_id, userId, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {

            }

            @Override
            public void onFailure(Throwable throwable, int code) {

            }
        });
    }

    @Override
    public void collectPublish(String draw_case_id, String text) {
        model.collectPublish(draw_case_id, text, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {

            }

            @Override
            public void onFailure(Throwable throwable, int code) {

            }
        });
    }

    @Override
    public void unlikePublish(String draw_case_id) {
        model.unlikePublish(draw_case_id, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {

            }

            @Override
            public void onFailure(Throwable throwable, int code) {

            }
        });
    }

    @Override
    public void uncollectPublish(String draw_case_id) {
        model.uncollectPublish(draw_case_id, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {

            }

            @Override
            public void onFailure(Throwable throwable, int code) {

            }
        });
    }

    /**
     * Both callbacks do nothing, the same behaviour as the anonymous listeners in the like and
     * collect methods.
     */
    static class IgnoredResultListener implements OnLoadListener {
        @Override
        public void onSuccess(Bean bean) {

        }

        @Override
        public void onFailure(Throwable throwable, int code) {

        }
    }

    static class CodeReadingListener implements OnLoadListener {
        @Override
        public void onSuccess(Bean bean) {
            if (bean != null) {
                bean.getCode();
            }
        }

        @Override
        public void onFailure(Throwable throwable, int code) {

        }
    }
}
