/*
 * Pairs the view callbacks the detail screen implements with the presenter operations it calls, so
 * the presenter drives the screen only through IChainsDetailView.
 */
package com.elnevan.lite.ui.chains.detail;

import com.elnevan.lite.bean.ChainsBean;

public interface ChainsDetailContract {
    interface IChainsDetailView{
        void setPresenter(IChainsDetailPresenter presenter);
        void showLoading();
        void hideLoading();
        void appendChainsList(ChainsBean chainsBean);
        void showChainsList(ChainsBean chainsBean);
        void showLoadMoreError();
        void showNetworkError();
        void showPublishError();
        void onChainPublished(ChainsBean.ChainsInfo newInfo);
    }

    interface IChainsDetailPresenter{
        /**
         * fromID is the page number as a string; "0" sends the result to showChainsList, and any
         * other value sends it to appendChainsList.
         */
        void loadChains(String firstID, String fromID, boolean showLoading);
        void publishChain(String firstID, String input, String title);
        void unlikeChain(String id);
        void likeChain(String id);
    }
}
