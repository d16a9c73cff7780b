/*
 * Declares the presenter and view contract that links the publish screen to its presenter.
 */
package com.elnevan.lite.ui.chains.publish;

public interface PublishChainsContract {

    interface IPublishPresenter {
        void publish(String userId, String content, String type, String title);
    }

    interface IPublishView {
        void setPresenter(IPublishPresenter presenter);

        void showLoading();

        void hideLoading();

        void onPublishSuccess();

        void onPublishFailed();
    }
}
