/*
 * Runs a sheet that slides up from the bottom for phone login by SMS code, for binding a phone
 * number, or for social login through the Umeng SDK. The phone field auto-spaces digits as 3-4-4.
 * Tapping send starts a presenter countdown and requests a code. On success the input row
 * collapses and a code grid appears, and a fourth digit submits either loginByCode or bindPhone.
 * Presenter callbacks update the UI through the ILoginView methods. Every exit goes through
 * slideOutAndFinish, which animates over rootHeight (measured once after the first layout) and can
 * open a follow-up page after a login.
 */
package com.elnevan.lite.ui.login;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseTitleFullScreenActivity;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.KeybordUtils;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.SimpleTextWatcher;
import com.elnevan.lite.widget.gridpwd.GridPasswordView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/**
 * 登录/注册页面
 */
public class LoginSignUpActivity extends BaseTitleFullScreenActivity implements View.OnClickListener, LoginContract.ILoginView {
    private LoginContract.ILoginPresenter presenter;
    /**
     * Intent extra key read in readIntentExtras. A non-empty jump type makes the slide-out open
     * PageJumpIn.jumpByType, but only when Preferences.isLogin() is true at that moment.
     */
    public static String KEY_JUMP_TYPE = "JUMPTYPE";
    public static String KEY_PARAM = "PARAM";
    /**
     * Set true on every onCountDown tick and false in onCountDownFinish.
     */
    boolean counting;
    /**
     * The value "bindphone" switches the page to bind mode. The title becomes a bind label, the
     * social row stays hidden, the agreement row is skipped and the fourth code digit calls
     * bindPhone instead of loginByCode.
     */
    private String bindType;
    private TextView titleText;
    private TextView phoneText;
    private ImageView closeIcon;
    private TextView errorText;
    private EditText phoneEdit;
    private ImageView deleteIcon;
    private ImageView editIcon;
    private TextView agreementText;
    private LinearLayout editLayout;
    private TextView privacyText;
    private LinearLayout shareLayout;
    private ImageView wechatIcon;
    private ImageView qqIcon;
    private ImageView sinaIcon;
    private RelativeLayout inputLayout;
    private RelativeLayout rootLayout;
    private View dividerLine;
    private GridPasswordView verifyPwdView;
    private LinearLayout userAgreementLayout;
    private TextView sendCodeButton;

    private String jumpType;
    private String jumpParam;

