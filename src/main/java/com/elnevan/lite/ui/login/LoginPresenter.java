/*
 * Sends the login screen's requests and reports each result back to the view. A request counts as
 * successful only when there is a body with code 1, and for logins also data. It holds at most one
 * CountDownTimer for the wait before a new SMS code may be requested; the view starts it through
 * startCountDown, and a successful login or phone binding stops it. Error texts come from
 * failMessage.
 */
package com.elnevan.lite.ui.login;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.SendSMSBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.network.APIService;
import com.elnevan.lite.network.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends the login requests of the login screen and runs the resend countdown of the SMS code.
 */
public class LoginPresenter implements LoginContract.ILoginPresenter {
    private static final int COUNT_DOWN_SECONDS = 60;
    private final LoginContract.ILoginView view;
    /**
     * The API service is fetched once, when the presenter is created, and reused for every
     * request.
     */
    private final APIService api = ServiceGenerator.getApiService();
    private CountDownTimer countDownTimer;

    public LoginPresenter(LoginContract.ILoginView view) {
        this.view = view;
        // The presenter registers itself with the view as soon as it is built, so the view has it
        // before any request is made.
        this.view.setPresenter(this);
    }

    @Override
    public void sendVerifyCode(String phone) {
        api.sendVerifyCode(phone).enqueue(new Callback<SendSMSBean>() {
            @Override
            public void onResponse(Call<SendSMSBean> call, Response<SendSMSBean> response) {
                SendSMSBean bean = response.body();
                if (bean != null && bean.getCode() == 1) {
                    view.onSendCodeSuccess();
                } else {
                    view.onSendCodeFailed(failMessage(bean));
                }
            }

            @Override
            public void onFailure(Call<SendSMSBean> call, Throwable t) {
                view.onSendCodeFailed(failMessage(null));
            }
        });
    }

    @Override
    public void startCountDown() {
        // Any running timer is cancelled first, so calling startCountDown twice never leaves two
        // timers ticking.
        stopCountDown();
        countDownTimer = new CountDownTimer(COUNT_DOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The value is rounded up so the display starts at 60: with 59 990 ms left, plain
                // integer division would give 59, while ceil gives 60.
                view.onCountDown((int) Math.ceil(millisUntilFinished / 1000.0));
            }

            @Override
            public void onFinish() {
                // The field is cleared so a later stopCountDown does not cancel a timer that has
                // already finished.
                countDownTimer = null;
                view.onCountDownFinish();
            }
        };
        countDownTimer.start();
    }

    @Override
    public void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void loginByCode(String phone, String code) {
        // "0" is the type that tells the view this was a login with phone and code.
        login(api.loginByCode(phone, code), "0");
    }

    @Override
    public void thirdPartyLogin(String nickname, String avatar, String openId, String unionId, String type) {
        // The platform name is passed on unchanged as the type reported on success.
        login(api.thirdPartyLogin(nickname, avatar, openId, unionId, type), type);
    }

    /**
     * Both login kinds share this method: the loading indicator is shown here and hidden again in
     * both callbacks before the result is reported.
     */
    private void login(Call<Bean<UserInfo>> call, final String type) {
        view.showLoading();
        call.enqueue(new Callback<Bean<UserInfo>>() {
            @Override
            public void onResponse(Call<Bean<UserInfo>> call, Response<Bean<UserInfo>> response) {
                view.hideLoading();
                Bean<UserInfo> bean = response.body();
                if (bean != null && bean.getCode() == 1 && bean.getData() != null) {
                    // After a successful login the resend countdown is stopped, so it no longer
                    // ticks on the view.
                    stopCountDown();
                    view.onLoginSuccess(bean.getData(), type);
                } else {
                    view.onLoginFailed(failMessage(bean));
                }
            }

            @Override
            public void onFailure(Call<Bean<UserInfo>> call, Throwable t) {
                view.hideLoading();
                view.onLoginFailed(failMessage(null));
            }
        });
    }

    @Override
    public void bindPhone(String phone, String code) {
        view.showLoading();
        api.bindPhone(phone, code).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                view.hideLoading();
                Bean bean = response.body();
                if (bean != null && bean.getCode() == 1) {
                    stopCountDown();
                    view.onBindPhoneSuccess();
                } else {
                    view.onBindPhoneFailed(failMessage(bean));
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                view.hideLoading();
                view.onBindPhoneFailed(failMessage(null));
            }
        });
    }

    /** The server's message, or the network error text when there is none. */
    private String failMessage(Bean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.getMessage())) {
            return bean.getMessage();
        }
        // This fallback needs the view's Context, so it only works while the view can still
        // provide one.
        return view.getViewContext().getString(R.string.network_error);
    }
}
