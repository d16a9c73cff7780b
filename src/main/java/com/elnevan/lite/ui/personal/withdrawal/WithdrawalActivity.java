/*
 * Runs the cash-withdrawal screen. It shows the amounts and history figures fetched by
 * WithdrawalPresenter, lets the user pick an amount from a three-column grid and a payout channel,
 * and submits the request after a yes/no confirmation. When the chosen channel is not marked bound
 * in the stored user info, pressing withdraw first starts WeChat authorization through Umeng or
 * Alipay authorization through OpenAuthTask. The presenter's bind-success callback then marks the
 * account bound and replays the withdraw click, so the flow resumes at the confirmation dialog.
 * The adapter's selected position, withdrawType and wxName carry state across these steps.
 */
package com.elnevan.lite.ui.personal.withdrawal;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.OpenAuthTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnevan.lite.R;
import com.elnevan.lite.adapter.WithdrawalAdapter;
import com.elnevan.lite.bean.CashBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.bean.WithdrawalBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.network.RequestHashMap;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.base.BaseCommonTitleActivity;
import com.elnevan.lite.ui.base.BasePresenter;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.DialogManager;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.StringUtils;
import com.elnevan.lite.utils.ToastUtils;
import com.sunfusheng.marqueeview.MarqueeView;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as the presenter's view: WithdrawalPresenter reports every network outcome back through the
 * IWithdrawalView callbacks below.
 */
public class WithdrawalActivity extends BaseCommonTitleActivity implements View.OnClickListener, WithdrawalContract.IWithdrawalView {

    private MarqueeView marqueeView;
    private RecyclerView recyclerView;
    private WithdrawalAdapter adapter;
    private View alipayLayout;
    private ImageView alipayIcon;
    private ImageView wechatIcon;

    private TextView num1Text, num2Text, num3Text;
    private TextView descText;
    private TextView cashNumText;

    /**
     * 提现方式 1:微信 2:支付宝
     */
    private int withdrawType = -1;

    /**
     * Screen name from the last WeChat authorization, held between the auth callback and
     * onWechatBindSuccess, which writes it into the stored user info.
     */
    private String wxName;

