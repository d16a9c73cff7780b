/*
 * Shows the app version and two rows, each opening a web page with a title string and a second
 * string resource.
 */
package com.elnevan.lite.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.SystemUtils;

/**
 * About: the app's name and version, and the user agreement and privacy policy pages.
 */
public class AboutActivity extends BaseCommonTitleActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.about));
        setContentView(R.layout.activity_about);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.version_name, SystemUtils.getVersionName(this)));
        findViewById(R.id.tv_agreement).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from any other view matches neither case and does nothing.
        switch (v.getId()) {
            case R.id.tv_agreement:
                PageJumpIn.jumpToWebView(this, StringUtils.getString(R.string.user_agreement), StringUtils.getString(R.string.agreement));
                break;
            case R.id.tv_privacy:
                PageJumpIn.jumpToWebView(this, StringUtils.getString(R.string.user_privacy), StringUtils.getString(R.string.privacy));
                break;
        }
    }
}
