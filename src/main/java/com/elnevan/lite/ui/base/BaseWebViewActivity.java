/*
 * Hosts a WebViewWithProgressBar in the webView field, which subclasses assign, and connects it to
 * native sharing, WeChat binding, invitation codes, invitation-image saving and reward video ads.
 * On load it may start HomeNewActivity and posts a bean-count request. Login events, and
 * bean-count changes on token pages, call webView.prizeFn(). A share goes showShareDialog →
 * shareToPlatform → ShareHelper, then reportShare when a source is given. The invitation image
 * passes through the storage permission request, a network fetch of base64 data and a worker
 * thread that saves it, and the result reaches handler, which onDestroy clears.
 */
package com.elnevan.lite.ui.base;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.config.TTAdManagerHolder;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.utils.ActivityUtils;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.ImageUtils;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.DialogView;
import com.elnevan.lite.widget.SimpleTTRewardAdInteractionListener;
import com.elnevan.lite.widget.WebViewWithProgressBar;
import com.elnevan.lite.widget.gridpwd.GridPasswordView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Map;

import kr.co.namee.permissiongen.PermissionGen;
import kr.co.namee.permissiongen.PermissionSuccess;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * webview Activity 基类
 */

public abstract class BaseWebViewActivity extends BaseTitleActivity {

    /**
     * Assigned by subclasses (CommonWebviewActivity sets it in initViews), so every use here
     * null-checks it in case an event, key press or ad callback arrives before it is set.
     */
    public WebViewWithProgressBar webView;

    /**
     * Holds the dialog opened by the latest showShareDialog call; that dialog's click listener
     * dismisses it through this field.
     */
    private DialogView dialog;

    /**
     * Screen name from the latest WeChat authorization; bindWeChat's success path saves this field
     * into UserInfo, not its own parameter.
     */
    private String wxName; //微信昵称

    /**
     * Created lazily in loadRewardAd and reused by later requests.
     */
    private TTAdNative adNative;
    /**
     * Holds a loaded ad only between loading and showing; it is set back to null right after
     * showRewardVideoAd.
     */
    private TTRewardVideoAd rewardVideoAd;

    @Override
    public boolean isTitleVisible() {
        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_common_title;
    }

    @Override
    public boolean isSwipeBackEnabled() {
        return false;
    }

    /**
     * When this page is the only activity and HomeNewActivity is absent, HomeNewActivity is
     * started so the task has a home screen beneath this page.
     */
    @Override
    public void onLoadData() {
        super.onLoadData();
        //检测主Activity
        if (ActivityUtils.getActivityCount(this) == 1
                && !ActivityUtils.isActivityExist(this, HomeNewActivity.class)) {
            startActivity(new Intent(this, HomeNewActivity.class));
        }

        // Broadcasts a bean-count request over the event bus; this class only posts it and does
        // not answer it.
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_BEAN_NUM_CHANGE_REQUEST";
        EventBusUtils.post(event);
    }

