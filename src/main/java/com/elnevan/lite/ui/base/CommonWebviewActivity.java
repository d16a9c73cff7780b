/*
 * Opens a URL passed in the launching Intent inside the inherited webView and manages its share
 * data. onCreate reads the extras first, then initViews sets the layout, binds the title, back
 * button and share icon, and loads the URL. A title from the extras is kept; the page's own title
 * is shown only when none was passed. The share fields, except the image URL, start from the
 * extras, and updateShareInfo replaces them whenever the page supplies JSON. The same call also
 * shows or hides the share icon.
 */
package com.elnevan.lite.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.WebShareBean;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.widget.WebViewWithProgressBar;

/**
 * 通用的 webActivity
 */

public class CommonWebviewActivity extends BaseWebViewActivity implements View.OnClickListener {

    private TextView titleView;

    private String shareTitle;  //分享标题 WEB_SHARE_TITLE
    private String shareImgUrl; //分享图片
    private String shareDesc; //分享描述 WEB_SHARE_DESC
    private String shareUrl;  //分享链接 WEB_SHARE_URL

    private ImageView shareIcon; //分享图标

    private String shareSource;//分享来源 WEB_SHARE_SOURCE
    private String webUrl; //WEB_URL
    private String pageTitle; //WEB_TITLE

    //分享
    private String isShare;  //WEB_SHARE_ISSHARE

    @Override
    public int getLayoutId() {
        return R.layout.activity_base_common_title;  // 配置title界面
    }

    @Override
    public int getTitleBarColor() {
        return titleBarColor;
    }

    @Override
    public int getTitleTextColor() {
        return titleTextColor;
    }

    @Override
    public int getTitleBarPadding() {
        return 0;
    }

    @Override
    public boolean isShareEnabled() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extras must be read before initViews, which uses pageTitle and webUrl.
        readIntentExtras();
        initViews();
    }

    /**
     * 解析网页信息参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            webUrl = intent.getStringExtra("WEB_URL");
            pageTitle = intent.getStringExtra("WEB_TITLE");

            isShare = intent.getStringExtra("WEB_SHARE_ISSHARE");
            shareDesc = intent.getStringExtra("WEB_SHARE_DESC");
            shareTitle = intent.getStringExtra("WEB_SHARE_TITLE");
            shareUrl = intent.getStringExtra("WEB_SHARE_URL");
            shareSource = intent.getStringExtra("WEB_SHARE_SOURCE");
        }
    }

    /**
     * 初始化页面信息
     */
    private void initViews() {
        // Sets activity_base_webview as the content, and every view below is looked up in it.
        setContentView(R.layout.activity_base_webview);
        shareIcon = (ImageView) findViewById(R.id.img_share);
        shareIcon.setOnClickListener(this);

        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.webview_title);
        webView = (WebViewWithProgressBar) findViewById(R.id.webview_wwpb);
        webView.setListener(new WebViewWithProgressBar.onListener() {
            @Override
            public void onTitleChanged(String title) {
                // The page's title replaces the header only when no WEB_TITLE extra was given.
                if (TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(title);
                }
            }
        });

        titleView.setText(pageTitle);

        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no URL a toast appears and nothing loads; setBaseTitleActivity is skipped as well.
        if (TextUtils.isEmpty(webUrl)) {
            ToastUtils.showToast("无数据");
            return;
        }

        webView.setBaseTitleActivity(this);
        webView.loadUrl(webUrl);
    }

    @Override
    public void runJsFunction() {
        if (webView != null) {
            // Runs the shared jsFunc string in the page by loading it as a URL.
            webView.loadUrl(WebViewWithProgressBar.jsFunc);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The web view is torn down after the base onDestroy has cleared the save handler.
        if (webView != null) {
            webView.onDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Uses the current share fields. shareImgUrl stays null until updateShareInfo sets it, and
        // in that case shareToPlatform uses the default icon.
        showShareDialog(shareTitle, shareImgUrl, shareDesc, shareUrl, shareSource);
    }

    @Override
    public void updateShareInfo(String shareJson) {
        // Non-empty JSON shows the icon and overwrites all five share fields from WebShareBean.
        // Empty or null JSON only hides the icon and keeps the earlier values.
        if (!TextUtils.isEmpty(shareJson)) {
            shareIcon.setVisibility(View.VISIBLE);
            WebShareBean webShareBean = new Gson().fromJson(shareJson, WebShareBean.class);
            shareTitle = webShareBean.getTitle();
            shareImgUrl = webShareBean.getImgUrl();
            shareDesc = webShareBean.getDesc();
            shareUrl = webShareBean.getPathUrl();
            shareSource = webShareBean.getSharesource();
        } else {
            shareIcon.setVisibility(View.GONE);
        }
    }
}
