/*
 * Shows the logged-in user's id, phone and the WeChat and Alipay binding states, read again from
 * Preferences on every onResume. Tapping the phone row opens phone binding only when no phone is
 * stored yet.
 */
package com.elnevan.lite.ui.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.utils.Preferences;

/**
 * Account management: the logged-in user's id, bound phone and bound payout accounts; a phone can
 * be bound from here.
 */
public class AccountManageActivity extends BaseCommonTitleActivity implements View.OnClickListener {
    private TextView userIdText;
    private TextView phoneText;
    private TextView wechatText;
    private TextView alipayText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.account_manage));
        setContentView(R.layout.activity_account_manage);
        userIdText = (TextView) findViewById(R.id.tv_user_id);
        phoneText = (TextView) findViewById(R.id.tv_phone);
        wechatText = (TextView) findViewById(R.id.tv_wechat);
        alipayText = (TextView) findViewById(R.id.tv_alipay);
        findViewById(R.id.rl_phone).setOnClickListener(this);
    }

    /** Shown again on each return, e.g. after binding a phone. */
    @Override
    protected void onResume() {
        super.onResume();
        UserInfo user = Preferences.getUserInfo();
        // With no stored user the screen closes at once, so the fields below are never filled with
        // missing data.
        if (user == null) {
            finish();
            return;
        }
        userIdText.setText(user.getId());
        phoneText.setText(TextUtils.isEmpty(user.getMobile()) ? getString(R.string.not_bound) : user.getMobile());
        // Only the exact value "1" counts as bound; any other value, including null, shows "not
        // bound".
        wechatText.setText("1".equals(user.getIsBindWx()) ? getString(R.string.bound) : getString(R.string.not_bound));
        alipayText.setText("1".equals(user.getIsBindAli()) ? getString(R.string.bound) : getString(R.string.not_bound));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_phone) {
            UserInfo user = Preferences.getUserInfo();
            // When a phone is already bound, tapping the row does nothing.
            if (user != null && TextUtils.isEmpty(user.getMobile())) {
                PageJumpIn.jumpToPage(this, "bindphone");
            }
        }
    }
}
