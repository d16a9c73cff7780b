/*
 * Connects the detail view to ChainsDetailModel. The constructor creates the model and registers
 * itself on the view. Each operation forwards to the model and turns the listener result into a
 * view callback. Loading and publishing toggle the loading dialog; like and unlike send requests
 * whose outcome is not passed on.
 */
package com.elnevan.lite.ui.chains.detail;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.ChainsBean;
import com.elnevan.lite.impl.OnLoadListener;

public class ChainsDetailPresenter implements ChainsDetailContract.IChainsDetailPresenter {
    private ChainsDetailContract.IChainsDetailView view;
    private ChainsDetailModel model;
    public ChainsDetailPresenter(ChainsDetailContract.IChainsDetailView v) {
        view = v;
        model = new ChainsDetailModel();
        v.setPresenter(this);
    }

    @Override
    public void loadChains(String firstID, final String fromID, boolean showLoading) {
        if ("0".equals(fromID) && showLoading) {
            view.showLoading();
        }
        model.requestChains(firstID, fromID, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.hideLoading();
                // fromID is final so the callback can route by it: "0" replaces the list or shows
                // a network error, and any other page appends or reports a load-more error.
                if ("0".equals(fromID)) {
                    view.showChainsList((ChainsBean) bean.getData());
                }else {
                    view.appendChainsList((ChainsBean) bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable t, int status) {
                view.hideLoading();
                if ("0".equals(fromID)) {
                    view.showNetworkError();
                }else {
                    view.showLoadMoreError();
                }
            }
        });
    }

    @Override
    public void publishChain(String id, String content, String title) {
        // Publishing always shows the dialog; success passes the returned entry straight to
        // onChainPublished.
        view.showLoading();
        model.requestAddChain(id, content, title, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {
                view.hideLoading();
                view.onChainPublished((ChainsBean.ChainsInfo) bean.getData());
            }

            @Override
            public void onFailure(Throwable t, int status) {
                view.hideLoading();
                view.showPublishError();
            }
        });
    }

    @Override
    public void unlikeChain(String id) {
        // Both listeners are empty, so the view keeps the like state it set locally, whatever the
        // request returns.
        model.requestUnlike(id, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {

            }

            @Override
            public void onFailure(Throwable t, int status) {

            }
        });
    }

    @Override
    public void likeChain(String id) {
        model.requestLike(id, new OnLoadListener() {
            @Override
            public void onSuccess(Bean bean) {

            }

            @Override
            public void onFailure(Throwable t, int status) {

            }
        });
    }
}
