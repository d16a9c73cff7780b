/*
 * Settings screen that acts as the view half of an MVP pair. onCreate finds the widgets, wires
 * click and switch listeners, then builds a SettingPresenter, whose constructor calls back into
 * setPresenter so the presenter field is set before onResume first uses it. The cache size and the
 * login/logout label are refreshed on every resume. Menu clicks either open other screens or call
 * the presenter, which answers through setCacheSize, showVersionInfo and the loading callbacks.
 * The two switches store local settings (video autoplay, and a night mode that dims this window),
 * and logout clears stored user data, posts a logout event and closes the screen.
 */
package com.elnevan.lite.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.VersionBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.service.DownloadService;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.ACache;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.NetworkUtils;
import com.elnevan.lite.utils.PlayVideoHelper;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.SystemUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.PersonalItemView;

/**
 * 设置界面
 */

public class SettingActivity extends BaseCommonTitleActivity implements View.OnClickListener,SettingContract.ISettingView{
    /**
     * Assigned only through setPresenter, which the SettingPresenter constructor calls; it is null
     * until initPresenter runs in onCreate.
     */
    private SettingContract.ISettingPresenter presenter;

    private ImageView backButton;
    private PersonalItemView accountNumItem;//账号管理
    private PersonalItemView suggestItem;//意见反馈
    private PersonalItemView clearCacheItem;//清除缓存
    private PersonalItemView communicationItem;//交流群
    private PersonalItemView blacklistItem;//黑名单
    private PersonalItemView aboutItem;//关于
    private PersonalItemView checkVersionItem;//版本检测
    private PersonalItemView lItem;
    private TextView logoutButton;//退出登录按钮
    private boolean firstResume = true;//是否第一次执行onResume
    private Switch playVideoSwitch;//播放视频开关选项
    private Switch nightModeSwitch;
    /**
     * Kept in a field so the dialog's own confirm listener can dismiss it after logging out.
     */
    private DialogView logoutDialog;//退出dialog
    /**
     * Held so the update dialog's click listener can dismiss it; it is reassigned each time
     * showUpdateDialog runs.
     */
    DialogView updateDialog;//更新dialog

    /**
     * Order matters here: bindListeners uses the views found by initViews, and initPresenter must
     * run before onResume calls presenter.calculateCacheSize.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);
        initViews();//初始化View
        bindListeners();//绑定监听事件
        initPresenter();//初始化 MVP开发模式 的Presenter层
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume so the displayed size picks up changes made elsewhere; the
        // result comes back through setCacheSize.
        presenter.calculateCacheSize(this);//计算缓存

        // Repeats the check from initViews so that a login or logout made on another screen shows
        // on this button when the user returns.
        if(!Preferences.getUserId().equals("0") ){
            logoutButton.setText(StringUtils.getString(R.string.logout));
        }else{
            logoutButton.setText(StringUtils.getString(R.string.login));
        }

        if(firstResume){
            firstResume = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化 MVP开发模式 的Presenter层
     */
    private void initPresenter(){
        // The instance is not stored here; its constructor hands itself back through setPresenter,
        // which is how the presenter field gets set.
        new SettingPresenter(this);
    }

