package com.elnevan.lite.ui.login;

import android.content.Context;

import com.elnevan.lite.bean.UserInfo;

/**
 * Contract between the login screen and its presenter: SMS code login, third-party login and
 * binding a phone.
 */
public interface LoginContract {

    interface ILoginPresenter {
        void sendVerifyCode(String phone);

        /** Counts the 60 seconds until a new code may be asked for. */
        void startCountDown();

        void stopCountDown();

        void loginByCode(String phone, String code);

        void bindPhone(String phone, String code);

        /** type is "wechat", "qq" or "weibo"; unionId is only sent by WeChat. */
        void thirdPartyLogin(String nickname, String avatar, String openId, String unionId, String type);
    }

    interface ILoginView {
        void setPresenter(ILoginPresenter presenter);

        Context getViewContext();

        void showLoading();

        void hideLoading();

        void onSendCodeSuccess();

        void onSendCodeFailed(String msg);

        void onCountDown(int count);

        void onCountDownFinish();

        /** type "0" is a login with phone and code, otherwise the third-party platform. */
        void onLoginSuccess(UserInfo userInfo, String type);

        void onLoginFailed(String msg);

        void onBindPhoneSuccess();

        void onBindPhoneFailed(String msg);
    }
}
