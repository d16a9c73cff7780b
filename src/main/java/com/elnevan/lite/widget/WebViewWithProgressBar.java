/*
 * Hosts a WebView with a thin progress bar on top inside a FrameLayout, and bridges the app's own
 * pages to native code. The inner WebView subclass overrides loadUrl, so each non-javascript
 * navigation updates currentUrl and attaches the AndroidJS bridge under the name "android" only
 * when isAppUrl accepts the URL; otherwise it detaches the bridge. The WebViewClient sends every
 * link through that override, and after each page finishes it injects login parameters via prizeFn
 * and asks the page for share info. Bridge calls from the page move onto the UI thread and mostly
 * delegate to the hosting BaseWebViewActivity, while results go back to the page through
 * javascript: URLs. After destroy or onDestroy the webView field is null, and the null-guarded
 * methods do nothing.
 */
package com.elnevan.lite.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.bean.WebBean;
import com.elnevan.lite.bean.WebParamsBean;
import com.elnevan.lite.bean.WebViewBean;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseTitleActivity;
import com.elnevan.lite.ui.base.BaseWebViewActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.utils.CommonUtils;
import com.elnevan.lite.utils.EncryptUtils;
import com.elnevan.lite.utils.LogUtil;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewWithProgressBar extends FrameLayout {

    public static String jsFunc;
    /**
     * Static, so every instance shares the last value passed to setBaseTitleActivity or
     * setTitleView; onDestroy sets both back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static BaseTitleActivity baseTitleActivity;
    @SuppressLint("StaticFieldLeak")
    private static TitleBarView titleView;
    private Activity activity;
    private WebView webView;
    /**
     * Set by the overridden loadUrl for each non-javascript URL that java.net.URL can parse; a
     * malformed URL leaves the previous value in place.
     */
    private URL currentUrl;
    /**
     * Lets only one fallback error page be shown: the first error loads the bundled page and sets
     * this, and any later error closes the activity. Nothing but that close resets it.
     */
    private boolean isShowError;
    private boolean isClearedHistory = false;

    /**
     * Values for mPopType, which selects what handleBackPressed does; a null or empty mPopType is
     * treated as POP_TYPE_NORMAL.
     */
    private static final String POP_TYPE_NORMAL = "0";
    private static final String POP_TYPE_FINISH = "1";
    private static final String POP_TYPE_GO_ROOT = "2";

    protected String mPopType;

    public WebViewWithProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity; any other Context makes this cast throw a
        // ClassCastException out of the constructor.
        activity = (Activity) context;
        try {
            // Anonymous subclass, so the WebViewClient's view.loadUrl calls and the public loadUrl
            // below all pass through this bridge check.
            webView = new WebView(activity) {
                @Override
                public void loadUrl(@NonNull final String url) {
                    // javascript: URLs skip the check, so injected calls such as prize_fn neither
                    // change currentUrl nor detach the bridge from the page that is showing.
                    if (!url.startsWith("javascript:")) {
                        try {
                            currentUrl = new URL(url);
                            // The bridge object is created once and reused. For example, a link to
                            // a host matching neither configured host removes "android" before the
                            // load, so that page cannot call it.
                            if (isAppUrl(url)) {
                                if (androidJS == null) {
                                    androidJS = new AndroidJS(WebViewWithProgressBar.this);
                                }
                                addJavascriptInterface(androidJS, "android");
                            } else {
                                removeJavascriptInterface("android");
                            }
                        } catch (MalformedURLException e) {
                            removeJavascriptInterface("android");
                        }
                    }
                    super.loadUrl(url);
                }

            };
        } catch (Exception e) {
            if (e.getMessage() != null && e.getMessage().contains("No WebView")) {
                activity.finish();
            }
            return;
        }

        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Transparent, so whatever lies behind this layout shows through until the page paints.
        webView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        this.addView(webView);
        // Added after the WebView, so it draws on top. The height is 2dp in pixels; for example a
        // density of 3.0 gives 6px. The max of 100 matches the 0–100 range of onProgressChanged.
        final MyProgressBar progressBar = new MyProgressBar(activity, null);
        progressBar.setMax(100);
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int)
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics())));
        this.addView(progressBar);

        WebSettings webSettings = webView.getSettings();
        // Appends a fixed marker to the default user agent, so servers can tell requests that come
        // from this view.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " KupiApp/10000");
        webSettings.setJavaScriptEnabled(true);
        // File URLs stay loadable, which the bundled error page needs, while scripts on file pages
        // cannot read other file URLs or reach other origins.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDatabaseEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                LogUtil.info("TAG", "WebViewWithProgressBar  onPageFinished url: "+url);
                // Only app pages whose URL lacks "?token=" get prize_fn. For example, the
                // invitation page opened by androidGetdz already carries the token in its query,
                // so it is skipped.
                if (!url.contains("?token=") && isAppUrl(url)){
                    prizeFn();
                }

                getShareInfo();

            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    view.reload();
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.error("TAG", "onReceivedError");

                if (!isWebViewUseful() || isShowError) {
                    isShowError = false;
                    closeActivity();
                } else {
                    webView.loadUrl("file:///android_asset/webview_error.html");
                    isShowError = true;
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError sslError) {
                if (activity != null && !activity.isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.notification_error_ssl_cert_invalid);
                    builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
                    builder.create().show();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onTitleChanged(title);
                }
            }
        });
    }


    /**
     * Package-private; null until setListener is called.
     */
    onListener listener;

    /**
     * 设置当前webview标题变化的回调事件
     *
     * @param onListener  回调
     */
    public void setListener(onListener onListener) {
        this.listener = onListener;
    }


    /**
     * 调用h5 应用生命周期
     */
    public void prizeFn() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("token", Preferences.getUserInfo()==null? "": Preferences.getUserInfo().getToken());
            jsonObject.put("deviceId", GlobalParams.imei);
            jsonObject.put("version", "1.0.0");
            jsonObject.put("version_code", "10000");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (webView!=null) {
            webView.loadUrl("javascript:prize_fn('"+jsonObject.toString()+"')");
        }
    }

    /**
     * 调用h5 公用接口 获取后台配置的分享信息
     */
    private void getShareInfo() {
        if (webView!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:shareInfo()", null);
            } else {
                webView.loadUrl("javascript:shareInfo()");
            }
        }
    }

    /**
     * 调用h5 广告答题 看视频答题
     */
    public void rewardVideoComplete() {
        if (webView!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.evaluateJavascript("javascript:lookAdSuccess()", null);
            } else {
                webView.loadUrl("javascript:lookAdSuccess()");
            }
        }
    }


    private String getWebHost() {
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        String host = null;
        if (initInfo != null && !TextUtils.isEmpty(initInfo.getH5Domain())) {
            host = initInfo.getH5Domain();
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
        }

        if (TextUtils.isEmpty(host)) {
            host = StringUtils.getString(R.string.BASE_URL_WEB);
        }
        return host;
    }

    private static String hostOf(String url) {
        try {
            return new URL(url).getHost();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * File URLs pass only under /android_asset/. Other URLs pass when their host matches, ignoring
     * case, either the cached H5 host or the BASE_URL_WEB host. A null from hostOf never matches,
     * because equalsIgnoreCase(null) is false.
     */
    private boolean isAppUrl(String url) {
        try {
            URL target = new URL(url);
            if ("file".equals(target.getProtocol())) {
                return target.getPath().startsWith("/android_asset/");
            }
            String host = target.getHost();
            return host.equalsIgnoreCase(hostOf(getWebHost()))
                    || host.equalsIgnoreCase(hostOf(StringUtils.getString(R.string.BASE_URL_WEB)));
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Any URL not starting with "http" is treated as relative and prefixed with the web host; for
     * example "/task/index" becomes host + "/task/index". This includes other schemes such as
     * file:.
     */
    public void loadUrl(String url) {
        if (!isWebViewUseful()) {
            return;
        }
        LogUtil.debug("request url is : %s", url);
        String host = getWebHost();

        if (!url.startsWith("http")) {
            url = host + url;
        }

        LogUtil.info("TAG", "WebViewWithProgressBar loadUrl url: "+url);

        webView.loadUrl(url);
    }

    /**
     * Always returns true, so the caller treats back as consumed. An empty mPopType is stored as
     * "0" before the switch, which keeps the String switch from receiving null. "1" closes, and
     * "2" starts HomeNewActivity without finishing this one. "0" and any unknown value step back
     * in history, or close when there is none.
     */
    public boolean handleBackPressed() {
        Activity activity = CommonUtils.getActivity(getContext());
        if (TextUtils.isEmpty(mPopType)) {
            mPopType = POP_TYPE_NORMAL;
        }
        switch (mPopType) {
            case POP_TYPE_FINISH:
                closeActivity();
                break;
            case POP_TYPE_GO_ROOT:
                if (activity != null) {
                    Intent intent = new Intent(activity, HomeNewActivity.class); //主Activity
                    activity.startActivity(intent);
                }
                break;
            default:
            case POP_TYPE_NORMAL:
                if (isWebViewUseful() && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeActivity();
                }

        }
        return true;
    }

    /**
     * Uses finishAfterTransition from API 22 (LOLLIPOP_MR1) and plain finish below that. Does
     * nothing when the constructor received no activity.
     */
    public void closeActivity() {
        if (activity != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                activity.finishAfterTransition();
            } else {
                activity.finish();
            }
        }
    }

    /**
     * Unlike handleBackPressed, this never closes the activity; it reports whether a history step
     * was taken. It reads webView directly, so a WebView must exist.
     */
    public boolean attemptGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Forwards the activity lifecycle to the WebView. Like onPause, it reads webView without a
     * null check.
     */
    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    /**
     * Detaches the bridge before destroying the WebView and then drops the reference, so it must
     * be called at most once. Afterwards isWebViewUseful is false.
     */
    public void destroy() {
        webView.removeAllViews();
        webView.removeJavascriptInterface("android");
        webView.destroy();
        webView = null;
    }

    /**
     * Created on the first app-URL load and kept for the life of this view.
     */
    private AndroidJS androidJS;

    public static class AndroidJS {

        protected final Activity activity;
        protected final WebViewWithProgressBar webViewBar;

        public AndroidJS(WebViewWithProgressBar webViewBar) {
            this.webViewBar = webViewBar;
            this.activity = CommonUtils.getActivity(webViewBar.getContext());
        }

        @JavascriptInterface
        public void goWebView(String jsonParams) {
            if (jsonParams==null)return;
            final WebViewBean webViewBean = new Gson().fromJson(jsonParams, WebViewBean.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        if (webViewBean!=null) {
                            switch (webViewBean.getType()) {
                                case "3":
                                case "4":
                                case "5":
                                    PageJumpIn.jumpToWebByType(activity, webViewBean.getType(), webViewBean.getUrl(), webViewBean.getIsLogin());
                                    break;
                            }
                        }
                    }
                }
            });
        }

        /**
         * 获取公用参数
         */
        @JavascriptInterface
        public String jsGetToken(){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("token", Preferences.getUserInfo()==null ? "" : Preferences.getUserInfo().getToken());
                jsonObject.put("deviceId", GlobalParams.imei);
                jsonObject.put("version", "1.0.0");
                jsonObject.put("version_code", "10000");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        /**
         * 跳转或打开应用内view方法
         * @param jsonParams 待解析的json参数
         */
        @JavascriptInterface
        public void goAppView(String jsonParams) {
            if (jsonParams==null)return;
            final WebParamsBean webParamsBean = new Gson().fromJson(jsonParams, WebParamsBean.class);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        PageJumpIn.jumpToAppView(activity,webParamsBean);
                    }
                }
            });
        }

        /**
         * 发送数组签名给js 并回调js
         */
        @JavascriptInterface
        public void encrypted(String jsonParams) {
            WebBean webBean = new Gson().fromJson(jsonParams, WebBean.class);
            if (webBean!=null){
                //排序
                //1.收集所有key
                List<String> keyList = new ArrayList<>();

                List<HashMap<String, String>> params = webBean.getParams();

                if (params!=null) {

                    for (int t=0;t<params.size();t++) {
                        HashMap<String, String> stringStringHashMap = params.get(t);
                        Set<String> setList = stringStringHashMap.keySet();
                        for (String key:setList) {
                            keyList.add(key+":"+stringStringHashMap.get(key));
                        }
                    }

                    Collections.sort(keyList);
                }

                StringBuilder sb = new StringBuilder();
                sb.append(webBean.getUrl());
                for (int y = 0;y<keyList.size();y++) {
                    if (y != keyList.size() - 1) {
                        sb.append(keyList.get(y));
                        sb.append(",");
                    } else {
                        sb.append(keyList.get(y));
                    }
                }
                String signString = sb.toString() + StringUtils.getString(R.string.encrypt_salt);
                final String sign = EncryptUtils.encrypt(signString.trim()).trim();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webViewBar.callJsApi(sign);
                    }
                });

            }
        }

        /**
         * 跳转到邀请列表
         */
        @JavascriptInterface
        public void windowInvitationList() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        PageJumpIn.jumpToInvitationList(activity);
                    }
                }
            });
        }

        /**
         * 跳转到任务列表
         */
        @JavascriptInterface
        public void androidGoTaskList() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        PageJumpIn.jumpToMainTab(activity, "tag_task");
                    }
                }
            });
        }

        /**
         * 调用app复制
         * @param value
         */
        @JavascriptInterface
        public void copyWechat(final String value) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    // 将文本内容放到系统剪贴板里。
                    cm.setPrimaryClip(ClipData.newPlainText(null,value+""));
                    ToastUtils.showToast("复制成功");
                }
            });
        }

        /**
         * 关闭网页
         */
        @JavascriptInterface
        public void androidGoBack() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }

        /**
         * 跳转到绑定手机
         */
        @JavascriptInterface
        public void androidBindMobile() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseWebViewActivity)activity).jumpToBindPhone();
                }
            });
        }

        /**
         * 检查是否绑定手机，如果没有绑定调用js
         */
        @JavascriptInterface
        public void androidWriteCode() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        ((BaseWebViewActivity)activity).checkBindPhone();
                    }
                }
            });
        }

        /**
         * 跳转到绑定微信
         */
        @JavascriptInterface
        public void androidBindWechat() {
            // Like androidBindMobile, this casts without an instanceof check.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BaseWebViewActivity)activity).authWeChat();
                }
            });
        }

        /**
         * 检查是否登录，如果没有登录，调用js
         */
        @JavascriptInterface
        public void androidIsLogin() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        PageJumpIn.jumpToLogin(activity);
                    }
                }
            });
        }

        /**
         * 获取最新的分享配置
         */
        @JavascriptInterface
        public void androidGetShareInfoJs(String jsonParams) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        ((BaseWebViewActivity) activity).updateShareInfo(jsonParams);
                    }
                }
            });
        }

        /**
         * 跳转到我的邀请
         */
        @JavascriptInterface
        public void androidGetdz() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        String url = StringUtils.getString(R.string.user_invitation);
                        if (Preferences.getUserInfo() !=null){
                            url+="?token="+Preferences.getUserInfo().getToken();
                        }
                        PageJumpIn.jumpToWebView(activity, url, StringUtils.getString(R.string.invite_friend));
                    }
                }
            });
        }
        /**
         * 生成邀请二维码
         */
        @JavascriptInterface
        public void androidInviteQrCode() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        ((BaseWebViewActivity) activity).requestStoragePermission();
                    }
                }
            });
        }
        /**
         * 看广告
         */
        @JavascriptInterface
        public void lookAd() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        ((BaseWebViewActivity) activity).loadRewardAd();
                    }
                }
            });
        }
        /**
         * 调用app分享
         * @param title
         * @param message
         * @param webUrl
         * @param imageUrl
         * @param type
         */
        @JavascriptInterface
        public void androidShare(final String title, final String message, final String webUrl, final String imageUrl, final String type) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (activity instanceof BaseWebViewActivity) {
                        ((BaseWebViewActivity) activity).shareWebPage(type, title, imageUrl, message, webUrl);
                    }
                }
            });
        }

    }

    /**
     * Receives each title reported by the WebChromeClient.
     */
    public interface onListener {

        void onTitleChanged(String title);
    }
    
    /**
     * Writes a static field, so the value is shared by every instance until onDestroy.
     */
    public void setTitleView(TitleBarView titleView1) {
        titleView = titleView1;
    }
    
    public void setBaseTitleActivity(BaseTitleActivity baseTitleActivity1) {
        baseTitleActivity = baseTitleActivity1;
    }

    /**
     * False after a failed constructor, destroy or onDestroy.
     */
    public boolean isWebViewUseful(){
        return webView !=null;
    }

    /**
     * Only drops references: the WebView is not destroyed and the bridge is not removed here,
     * which destroy does.
     */
    public void onDestroy() {
        baseTitleActivity = null;
        titleView = null;
        webView = null;
    }

    /**
     * Does nothing when the WebView is gone.
     */
    public void reload() {
        if (webView!=null){
            webView.reload();
            webView.getUrl();
        }
    }

    /**
     * Returns "" rather than null when no WebView exists; WebView.getUrl itself can still return
     * null.
     */
    public String getUrl(){
        if (webView!=null){
            return webView.getUrl();
        }
        return "";
    }

    /**
     * 将签名结果回传给js
     */
    private void callJsApi(final String signString) {
        if (webView!=null) {
            webView.loadUrl("javascript:fn_fn('"+signString+"')");
        }
    }
}