    /**
     * 绑定监听事件
     */
    private void bindListeners(){
        backButton.setOnClickListener(this);
        accountNumItem.setOnClickListener(this);
        suggestItem.setOnClickListener(this);
        clearCacheItem.setOnClickListener(this);
        communicationItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        checkVersionItem.setOnClickListener(this);
        blacklistItem.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        // Each toggle goes straight to the autoplay helper; initViews sets the switch from the
        // same helper's isAutoPlayEnabled.
        playVideoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    PlayVideoHelper.getInstance().setAutoPlay(b);
                }else {
                    PlayVideoHelper.getInstance().setAutoPlay(b);
                }
            }
        });

        // Night mode only dims this window and stores the flag under is_open_night_mode, the key
        // initViews reads to restore the switch state.
        nightModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){//夜间模式
                    // Window brightness runs from 0 to 1, so 0.05 sets this window to 5% of full
                    // brightness.
                    setScreenBrightness(0.05f);
                    Preferences.putBoolean("is_open_night_mode",true);
                }else {//日间模式
                    Preferences.putBoolean("is_open_night_mode",false);
                    // A negative value removes the override so the window follows the system
                    // brightness setting again.
                    setScreenBrightness(-1f);
                }
            }
        });
    }

    /**
     * Overrides brightness for this Activity's window only, not the system setting; the changed
     * attributes must be written back with setAttributes to take effect.
     */
    private void setScreenBrightness(float bright) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = bright;
        getWindow().setAttributes(lp);
    }

    /**
     * 初始化View
     */
    private void initViews(){
        backButton = (ImageView) findViewById(R.id.iv_back);
        accountNumItem = (PersonalItemView) findViewById(R.id.layout_account_num);
        suggestItem = (PersonalItemView) findViewById(R.id.layout_suggest);
        clearCacheItem = (PersonalItemView) findViewById(R.id.layout_clear_cache);
        communicationItem = (PersonalItemView) findViewById(R.id.layout_communication);
        lItem = (PersonalItemView) findViewById(R.id.layout_l);
        blacklistItem = (PersonalItemView) findViewById(R.id.layout_blacklist);
        aboutItem = (PersonalItemView) findViewById(R.id.layout_about);
        checkVersionItem = (PersonalItemView) findViewById(R.id.layout_check_version);
        logoutButton = (TextView) findViewById(R.id.tv_logout_button);
        playVideoSwitch = (Switch) findViewById(R.id.play_video_switch);
        // Both switches get their checked state here, before bindListeners attaches the change
        // listeners, so restoring the saved state does not fire those listeners.
        playVideoSwitch.setChecked(PlayVideoHelper.getInstance().isAutoPlayEnabled());
        nightModeSwitch = (Switch) findViewById(R.id.night_pattern_switch);
        nightModeSwitch.setChecked(Preferences.getBoolean("is_open_night_mode",false));

        // The right-side texts are fixed: the group string resource and the installed version
        // name.
        communicationItem.setRightContent(StringUtils.getString(R.string.default_qq_group));
        checkVersionItem.setRightContent(SystemUtils.getVersionName(KuPiApplication.getContext()));
        // A stored user id of "0" means nobody is logged in, so the button offers login instead of
        // logout.
        if(!Preferences.getUserId().equals("0") ){
            logoutButton.setText(StringUtils.getString(R.string.logout));
        }else{
            logoutButton.setText(StringUtils.getString(R.string.login));
        }

        // The extra contact row is shown only for this one distribution channel; for all other
        // channels it keeps the visibility set in the layout.
        if("huawei".equals(GlobalParams.channel)){
            lItem.setVisibility(View.VISIBLE);
            lItem.setRightContent("电话：12300000000");
        }
    }

    /**
     * 监听事件操作方法
     * @param v 被点击的View
     */
    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; items that need an account send the user to login
        // when no user info is stored.
        switch(v.getId()){
            case R.id.iv_back://返回按钮
                finish();
                break;
            case R.id.layout_account_num://账号管理
                // No stored user info is treated as logged out, so the login screen opens instead
                // of account management.
                if(Preferences.getUserInfo()==null){
                    PageJumpIn.jumpToLogin(this);//跳转登录
                }else{
                    PageJumpIn.toAccountManage(this);//跳转账号管理
                }
                break;
            case R.id.layout_suggest://意见反馈（调用第三方意见反馈接口）
                // Sets the back icon of the library-provided feedback screen, then opens that
                // screen.
                FeedbackAPI.setBackIcon(R.mipmap.back_icon);
                FeedbackAPI.openFeedbackActivity();
                break;
            case R.id.layout_clear_cache://清除缓存
                // The toast is shown first; presenter.clearCache then deletes the file cache and
                // resets the displayed size to "0M", and the ACache store is emptied as well.
                ToastUtils.showToast(StringUtils.getString(R.string.clear_finish));
                presenter.clearCache(this);//清除缓存
                ACache.get(this).clear();
                break;
            case R.id.layout_about://关于
                PageJumpIn.toAbout(this);//关于界面
                break;
            case R.id.layout_blacklist://黑名单
                if(Preferences.getUserInfo()==null){
                    PageJumpIn.jumpToLogin(this);//跳转登录
                }else{
                    PageJumpIn.toBlacklist(this);//跳转黑名单界面
                }

                break;
            case R.id.layout_check_version://版本检测
                presenter.checkVersion();//检测版本
                break;
            case R.id.tv_logout_button://退出登录按钮
                // When logged in, a confirm dialog appears only if a network is available;
                // otherwise a failure toast is shown and nothing is cleared. When logged out, the
                // same button leads to login.
                if(!Preferences.getUserId().equals("0")){//已经登录就退出
                    if(NetworkUtils.isNetworkAvailable(this)){//网络监测有网络
                        // logoutDialog is assigned before any click can reach the listener, so the
                        // listener can dismiss it.
                        logoutDialog = DialogManager.showLogoutDialog(this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                logout();//退出登录
                                logoutDialog.dismiss();
                            }
                        });
                    }else{
                        ToastUtils.showToast(StringUtils.getString(R.string.logout_fail));
                    }
                }else{//直接去登录
                    PageJumpIn.jumpToLogin(this);
                }
        }
    }

    /**
     * 退出登录方法
     */
    private void logout(){
        // Removes these two stored values and the login info locally; no server request is made in
        // this method.
        Preferences.remove("online_duration");
        Preferences.remove("today_finish_task");
        Preferences.clearUserInfo();//删除用户登录信息
        logoutButton.setText(StringUtils.getString(R.string.login));//退出后更改按钮显示内容
        //发布退出事件让需要知道退出登录的界面知道
        BaseEvent event = EventFactory.createEvent();
        // Other screens subscribed to the event bus match on this type string to react to logout,
        // and this screen then closes.
        event.type = "TYPE_LOGOUT_SUCCESS";
        EventBusUtils.post(event);
        finish();
    }

    /**
     * 绑定Presenter
     * @param presenter 对应的Presenter
     */
    @Override
    public void setPresenter(SettingContract.ISettingPresenter presenter) {
        // Called from the SettingPresenter constructor while onCreate runs.
        this.presenter = presenter;
    }

    /**
     * 设置缓存大小
     * @param cacheSize
     */
    @Override
    public void setCacheSize(String cacheSize) {
        // Receives the formatted size from calculateCacheSize (null when computing it failed), or
        // "0M" right after a clear.
        clearCacheItem.setRightContent(cacheSize);
    }

    /**
     * 显示版本信息
     * @param versionBean
     */
    @Override
    public void showVersionInfo(VersionBean versionBean) {
        // Offers the update only if the server sent an APK URL and a version code strictly greater
        // than the installed one. For example, server 12 against installed "11" shows the dialog,
        // while 11 against "11" shows the up-to-date toast. The installed code is a string and is
        // parsed only after the emptiness check.
        if (versionBean != null && !TextUtils.isEmpty(versionBean.getApkUrl()) &&
                !TextUtils.isEmpty(SystemUtils.getVersionCode(SettingActivity.this)) &&
                versionBean.getVersionCode() > Integer.parseInt(SystemUtils.getVersionCode(SettingActivity.this))) {

            showUpdateDialog(versionBean);
        } else {
            // 已是最新版本
            ToastUtils.showToast("你已经是最新版本了");
        }
    }

    /**
     * 提示更新
     * @param versionBean 更新版本的信息
     */
    void showUpdateDialog(final VersionBean versionBean){
        // The version result arrives asynchronously, so nothing is shown if the Activity is
        // already finishing.
        if(isFinishing() || versionBean == null) return;

        updateDialog = DialogManager.showVersionDialog(this, versionBean.getVersionDesc(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any button dismisses the dialog; only tv_ok starts DownloadService, passing the
                // APK URL as the downloadUrl extra.
                updateDialog.dismiss();
                if (v.getId() == R.id.tv_ok) {
                    ToastUtils.showToast("正在下载");//提示更新
                    Intent intent = new Intent(getApplicationContext(), DownloadService.class);
                    intent.putExtra("downloadUrl",versionBean.getApkUrl());
                    startService(intent);
                }
            }
        });
    }

    /**
     * 显示正在加载
     */
    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    /**
     * 隐藏正在加载
     */
    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }
}
