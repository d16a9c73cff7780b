/*
 * Callbacks the personal center screen implements. PersonalCenterPresenter and RongStatusListener
 * call them on code 1 results, passing the unwrapped data where there is any.
 */
package com.elnevan.lite.ui.personal.center;

import com.elnevan.lite.bean.RongStatusBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.bean.UserOtherBean;

public interface PersonalCenterView {

    void showUserInfo(UserInfo userInfo);

    void onFollowed();

    void onCancelFollowed();

    void onReported();

    void showUserOtherInfo(UserOtherBean userOtherInfo);

    void showRongStatus(RongStatusBean rongStatusBean);

}
