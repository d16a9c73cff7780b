/*
 * Connects the personal center view to PersonalCenterModel. Each public method forwards a request
 * with an anonymous OnLoadListener. On success, that listener checks for code 1 and then calls one
 * view method. Results with any other code, and failures, leave the view untouched, except that
 * reportFeed also shows the server message as a toast.
 */
package com.elnevan.lite.ui.personal.center;

import android.text.TextUtils;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.bean.UserOtherBean;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.utils.ToastUtils;

public class PersonalCenterPresenter {

    /**
     * Package-private so that RongStatusListener, in the same package, can reach the view
     * directly.
     */
    PersonalCenterView view;
    private PersonalCenterModel model;

    public PersonalCenterPresenter(PersonalCenterView view) {
        this.view = view;
        // Each presenter creates and owns its own model.
        model = new PersonalCenterModel();
    }

    public void loadUserInfo(String targetUserId) {

        model.loadUserInfo(targetUserId, new OnLoadListener() {

            @Override
            public void onSuccess(Bean bean) {
                // Code 1 is the only success code this presenter accepts. The cast holds because
                // the model typed this request as Bean<UserInfo>.
                if (bean != null && bean.getCode() == 1) {
                    view.showUserInfo((UserInfo)bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorType) {

            }
        });

    }

    public void followUser(String targetUserId) {

        model.followUser(targetUserId, new OnLoadListener() {

            @Override
            public void onSuccess(Bean bean) {
                // Only code 1 reports the follow, and no data from the Bean is needed here.
                if (bean != null && bean.getCode() == 1) {
                    view.onFollowed();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorType) {

            }
        });

    }

    public void cancelFollowUser(String targetUserId) {

        model.cancelFollowUser(targetUserId, new OnLoadListener() {

            @Override
            public void onSuccess(Bean bean) {
                if (bean != null && bean.getCode() == 1) {
                    view.onCancelFollowed();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorType) {

            }
        });

    }

    public void reportFeed(String feedId, String type, String description) {

        model.reportFeed(feedId, type, description, new OnLoadListener() {

            @Override
            public void onSuccess(Bean bean) {

                // On code 1, the view is told first and then any non-empty message is toasted. On
                // another code only the message is shown: for example, code 0 with a message gives
                // a toast and no onReported call.
                if (bean != null && bean.getCode() == 1) {
                    view.onReported();
                    if (!TextUtils.isEmpty(bean.getMessage())) {
                        ToastUtils.showToast(bean.getMessage());
                    }
                } else if (bean != null && !TextUtils.isEmpty(bean.getMessage())) {
                    if (!TextUtils.isEmpty(bean.getMessage())) {
                        ToastUtils.showToast(bean.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorType) {

            }
        });

    }

    public void loadUserOtherInfo(String targetUserId) {

        model.loadUserOtherInfo(targetUserId, new OnLoadListener() {

            @Override
            public void onSuccess(Bean bean) {
                if (bean != null && bean.getCode() == 1) {
                    // The cast relies on the model typing this request as Bean<UserOtherBean>.
                    view.showUserOtherInfo((UserOtherBean)bean.getData());
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorType) {

            }
        });

    }

}