    /**
     * Slide distance for both entry and exit. It stays 0 until the first global layout, so closing
     * before then animates over zero distance and finishes at once.
     */
    private int rootHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_signup);
        overridePendingTransition(0, 0); //禁止从右到左的转场动画
        // Must come before initViews, because initViews reads bindType to pick the title and the
        // social row visibility.
        readIntentExtras();
        initViews();
        // Runs after initViews, so the text watcher is not yet attached when setFormattedPhone
        // fills in the saved number.
        bindListeners();
        // The instance is not stored here; the presenter field is assigned only through
        // setPresenter.
        new LoginPresenter(this);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { // 监听rootlayout 的高度，当高度之后再进入，解决view还未显示的问题。
            @Override
            public void onGlobalLayout() {
                rootHeight = rootLayout.getHeight();
                slideInPage(rootHeight);
                // Global layout fires on every layout pass, for example when the keyboard opens.
                // Removing the listener here keeps the slide-in to a single run.
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            // Any of these extras may be absent, which leaves the field null. A null bindType
            // means normal login mode.
            bindType = getIntent().getStringExtra("TYPE_BIND_PHONE");
            jumpType = getIntent().getStringExtra(KEY_JUMP_TYPE);
            jumpParam = getIntent().getStringExtra(KEY_PARAM);
        }
    }

    private void bindListeners() {
        closeIcon.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        editIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        sinaIcon.setOnClickListener(this);
        agreementText.setOnClickListener(this);
        privacyText.setOnClickListener(this);
        // On every edit this hides the error and ties the delete icon and the send button to
        // whether the field is empty. It then inserts spaces so the field reads like "138 0013
        // 8000", 13 characters in all.
        phoneEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                errorText.setVisibility(View.INVISIBLE);
                if (s.length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                    sendCodeButton.setBackgroundResource(R.color.color_FFD400);
                    sendCodeButton.setEnabled(true);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                    sendCodeButton.setBackgroundResource(R.color.color_E0E0E0);
                    sendCodeButton.setEnabled(false);
                }
                // Multi-character pastes and the watcher's own setText calls skip this block. A
                // setText replaces the whole text, so count then equals the new length rather than
                // 1.
                if (count == 1) { //添加文字时才执行情况判断
                    int length = s.toString().length();
                    char endChar = s.charAt(length - 1);
                    // A fourth or ninth character typed where a space belongs is moved after an
                    // inserted space. For example, typing "4" after "138" with the space deleted
                    // gives "1384", which is rewritten to "138 4".
                    if ((length == 4 || length == 9) && !String.valueOf(endChar).equals(" ")) { //添加文字时（而不是删除时）只有当前面只有三位或七位（非空格），对新文字进行填充。
                        phoneEdit.setText(s.subSequence(0, length - 1) + " " + String.valueOf(endChar));
                        phoneEdit.setSelection(phoneEdit.getText().toString().length());
                    }
                    // Appends the separator right after the third or eighth character. For
                    // example, "138" becomes "138 " and "138 0013" becomes "138 0013 ". The cursor
                    // is then moved to the end so the next digit lands after the space.
                    if (length == 3 || length == 8) {
                        phoneEdit.setText(s + " ");
                        phoneEdit.setSelection(phoneEdit.getText().toString().length());
                    }
                }
            }
        });
        // The first digit clears any earlier error, and reaching exactly four digits submits the
        // code. Deleting one digit and retyping it submits again.
        verifyPwdView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {
                if (psw.length() == 1) {
                    errorText.setVisibility(View.INVISIBLE);
                }
                if (psw.length() == 4) {
                    if (NetworkUtils.isNetworkAvailable(LoginSignUpActivity.this)) {
                        if ("bindphone".equals(bindType)) {
                            // getPhoneNumber strips the display spaces, so the presenter receives
                            // bare digits.
                            presenter.bindPhone(getPhoneNumber(), psw.trim());
                        } else {
                            presenter.loginByCode(getPhoneNumber(), psw.trim());
                        }
                    } else {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
                    }
                }

            }

            @Override
            public void onInputFinish(String psw) {

            }
        });
    }

    private void initViews() {
        closeIcon = findViewById(R.id.iv_close);
        sendCodeButton = findViewById(R.id.tv_send_verify_code);
        phoneEdit = findViewById(R.id.et_phone_number);
        phoneText = findViewById(R.id.tv_phone);
        errorText = findViewById(R.id.tv_error);
        deleteIcon = findViewById(R.id.iv_delete);
        verifyPwdView = findViewById(R.id.id_verify_pwd);
        editLayout = findViewById(R.id.ll_edit);
        editIcon = findViewById(R.id.iv_edit_btn);
        shareLayout = findViewById(R.id.ll_share);
        dividerLine = findViewById(R.id.line);
        agreementText = findViewById(R.id.tv_agreement);
        privacyText = findViewById(R.id.tv_privacy);
        userAgreementLayout = findViewById(R.id.ll_user_agreement_policy);
        wechatIcon = findViewById(R.id.iv_wechat);
        qqIcon = findViewById(R.id.iv_qq);
        sinaIcon = findViewById(R.id.iv_sina);
        inputLayout = findViewById(R.id.rl_input);
        titleText = findViewById(R.id.tv_login_title);
        rootLayout = findViewById(R.id.rl_root_layout);

        // bindType has already been read by readIntentExtras at this point.
        if ("bindphone".equals(bindType)) {
            titleText.setText("绑定");
            shareLayout.setVisibility(View.GONE);
        } else {
            titleText.setText("登录");
            shareLayout.setVisibility(View.VISIBLE);
        }

        // The number stored by onLoginSuccess after a code login is prefilled here. An empty
        // preference leaves the field blank.
        setFormattedPhone(Preferences.getString("phone_number", ""));
    }

    /**
     * Inserts a space after the characters at index 2 and 6, so "13800138000" becomes "138 0013
     * 8000". It sets the delete icon and button state directly because the watcher that normally
     * does this is not attached yet during initViews.
     */
    private void setFormattedPhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        int len = phone.length();
        // Two extra slots hold the two separators added by the loop.
        char[] phones = new char[len + 2];// 13 part lenght 11, need add two space ,so is 13
        int cursor = 0;
        for (int i = 0; i < len; i++) {
            // The separator is written right after the character at this index, so cursor advances
            // twice on these iterations.
            if (i == 2 || i == 6) {
                phones[cursor] = phone.charAt(i);
                cursor++;
                phones[cursor] = ' ';
            } else {
                phones[cursor] = phone.charAt(i);
            }
            cursor++;
        }
        phoneEdit.setText(String.valueOf(phones));
        phoneEdit.setSelection(phoneEdit.getText().toString().length());
        deleteIcon.setVisibility(View.VISIBLE);
        sendCodeButton.setEnabled(true);
        sendCodeButton.setBackgroundResource(R.color.color_FFD400);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                phoneEdit.setText("");
                break;
            case R.id.iv_close:
                // The keyboard is closed before the slide so it does not stay over the departing
                // sheet.
                KeybordUtils.closeKeyboard(verifyPwdView.getEditText(), this);
                slideOutAndFinish(rootHeight);
                break;
            case R.id.tv_send_verify_code:
                errorText.setVisibility(View.GONE);
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    showError("网络错误，请检查网络！");
                } else {
                    // 13 is the formatted length of an 11-digit number with its two spaces. Any
                    // shorter text is rejected before any network call.
                    if (phoneEdit.getText().toString().trim().length() < 13) {
                        showError("手机格式有误!");
                    } else {
                        // The formatted number is copied into the collapsed edit row, which
                        // replaces the input field after onSendCodeSuccess.
                        phoneText.setText(phoneEdit.getText().toString().trim());
                        sendCodeButton.setEnabled(false);
                        // The button shows 60 and is disabled at once, before the presenter's
                        // first countdown tick arrives.
                        sendCodeButton.setText(StringUtils.getString(R.string.send_again_verify_code, new Object[]{"60"}));
                        sendCodeButton.setBackgroundResource(R.color.color_E0E0E0);
                        // The countdown starts before the request is sent; onSendCodeFailed stops
                        // it again.
                        presenter.startCountDown();
                        presenter.sendVerifyCode(getPhoneNumber());
                    }
                }
                break;
            // Reverses the collapse done in onSendCodeSuccess. It clears the code, stops the
            // countdown, resets the send button and restores the phone field, then animates the
            // input row back from 53dp up, 0.65/0.7 scale and 0.4 alpha to its normal state.
            case R.id.iv_edit_btn:
                verifyPwdView.clearPassword();
                if (presenter != null) {
                    presenter.stopCountDown();
                }
                sendCodeButton.setEnabled(true);
                sendCodeButton.setBackgroundResource(R.color.color_FFD400);
                sendCodeButton.setText(StringUtils.getString(R.string.send_verify_code));
                verifyPwdView.setVisibility(View.GONE);
                userAgreementLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.GONE);
                phoneEdit.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.VISIBLE);
                // The social row is brought back and faded in only outside bind mode.
                if (!"bindphone".equals(bindType)) {
                    shareLayout.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(shareLayout, "alpha", 0, 1);
                    animator.setDuration(200);
                    animator.start();
                }

                // A pivot at the left edge makes the row shrink and grow toward its left side
                // instead of its center.
                inputLayout.setPivotX(0f);
                ObjectAnimator translation1 = ObjectAnimator.ofFloat(inputLayout, "translationY", -ScreenUtils.dp2px(this, 53f), 0f);
                ObjectAnimator alpha1 = ObjectAnimator.ofFloat(inputLayout, "alpha", 0.4f, 1f);
                ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(inputLayout, "scaleX", 0.65f, 1.0f);
                ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(inputLayout, "scaleY", 0.7f, 1.0f);
                AnimatorSet set1 = new AnimatorSet();
                set1.play(translation1).with(alpha1).with(scaleX1).with(scaleY1);
                set1.setDuration(200);
                set1.start();
                // Adding the listener after start still catches the end, because the set runs on
                // later frames after this method returns. The delete icon stays hidden until the
                // row is back in place.
                set1.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        deleteIcon.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.tv_agreement:
                PageJumpIn.jumpToWebView(this, StringUtils.getString(R.string.user_agreement), StringUtils.getString(R.string.agreement));
                break;
            case R.id.tv_privacy:
                PageJumpIn.jumpToWebView(this, StringUtils.getString(R.string.user_privacy), StringUtils.getString(R.string.privacy));
                break;
            // Each social icon requests authorization while fetching user info, then delivers the
            // profile to authListener. The three branches differ only in the platform passed.
            case R.id.iv_wechat:
                UMShareConfig config = new UMShareConfig();
                config.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(this).setShareConfig(config);
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;
            case R.id.iv_qq:
                UMShareConfig config1 = new UMShareConfig();
                config1.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(this).setShareConfig(config1);
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.QQ, authListener);
                break;
            case R.id.iv_sina:
                UMShareConfig config2 = new UMShareConfig();
                config2.isNeedAuthOnGetUserInfo(true);
                UMShareAPI.get(this).setShareConfig(config2);
                UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The Umeng instance is released here so its hold on this activity ends with it.
        super.onDestroy();
        KeybordUtils.closeKeyboard(verifyPwdView.getEditText(), this);
        UMShareAPI.get(this).release();
    }

    /**
     * The shake animation is loaded on each call and restarts even if the error is already
     * showing.
     */
    private void showError(String msg) {
        errorText.setVisibility(View.VISIBLE);
        errorText.setText(msg);
        Animation shakeAnim = AnimationUtils.loadAnimation(this, R.anim.shake);
        errorText.startAnimation(shakeAnim);
    }

    /**
     * 获取手机号码
     */
    private String getPhoneNumber() {
        // Drops every space, so "138 0013 8000" yields "13800138000". The same digits are used for
        // sending, login, binding and saving.
        StringBuilder phoneNumBuilder = new StringBuilder();
        String phoneStr = phoneEdit.getText().toString().trim();
        for (int i = 0; i < phoneStr.length(); i++) {
            char s = phoneStr.charAt(i);
            if (!" ".equals(String.valueOf(s))) {
                phoneNumBuilder.append(s);
            }
        }
        return phoneNumBuilder.toString().trim();
    }

    @Override
    public void onLoginSuccess(UserInfo userInfo, String type) {
        // A null userInfo is ignored entirely, so the page stays open and shows no error.
        if (userInfo != null) {
            // Only type "0" stores the phone for the prefill in initViews.
            if ("0".equals(type)) {
                Preferences.putString("phone_number", getPhoneNumber());
            }
            // User info is saved before slideOutAndFinish, whose end callback checks
            // Preferences.isLogin() to decide on the jump.
            Preferences.saveUserInfo(userInfo);
            BaseEvent event = EventFactory.createEvent();
            event.type = "TYPE_LOGIN_SUCCESS";
            EventBusUtils.post(event);
            Preferences.putBoolean("um_token_success", false);
            KeybordUtils.closeKeyboard(verifyPwdView.getEditText(), this);
            slideOutAndFinish(rootHeight);
        }
    }

    @Override
    public void onLoginFailed(String msg) {
        showError(msg);
    }

    @Override
    public void onCountDown(int count) {
        counting = true;
        // The remaining seconds are formatted into the same resend string that onClick first shows
        // with 60.
        sendCodeButton.setText(StringUtils.getString(R.string.send_again_verify_code, new Object[]{String.valueOf(count)}));
    }

    @Override
    public void onCountDownFinish() {
        counting = false;
        // The send button is re-enabled only when the field still has text; otherwise the disabled
        // state set by the watcher stays.
        if (!TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(getResources().getColor(R.color.color_242424));
            sendCodeButton.setBackgroundResource(R.color.color_FFD400);
            sendCodeButton.setText(StringUtils.getString(R.string.send_verify_code));
        }
    }

    @Override
    public void setPresenter(LoginContract.ILoginPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Collapses the phone row into the compact edit row and shows the code grid. It mirrors the
     * iv_edit_btn branch of onClick, with the same 200ms timing and values.
     */
    @Override
    public void onSendCodeSuccess() {
        verifyPwdView.setVisibility(View.VISIBLE);
        if ("bindphone".equals(bindType)) {
            userAgreementLayout.setVisibility(View.GONE);
        } else {
            userAgreementLayout.setVisibility(View.VISIBLE);
        }
        deleteIcon.setVisibility(View.GONE);
        dividerLine.setVisibility(View.GONE);
        // Outside bind mode the social row fades out and is set GONE only after the fade, so it
        // keeps its space during the animation.
        if (!"bindphone".equals(bindType)) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(shareLayout, "alpha", 1, 0);
            animator.setDuration(200);
            animator.start();
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    shareLayout.setVisibility(View.GONE);
                }
            });
        }

        inputLayout.setPivotX(0f);
        // The 53dp offset is converted to pixels, so the shift matches the reverse move in onClick
        // on any screen density.
        ObjectAnimator translation = ObjectAnimator.ofFloat(inputLayout, "translationY", 0f, -ScreenUtils.dp2px(this, 53f));
        ObjectAnimator alpha = ObjectAnimator.ofFloat(inputLayout, "alpha", 1f, 0.4f);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(inputLayout, "scaleX", 1.0f, 0.65f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(inputLayout, "scaleY", 1.0f, 0.7f);
        AnimatorSet set = new AnimatorSet();
        set.play(translation).with(alpha).with(scaleX).with(scaleY);
        set.setDuration(200);
        set.start();
        // The phone field is swapped for the edit row only after the animation, so the swap does
        // not show while the row shrinks.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                phoneEdit.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    /**
     * Restores the phone-input state at once without animation, and also stops the countdown so
     * the user can request a new code.
     */
    @Override
    public void onSendCodeFailed(String msg) {
        showError(msg);
        if (presenter != null) {
            presenter.stopCountDown();
        }
        sendCodeButton.setEnabled(true);
        sendCodeButton.setBackgroundResource(R.color.color_FFD400);
        sendCodeButton.setText(StringUtils.getString(R.string.send_verify_code));
        editLayout.setVisibility(View.GONE);
        verifyPwdView.setVisibility(View.GONE);
        userAgreementLayout.setVisibility(View.GONE);
        phoneEdit.setVisibility(View.VISIBLE);
        deleteIcon.setVisibility(View.VISIBLE);
        dividerLine.setVisibility(View.VISIBLE);
        if ("bindphone".equals(bindType)) {
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBindPhoneSuccess() {
        ToastUtils.showToast("绑定成功");
        BaseEvent event = EventFactory.createEvent();
        // Other screens listening on EventBus receive this change type after a successful bind.
        event.type = "TYPE_BEAN_NUM_CHANGE";
        EventBusUtils.post(event);

        UserInfo userInfo = Preferences.getUserInfo();
        userInfo.setMobile(getPhoneNumber());
        Preferences.saveUserInfo(userInfo);
        slideOutAndFinish(rootHeight);
    }

    @Override
    public void onBindPhoneFailed(String msg) {
        showError(msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to Umeng so a pending authorization can finish and reach authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /***
     * 平滑滑动动画开启
     * @param height
     */
    private void slideInPage(int height) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationY", height, 0f);
        animator.setDuration(270);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!ActivityUtils.isActivityDestroyed(LoginSignUpActivity.this)) {
                    getWindow().getDecorView().setBackgroundColor(Color.WHITE);
                }
            }
        });
        animator.start();
    }

    /**
     * 平滑滑动关闭动画开启
     **/
    private void slideOutAndFinish(int height) {
        if (!ActivityUtils.isActivityDestroyed(LoginSignUpActivity.this)) {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(rootLayout, "translationY", 0f, height);
        animator.setDuration(270);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The follow-up page opens before finish, and only when a jump type was passed and
                // a user is logged in.
                if (!TextUtils.isEmpty(jumpType) && Preferences.isLogin()) {
                    PageJumpIn.jumpByType(LoginSignUpActivity.this, jumpType, jumpParam);
                }
                LoginSignUpActivity.this.finish();
            }
        });
        animator.start();
    }

    /**
     * Every finish, including the one after the slide-out, suppresses the system exit transition
     * so only the sheet animation is seen.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0); //禁止从右到左的转场动画
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never finishes directly; it runs the same slide-out as the close icon. Other keys
        // keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            slideOutAndFinish(rootHeight);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    /**
     * Maps each platform's profile keys onto one thirdPartyLogin call. Only WeChat passes a union
     * id, while Sina uses "id" as its open id. Any other platform is ignored.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            String userName, iconurl, openId, unionId;
            if (platform == SHARE_MEDIA.SINA) {
                openId = data.get("id");
                userName = data.get("screen_name");
                iconurl = data.get("profile_image_url");
                presenter.thirdPartyLogin(userName, iconurl, openId, null, "weibo");
            } else if (platform == SHARE_MEDIA.WEIXIN) {
                openId = data.get("openid");
                unionId = data.get("unionid");
                userName = data.get("screen_name");
                iconurl = data.get("profile_image_url");
                presenter.thirdPartyLogin(userName, iconurl, openId, unionId, "wechat");
            } else if (platform == SHARE_MEDIA.QQ) {
                openId = data.get("openid");
                userName = data.get("screen_name");
                iconurl = data.get("profile_image_url");
                presenter.thirdPartyLogin(userName, iconurl, openId, null, "qq");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            // The failure reason shown is the SDK exception's message.
            ToastUtils.showToast("失败：" + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            ToastUtils.showToast("取消登录");
        }
    };

}