    /**
     * Login success always refreshes the page through prizeFn. A bean-count change refreshes it
     * only when the loaded URL contains "?token=": a URL ending "?token=abc" is refreshed, and one
     * without that query is left alone.
     */
    @Override
    public void handleEvent(BaseEvent event) {
        super.handleEvent(event);
        if (event != null && "TYPE_LOGIN_SUCCESS".equals(event.type)) {
            if (webView != null) {
                webView.prizeFn();
            }
        } else if (event != null && "TYPE_BEAN_NUM_CHANGE".equals(event.type)
                && webView != null && webView.getUrl() != null && webView.getUrl().contains("?token=")) {
            webView.prizeFn();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removes pending save-result messages and nulls the field. The save thread reads handler
        // before posting, so a result that arrives after destroy is dropped instead of reaching a
        // finished activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 已绑定手机号时，显示邀请码输入框
     */
    public void checkBindPhone() {
        // Both a stored user and a non-empty mobile number are required; otherwise no dialog
        // appears.
        if (Preferences.getUserInfo() != null) {
            if (!TextUtils.isEmpty(Preferences.getUserInfo().getMobile())) {
                showInviteCodeDialog();
            }
        }
    }


    /**
     * 跳转至 手机号码绑定页面
     */
    public void jumpToBindPhone() {
        PageJumpIn.jumpToPage(this, "bindphone");
    }


    /**
     * 分享网页
     *
     * @param shareJson
     */
    abstract public void updateShareInfo(String shareJson);


    /**
     * 调用 分享方法
     *
     * @param type
     */
    public void shareWebPage(String type, String title, String imgUrl, String desc, String link) {
        // Direct shares pass the source "0", which is non-empty, so shareToPlatform always calls
        // reportShare for them.
        shareToPlatform(type, title, imgUrl, desc, link, "0");
    }

    /**
     * Each platform row maps to a type code from 1 to 5 for shareToPlatform. An empty image URL is
     * passed on as "" so the default icon is used. The source is captured when the dialog is
     * created.
     */
    void showShareDialog(final String title, final String imgUrl, final String desc, final String link, final String source) {
        dialog = DialogManager.showShareDialog(this, null, false, false, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.rl_share_wechat:  //只分享到微信
                        shareToPlatform("1", title, TextUtils.isEmpty(imgUrl) ? "" : imgUrl, desc, link, source);
                        break;

                    case R.id.rl_share_friend_circle:  //只分享到微信朋友圈
                        shareToPlatform("2", title, TextUtils.isEmpty(imgUrl) ? "" : imgUrl, desc, link, source);
                        break;

                    case R.id.rl_share_sina:  //只分享到新浪微博
                        shareToPlatform("3", title, TextUtils.isEmpty(imgUrl) ? "" : imgUrl, desc, link, source);
                        break;

                    case R.id.rl_share_qq:  //只分享到腾讯QQ
                        shareToPlatform("4", title, TextUtils.isEmpty(imgUrl) ? "" : imgUrl, desc, link, source);
                        break;

                    case R.id.rl_share_qzone:  //只分享到腾讯空间
                        shareToPlatform("5", title, TextUtils.isEmpty(imgUrl) ? "" : imgUrl, desc, link, source);
                        break;
                    default:
                        break;
                }
                // Runs after every click, including ids the switch does not handle, so any tap
                // closes the dialog.
                dialog.dismiss();
            }
        });
    }


    /**
     * 友盟分享
     * //1,微信聊天,
     * //2,朋友圈,
     * //3,微博,
     * //4,qq好友,
     * //5,qq空间
     *
     * @param type 分享平台 1微信好友 2朋友圈 3新浪微博 4qq好友 5 qq空间
     */
    void shareToPlatform(final String type, String title, String imgUrl, String desc, final String link, String source) {
        //1,微信聊天,
        //2,朋友圈,
        //3,微博,
        //4,qq好友,
        //5,qq空间
        UMWeb umweb = new UMWeb(link);
        umweb.setTitle(title);  //标题
        umweb.setDescription(desc); //描述
        // A null or empty image URL falls back to the bundled share_default_icon, so a thumbnail
        // is always attached.
        umweb.setThumb(TextUtils.isEmpty(imgUrl) ? new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.share_default_icon)) : new UMImage(this, imgUrl));//缩略图

        // A type outside 1–5 shares nothing, but the report below still runs when a source is set.
        if ("1".equals(type)) {  //只分享到微信好友
            ShareHelper.share(this, SHARE_MEDIA.WEIXIN, umweb);
        } else if ("2".equals(type)) { //只分享到微信朋友圈
            ShareHelper.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, umweb);
        } else if ("3".equals(type)) {  //只分享到新浪微博
            ShareHelper.share(this, SHARE_MEDIA.SINA, umweb);
        } else if ("4".equals(type)) {  //只分享到QQ好友
            ShareHelper.share(this, SHARE_MEDIA.QQ, umweb);
        } else if ("5".equals(type)) {  //只分享到QQ空间
            ShareHelper.share(this, SHARE_MEDIA.QZONE, umweb);
        }

        // An empty or null source skips the report; for example, CommonWebviewActivity passes a
        // null shareSource when no extra or JSON supplied one.
        if (!TextUtils.isEmpty(source)) {
            reportShare(source);
        }
    }

    void reportShare(final String source) {
        // The device IMEI is the user id unless a stored user exists, in which case the stored
        // user id replaces it.
        String userId = GlobalParams.imei;

        if (Preferences.getUserInfo() != null) {
            userId = Preferences.getUserId();
        }

        // Both callbacks are empty, so the report result, success or failure, does not affect the
        // UI.
        ServiceGenerator.getApiService().shareAdd("0", userId, GlobalParams.imei, "4", source).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });
    }


    /**
     * 微信授权登录
     */
    public void authWeChat() {
        // The config is set on the shared UMShareAPI before getPlatformInfo, so fetching the
        // user's info goes through an authorization step.
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(this).setShareConfig(config);

        UMShareAPI.get(this).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
                // Only WEIXIN results are used: openid, unionid and screen_name are read from the
                // map and sent to bindWeChat, and the name is also kept in wxName for the save on
                // success.
                if (platform == SHARE_MEDIA.WEIXIN) {
                    String openId = data.get("openid");
                    String unionId = data.get("unionid");
                    wxName = data.get("screen_name");
                    bindWeChat(unionId, openId, wxName);
                }
            }

            @Override
            public void onError(SHARE_MEDIA platform, int action, Throwable t) {
                ToastUtils.showToast("失败：" + t.getMessage());
            }

            @Override
            public void onCancel(SHARE_MEDIA platform, int action) {
                ToastUtils.showToast("取消");
            }
        });
    }


    /**
     * 微信 绑定操作
     *
     * @param unionId   unionId
     * @param openId
     * @param wxName    微信名称
     */
    void bindWeChat(final String unionId, final String openId, final String wxName) {

        // Both callbacks hide the loading dialog, so any new branch must also call
        // hideLoadingDialog.
        showLoadingDialog();

        ServiceGenerator.getApiService().bindWx(unionId, openId, wxName).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {

                hideLoadingDialog();

                // A response with no body or a non-2xx status only hides the loader; no message is
                // shown.
                if (response.body() != null && response.isSuccessful()) {

                    // Code 1 updates the locally stored UserInfo (isBindWx "1" plus the name) so
                    // later reads see the binding, then posts TYPE_BEAN_NUM_CHANGE, which
                    // handleEvent uses to refresh token pages.
                    if (response.body().getCode() == 1) {
                        ToastUtils.showToast("绑定成功");
                        UserInfo userInfo = Preferences.getUserInfo(); //同步用户信息
                        userInfo.setIsBindWx("1");
                        userInfo.setWxname(BaseWebViewActivity.this.wxName);
                        Preferences.saveUserInfo(userInfo);

                        BaseEvent event = EventFactory.createEvent();
                        event.type = "TYPE_BEAN_NUM_CHANGE";
                        EventBusUtils.post(event);

                    } else {
                        ToastUtils.showToast(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
                hideLoadingDialog();
                ToastUtils.showToast(StringUtils.getString(R.string.network_error));
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While webView exists, a back key-down returns the web view's own result, and
        // super.onKeyDown is not called for that key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {  // 按下
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView != null) {
                    return webView.handleBackPressed();
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int nRequestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(nRequestCode, permissions, grantResults);
        // Forwards the result to PermissionGen, which calls the @PermissionSuccess method whose
        // request code matches; for 222 that is generateInvitationImage.
        PermissionGen.onRequestPermissionsResult(this, nRequestCode, permissions, grantResults);
    }

    /**
     * 存储权限请求
     */
    public void requestStoragePermission() {
        // Below API 23 permissions are granted at install time, so the image is generated at once.
        if (Build.VERSION.SDK_INT >= 23) {
            // If either storage permission is denied, both are requested under code 222; when all
            // are already granted, generation starts directly.
            int count = getDeniedPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).size();
            if (count > 0) {
                PermissionGen.with(this)
                        .addRequestCode(222)
                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .request();
            } else {
                generateInvitationImage();
            }
        } else {
            generateInvitationImage();
        }
    }


    /**
     * 生成邀请图片
     */
    @PermissionSuccess(requestCode = 222)
    public void generateInvitationImage() {
        // Also the PermissionGen success target for code 222. The loading dialog shown here is
        // hidden by the failure branches below or, after saving, by handler.
        showLoadingDialog();
        ServiceGenerator.getApiService().generateInvitaionImg().enqueue(new Callback<Bean<String>>() {
            @Override
            public void onResponse(Call<Bean<String>> call, Response<Bean<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    String imageData = response.body().getData();
                    // The loader stays visible here; the 100 or 101 message sent by
                    // saveInvitationImage hides it.
                    saveInvitationImage(imageData);
                } else {
                    hideLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<Bean<String>> call, Throwable t) {
                hideLoadingDialog();
            }
        });
    }


    /**
     * 保存 base64 图片，并刷新相册
     */
    public void saveInvitationImage(final String imageData) {

        // The thread decodes into its own local bitmap and recycles it after saving.

        new Thread() {
            // Decoding and saving run off the main thread; the outcome goes to handler as 100
            // (saved) or 101 (decode or save failed), so the toast and dialog work happen on the
            // main thread.
            public void run() {
                super.run();
                Bitmap image = ImageUtils.base64ToBitmap(imageData);
                // handler is copied to a local and read again after the slow save, because
                // onDestroy may null the field in the meantime; if it is null, no message is sent.
                Handler target = handler;

                if (image == null) {
                    if (target != null) {
                        target.obtainMessage(101).sendToTarget();
                    }
                } else {
                    boolean isSaveSuccess = ImageUtils.saveBitmapToGallery(BaseWebViewActivity.this, image);
                    // The bitmap is recycled as soon as the gallery save returns, before the
                    // result is posted.
                    image.recycle();
                    target = handler;
                    if (target != null) {
                        if (isSaveSuccess) {
                            target.obtainMessage(100).sendToTarget();
                        } else {
                            target.obtainMessage(101).sendToTarget();
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Built during construction on the main thread, so handleMessage runs there. Both 100 and 101
     * show a toast and hide the loading dialog; other codes do nothing.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    ToastUtils.showToast(StringUtils.getString(R.string.save_picture_success));
                    hideLoadingDialog();
                }
                break;

                case 101: {
                    ToastUtils.showToast(StringUtils.getString(R.string.save_picture_fail));
                    hideLoadingDialog();
                }
                break;
            }

        }
    };


    /**
     * 激励视频
     */
    public void loadRewardAd() {
        // The loader is made once, with the application context, and kept for later calls.
        if (adNative == null) {
            adNative = TTAdManagerHolder.get().createAdNative(getApplicationContext());
        }
        final String codeId = StringUtils.getString(R.string.tt_ad_reward_codeid);
        requestRewardVideo(codeId);
    }


    private void requestRewardVideo(final String codeId) {
        // The request carries the resource slot id, a fixed image size, the reward name and
        // amount, and the stored user id; the onError and onRewardVideoCached callbacks are empty.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("水果机")
                .setRewardAmount(10)
                .setUserID(Preferences.getUserId())
                .setMediaExtra("1")
                .setOrientation(1)
                .build();

        adNative.loadRewardVideoAd(adSlot,
                new TTAdNative.RewardVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {

                    }

                    @Override
                    public void onRewardVideoCached() {

                    }

                    @Override
                    public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                        // The ad is shown as soon as it loads. Completing the video calls
                        // webView.rewardVideoComplete() so the page can react. The field is
                        // cleared after showing, so each loadRewardAd call plays its own ad.
                        rewardVideoAd = ttRewardVideoAd;
                        rewardVideoAd.setRewardAdInteractionListener(new SimpleTTRewardAdInteractionListener() {
                            @Override
                            public void onVideoComplete() {
                                super.onVideoComplete();
                                if (webView != null) {
                                    webView.rewardVideoComplete();
                                }
                            }
                        });
                        if (rewardVideoAd != null) {
                            rewardVideoAd.showRewardVideoAd(BaseWebViewActivity.this);
                            rewardVideoAd = null;
                        }
                    }
                });
    }


    /**
     * 显示邀请码输入
     */
    private void showInviteCodeDialog() {

        final DialogView inviteDialog = DialogManager.showInvitationCodeDialog(this);
        // Nothing is wired up when the dialog has no content view; the code view and OK button are
        // both looked up in it.
        if (inviteDialog.getContentView() != null) {
            final GridPasswordView passwordView = (GridPasswordView) inviteDialog.getContentView().findViewById(R.id.id_invitation_code);
            inviteDialog.getContentView().findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String invationCode = passwordView.getPassWord().trim();
                    // A code must be at least 4 characters after trimming; for example, " 12 "
                    // becomes "12" and is rejected. A valid code is submitted and the dialog
                    // closes without waiting for the server.
                    if (TextUtils.isEmpty(invationCode) || invationCode.length() < 4) {
                        ToastUtils.showToast("请正确输入邀请码");
                    } else {
                        submitInviteCode(invationCode);
                        inviteDialog.dismiss();
                    }
                }
            });

            // Focus is forced onto the code input 200 ms after the dialog is shown, on the calling
            // thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (passwordView != null) {
                        passwordView.forceInputViewGetFocus();
                    }
                }
            }, 200);
        }
    }


    private void submitInviteCode(String invationCode) {
        ServiceGenerator.getApiService().inputInviteCode(invationCode).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
                // Code 1 posts TYPE_BEAN_NUM_CHANGE so token pages refresh through handleEvent;
                // any other code shows the server message. Network failures show nothing.
                if (response.body() != null && response.isSuccessful()) {
                    Bean bean = response.body();
                    if (bean != null && bean.getCode() == 1) {
                        BaseEvent event = EventFactory.createEvent();
                        event.type = "TYPE_BEAN_NUM_CHANGE";
                        EventBusUtils.post(event);
                    } else {
                        ToastUtils.showToast(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {

            }
        });

    }


}
