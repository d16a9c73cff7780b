package com.elnevan.lite.ui.invitefriend;

import com.elnevan.lite.bean.FriendsBean;

/**
 * 邀请好友列表界面接口类
 */
public interface InvitedFriendsContact {
    //V层对P层
    interface IInvitedFriendsPresenter {
        //加载好友列表
        void loadFriends(String page, boolean isRefresh);

        //关注
        void followUser(String userId);

        //取消关注
        void unfollowUser(String userId);
    }

    //P层对V层
    interface IInvitedFriendsView {
        //设置presenter
        void setPresenter(IInvitedFriendsPresenter presenter);

        //显示邀请好友列表
        void showFriends(FriendsBean friendsBean);

        //显示更多邀请好友列表
        void appendFriends(FriendsBean friendsBean);

        //显示loading框
        void showLoading();

        //隐藏loading框
        void hideLoading();

        //显示网络请求错误
        void showNetworkError();

        //上拉加载失败
        void loadMoreFailed();
    }
}
