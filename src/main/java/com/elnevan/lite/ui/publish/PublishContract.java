/*
 * Declares the calls between the post editor view and its presenter; the only presenter request,
 * loadTopic, answers through showTopicGuide.
 */
package com.elnevan.lite.ui.publish;

import com.elnevan.lite.bean.TopicBean;

/**
 * MVP contract between the post editor and its presenter.
 */
public interface PublishContract {

    interface IPublishView {
        void setPresenter(IPublishPresenter presenter);

        String getContent();

        void showLoading();

        void onPublishSuccess();

        void showMessage(String message);

        void showTopicGuide(TopicBean.TopicInfo topic);
    }

    interface IPublishPresenter {
        void loadTopic();
    }
}
