package com.elnevan.lite.ui.publish;

import android.content.Context;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.utils.ActivityUtils;

/**
 * Presenter of the post editor: it fetches the topic suggested for a new post.
 */
public class PublishPresenter implements PublishContract.IPublishPresenter {
    private PublishContract.IPublishView view;
    private PublishModel model;

    public PublishPresenter(PublishContract.IPublishView view) {
        this.view = view;
        model = new PublishModel();
        view.setPresenter(this);
    }

    @Override
    public void loadTopic() {
        // The guide is optional, so a failure shows nothing; nor does an answer after the editor
        // closed (it drops its handler then).
        model.loadTopic(new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                if (bean.getCode() == 1 && !ActivityUtils.isActivityDestroyed((Context) view)) {
                    view.showTopicGuide((TopicBean.TopicInfo) bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable t, int code) {
            }
        });
    }
}
