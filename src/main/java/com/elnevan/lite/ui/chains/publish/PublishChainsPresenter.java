/*
 * Links the view to the model: it wraps each publish call with the loading dialog and turns the
 * model's callback into onPublishSuccess or onPublishFailed.
 */
package com.elnevan.lite.ui.chains.publish;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.impl.OnLoadListener;

public class PublishChainsPresenter implements PublishChainsContract.IPublishPresenter {

    private PublishChainsContract.IPublishView view;
    private PublishChainsModel model;

    public PublishChainsPresenter(PublishChainsContract.IPublishView view) {
        this.view = view;
        this.model = new PublishChainsModel();

        // The view gets its presenter reference here, so this constructor must run before any
        // publish click.
        view.setPresenter(this);
    }

    @Override
    public void publish(String userId, String content, String type, String title) {
        view.showLoading();
        model.publish(userId, content, type, title, new OnLoadListener() {
            @Override
            public void onSuccess(Bean t) {
                // The dialog is hidden before the result callback, because onPublishSuccess
                // finishes the activity.
                view.hideLoading();
                view.onPublishSuccess();
            }

            @Override
            public void onFailure(Throwable e, int code) {
                // The Throwable and code are ignored, so every kind of failure shows the same
                // message.
                view.hideLoading();
                view.onPublishFailed();
            }
        });
    }
}