    private boolean isAlipayBound;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        // Checked after setContentView but before any view lookup or presenter call, so a
        // logged-out user is sent to login and this screen closes without loading anything.
        if (!Preferences.isLogin()) {
            PageJumpIn.jumpToLogin(this);
            finish();
            return;
        }
        initStatusBar();
        initViews();
        // initListeners must follow initViews because it attaches to the adapter created there;
        // the two presenter loads that follow fill the amount grid and the marquee.
        initListeners();
        ((WithdrawalPresenter) presenter).loadWithdrawalData();
        ((WithdrawalPresenter) presenter).loadRewardList();
    }

    void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color can only be set from API 21 (Lollipop) on.
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_3D97FF));
        }
    }

    void initViews() {
        marqueeView = findViewById(R.id.marqueeView);

        recyclerView = findViewById(R.id.recyclerView);
        // Three columns of amount cells; nested scrolling is turned off below so the grid does not
        // scroll on its own inside its parent.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new WithdrawalAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        findViewById(R.id.llWechat).setOnClickListener(this);
        alipayLayout = findViewById(R.id.llAlipay);
        // The Alipay option starts hidden and is shown only by showWithdrawalData when the server
        // lists more than one cash type.
        alipayLayout.setVisibility(View.GONE);
        alipayLayout.setOnClickListener(this);
        findViewById(R.id.tvWithdraw).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tvCashRecord).setOnClickListener(this);
        alipayIcon = findViewById(R.id.ivAlipay);
        wechatIcon = findViewById(R.id.ivWechat);

        num1Text = findViewById(R.id.tvNum1);
        num2Text = findViewById(R.id.tvNum2);
        num3Text = findViewById(R.id.tvNum3);

        descText = findViewById(R.id.tvDes);
        cashNumText = findViewById(R.id.tvCashNum);
    }

    void initListeners() {
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Marks the tapped cell, redraws every cell so the old highlight clears, and
                // copies that CashBean's money text into the amount display; the withdraw button
                // later reads this selected position.
                WithdrawalActivity.this.adapter.setSelectedPosition(position);
                WithdrawalActivity.this.adapter.notifyDataSetChanged();
                cashNumText.setText(((CashBean)(WithdrawalActivity.this.adapter.getItem(position))).getMoney());
            }
        });
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public int getLayoutId() {
        return layoutId;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; the withdraw branch is also re-entered from code by the two
        // bind-success callbacks.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tvCashRecord:
                PageJumpIn.jumpToCashRecord(this);
                break;
            case R.id.llWechat:
                selectWithdrawType(1);
                break;

            case R.id.llAlipay:
                selectWithdrawType(2);
                break;
            case R.id.tvWithdraw:
                // -1 means no amount is chosen; onApplySuccess resets the selection to this value.
                if (adapter.getSelectedPosition() == -1) {
                    ToastUtils.showToast(StringUtils.getString(R.string.please_choose_the_amount_of_cash_withdrawal));
                    return;
                }
                if(withdrawType == -1){
                    ToastUtils.showToast(StringUtils.getString(R.string.please_choose_the_mode_of_withdrawal));
                    return;
                }
                RequestHashMap requestHashMap = new RequestHashMap();
                if (withdrawType == 1){
                    requestHashMap.addParam("type", "WeChat");
                    // Sends a click_withdraw_cash event with the selected amount; because the bind
                    // callbacks replay this click, a bind flow sends the event a second time.
                    AppTrackUpload.uploadEvent(WithdrawalActivity.this, "click_withdraw_cash", "amount", ((CashBean) adapter.getItem(adapter.getSelectedPosition())).getMoney());

                }else if (withdrawType == 2){
                    requestHashMap.addParam("type", "Alipay");
                    AppTrackUpload.uploadEvent(WithdrawalActivity.this, "click_withdraw_cash", "amount", ((CashBean) adapter.getItem(adapter.getSelectedPosition())).getMoney());

                }
                // A channel counts as bound only when its stored flag is exactly "1"; if no user
                // info is stored, both bind checks are skipped and the flow goes straight to
                // confirmation.
                if(withdrawType == 1 && Preferences.getUserInfo()!=null && !"1".equals(Preferences.getUserInfo().getIsBindWx())){
                    //微信未绑定
                    UMShareConfig config = new UMShareConfig();
                    // Asks Umeng to authorize before fetching the profile; the result arrives in
                    // wechatAuthListener, and this click ends here until the bind completes.
                    config.isNeedAuthOnGetUserInfo(true);
                    UMShareAPI.get(this).setShareConfig(config);
                    UMShareAPI.get(this).getPlatformInfo(WithdrawalActivity.this, SHARE_MEDIA.WEIXIN, wechatAuthListener);
                    return;
                }

                if(withdrawType == 2 && Preferences.getUserInfo()!=null && !"1".equals(Preferences.getUserInfo().getIsBindAli())){
                    //支付宝未绑定
                    openAuthScheme(null);
                    return;
                }
                // Reached only with an amount, a type and a bound channel. The first listener
                // (answer "否", no) only logs. The second (yes) logs and calls applyWithdrawal with
                // the selected money text and withdrawType, and the result returns through
                // onApplySuccess or onApplyFail.
                DialogManager.showCommonDialog(this, withdrawType == 1 ? StringUtils.getString(R.string.confirm_withdrawals_to_wechat) : StringUtils.getString(R.string.confirm_withdrawals_to_alipay), "", "否", "是", true, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RequestHashMap requestHashMap = new RequestHashMap();
                        requestHashMap.addParam("button_mode", ((CashBean) adapter.getItem(adapter.getSelectedPosition())).getMoney());
                        AppTrackUpload.uploadEvent(WithdrawalActivity.this, "confirm_withdraw_cash", "button_mode", "no");
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RequestHashMap requestHashMap = new RequestHashMap();
                        requestHashMap.addParam("button_mode", ((CashBean) adapter.getItem(adapter.getSelectedPosition())).getMoney());
                        AppTrackUpload.uploadEvent(WithdrawalActivity.this, "confirm_withdraw_cash", "button_mode", "yes");
                        ((WithdrawalPresenter) presenter).applyWithdrawal(((CashBean) adapter.getItem(adapter.getSelectedPosition())).getMoney(), withdrawType);
                    }
                });
                break;
        }
    }

    void selectWithdrawType(int type) {
        // Tapping the already-selected option does nothing; otherwise the pressed icon moves to
        // the chosen channel, e.g. type 1 shows WeChat pressed and Alipay normal.
        if (type == withdrawType) return;
        withdrawType = type;
        if (withdrawType == 1) {
            wechatIcon.setImageResource(R.mipmap.withdrawal_select_pressed);
            alipayIcon.setImageResource(R.mipmap.withdrawal_select_normal);
        } else if (withdrawType == 2) {
            wechatIcon.setImageResource(R.mipmap.withdrawal_select_normal);
            alipayIcon.setImageResource(R.mipmap.withdrawal_select_pressed);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The marquee flips only while the screen is visible; onStop halts it.
        marqueeView.startFlipping();
    }

    @Override
    public void onStop() {
        super.onStop();
        marqueeView.stopFlipping();
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        hideLoadingDialog();
    }

    @Override
    public void showWithdrawalData(WithdrawalBean data) {
        if (data != null){
            descText.setText(data.getDesc());
            adapter.setNewData(data.getCashConfig());
            // History figures are set only when exactly three strings arrive, one per text view;
            // any other count leaves the previous text in place.
            if (data.getHistoryMoneyText() != null && data.getHistoryMoneyText().size() == 3){
                num1Text.setText((CharSequence) data.getHistoryMoneyText().get(0));
                num2Text.setText((CharSequence) data.getHistoryMoneyText().get(1));
                num3Text.setText((CharSequence) data.getHistoryMoneyText().get(2));
            }
            // Once shown, the Alipay option is not hidden again here, even if a later reload
            // returns a single type.
            if (data.getCashTypeList() != null && data.getCashTypeList().size() > 1){
                alipayLayout.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void onWithdrawalDataFail() {

    }

    @Override
    public void showRewardList(List<String> data) {
        if (data != null){
            marqueeView.startWithList(data);
        }
    }

    @Override
    public void onWechatBindSuccess() {
        // Records the binding locally so the bound check in onClick passes, then replays the
        // withdraw click, which continues to the confirmation dialog with the amount and type
        // still selected.
        ToastUtils.showToast("绑定成功");
        UserInfo userInfo = Preferences.getUserInfo();
        userInfo.setIsBindWx("1");
        userInfo.setWxname(wxName);
        Preferences.saveUserInfo(userInfo);
        onClick(findViewById(R.id.tvWithdraw));
    }

    @Override
    public void onAlipayBindSuccess() {
        // Same pattern as the WeChat case: persist the Alipay flag, then replay the withdraw
        // click.
        UserInfo userInfo = Preferences.getUserInfo();
        userInfo.setIsBindAli("1");
        Preferences.saveUserInfo(userInfo);
        isAlipayBound = true;
        onClick(findViewById(R.id.tvWithdraw));
    }

    @Override
    public void onNetworkError() {
        ToastUtils.showToast(StringUtils.getString(R.string.network_error));
    }

    @Override
    public void onAlipayBindFail() {

    }

    @Override
    public void onApplySuccess() {
        ToastUtils.showToast("申请成功");
        // Clears the selection and amount display, then reloads the data; the presenter has
        // already hidden its own dialog, so the reload's loading dialog stays up until that reload
        // finishes.
        adapter.setSelectedPosition(-1);
        cashNumText.setText("0.00");
        ((WithdrawalPresenter) presenter).loadWithdrawalData();
        // A TYPE_BEAN_NUM_CHANGE_REQUEST event is posted on the event bus after success and also
        // after failure below, for subscribers outside this screen.
        BaseEvent baseEvent = EventFactory.createEvent();
        baseEvent.type = "TYPE_BEAN_NUM_CHANGE_REQUEST";
        EventBusUtils.post(baseEvent);
    }

    @Override
    public void onApplyFail(String tip) {
        // An empty tip means the presenter had no server message (HTTP error, missing body or
        // transport failure), so no toast is shown.
        if (!TextUtils.isEmpty(tip)){
            ToastUtils.showToast(tip);
        }
        BaseEvent baseEvent = EventFactory.createEvent();
        baseEvent.type = "TYPE_BEAN_NUM_CHANGE_REQUEST";
        EventBusUtils.post(baseEvent);
    }

    //微信授权的回调
    UMAuthListener wechatAuthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            // Reads openid, unionid and screen_name from the returned map and passes them to
            // bindWechat; the name is also kept in wxName for onWechatBindSuccess.
            if(share_media == SHARE_MEDIA.WEIXIN){
                String openId = map.get("openid");
                String unionId = map.get("unionid");
                wxName = map.get("screen_name");
                ((WithdrawalPresenter) presenter).bindWechat(unionId, openId, wxName);
            }

        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtils.showToast("失败：" + throwable.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
            ToastUtils.showToast("取消");

        }
    };

    //支付宝授权回调
    final OpenAuthTask.Callback alipayAuthCallback = new OpenAuthTask.Callback() {
        @Override
        public void onResult(int resultCode, String resultContent, Bundle bundle) {
            // The result code is not consulted. Binding proceeds only when getAuthCode yields a
            // non-empty code, so a null bundle (null) or one without auth_code (empty string) ends
            // the flow with no message.
            String authCode = getAuthCode(bundle);

            if (!TextUtils.isEmpty(authCode)) {
                ((WithdrawalPresenter) presenter).bindAlipay(authCode);
            }

        }
    };

    public void openAuthScheme(View view) {
        Map<String, String> param = new HashMap<>();
        // The auth URL carries the app id from string resources; the outcome comes back through
        // alipayAuthCallback.
        param.put("url", "https://authweb.alipay.com/auth?auth_type=PURE_OAUTH_SDK&app_id="+ StringUtils.getString(R.string.alipay_app_id) +"&scope=auth_user&state=init");
        OpenAuthTask openAuthTask = new OpenAuthTask(this);
        // 参数1：支付宝网关中对应的urlscheme
        // 参数2：授权业务类型
        // 参数3：构造的参数集合
        // 参数4：回调方法
        openAuthTask.execute("kupilitealipaysdk", OpenAuthTask.BizType.AccountAuth, param, alipayAuthCallback, true);
    }


    /**
     * Scans the bundle keys for auth_code and returns its value as text; returns null for a null
     * bundle and an empty string when the key is absent.
     */
    private static String getAuthCode(Bundle bundle) {
        if (bundle == null) {
            return null;
        }


        Set<String> sets = bundle.keySet();

        StringBuilder sb = new StringBuilder();

        for (String key : sets) {
            if ("auth_code".equals(key)) { // 从bundle中取值
                return bundle.get(key).toString();
            }
        }
        return sb.toString();
    }

    /**
     * Called from createPresenter; the casts to WithdrawalPresenter throughout this class depend
     * on it returning that type.
     */
    protected WithdrawalPresenter buildPresenter() {
        return new WithdrawalPresenter();
    }
}
