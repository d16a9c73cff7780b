/*
 * Error overlay cover that keeps a small state in errorState (idle, error, mobile, offline) and
 * shows or hides itself with a message as network changes and player errors arrive. Network state
 * enters through c(), event -99001 and the "network_state" key in a(String, Object), and all three
 * pass it to handleNetworkState. Player errors arrive in e(int, Bundle). A click on the retry icon
 * calls retryPlayback, which chooses its action from errorState and sends intArg as "int_data".
 * setErrorShown is the only writer of errorShown, and it also mirrors that value into h() under
 * "error_show".
 */
package com.elnevan.lite.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.utils.NetworkUtils;
import com.elnevan.lite.KuPiApplication;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.video.play.AssistPlayer;

public class ErrorCover extends BaseCover {
    /**
     * These codes are compared in retryPlayback's switch; stateIdle matches no case there, so a
     * retry click while idle does nothing.
     */
    final int stateError = -1;
    final int stateIdle = 0;
    final int stateMobile = 1;
    final int stateOffline = 2;
    /**
     * Mirrors the last value passed to setErrorShown; it stops e(int, Bundle) from rewriting the
     * text and lets a(String, Object) call d only while the overlay is shown.
     */
    private boolean errorShown;
    int errorState = stateIdle;
    /**
     * Carried into every retry bundle as "int_data"; it is reset to 0 on event -99001 and read
     * from "int_arg1" on event -99019.
     */
    private int intArg;
    private Unbinder unbinder;
    @BindView(R.id.tv_error_info)
    TextView mInfo;
    @BindView(R.id.tv_retry)
    TextView mRetry;
    @BindView(R.id.tv_info)
    TextView mErrorInfo;
    @BindView(R.id.iv_retry)
    ImageView mRetryBtn;

    public ErrorCover(Context context) {
        super(context);
    }

    @Override
    public View a(Context context) {
        return View.inflate(context, R.layout.layout_error_cover, null);
    }

    @Override
    public void f() {
        super.f();
        // unbinder stays null until this runs, so g() requires that f() ran first, since it calls
        // unbind() on this field.
        unbinder = ButterKnife.bind(this, b());
    }

    @Override
    protected void c() {
        super.c();
        handleNetworkState(NetworkUtils.a(i()));
    }

    @Override
    public void d(int event, Bundle bundle) {
        switch (event) {
            case -99001:
                this.intArg = 0;
                handleNetworkState(NetworkUtils.a(i()));
                break;
            case -99019:
                // Only this case reads bundle, so a null bundle is accepted for every other event
                // code.
                this.intArg = bundle.getInt("int_arg1");
                break;
        }
    }

    @Override
    public void e(int event, Bundle bundle) {
        // errorState becomes stateError even when the overlay is already shown, so a later retry
        // takes the stateError branch; the text and visibility change only on the first error.
        errorState = stateError;
        if (!errorShown) {
            setErrorText("播放失败，点击重试");
            setErrorShown(true);
        }
    }

    @Override
    public void f(int eventCode, Bundle bundle) {

    }

    @Override
    public int e() {
        return e(0);
    }

    @Override
    public void g() {
        super.g();
        unbinder.unbind();
    }

    @OnClick({R.id.tv_retry, R.id.iv_retry})
    public void onViewClick(View view) {
        // Only the icon leads to a retry; a click on tv_retry also arrives here but matches no
        // branch.
        if (view.getId() == R.id.iv_retry) {
            FeedListBean bean = Preferences.getObject("feed_bean", FeedListBean.class);
            if (!AssistPlayer.getInstance().getSourcePage().equals("home") && !AssistPlayer.getInstance().getSourcePage().equals("detail")
                    && !AssistPlayer.getInstance().getSourcePage().equals("personal")) {
                AssistPlayer.getInstance().getSourcePage().equals("topicdetail");
            }
            retryPlayback();
        }
    }

    private void retryPlayback() {
        Bundle bundle = BundlePool.a();
        bundle.putInt("int_data", this.intArg);
        // The stateMobile branch sets KuPiApplication.initialized, so later non-1, non-negative
        // states no longer bring this message back; stateError and stateOffline both hide the
        // overlay and pass the bundle to d.
        switch (errorState) {
            case stateMobile:
                // the user accepts playing over mobile data
                KuPiApplication.initialized = true;
                setErrorShown(false);
                b(bundle);
                break;
            case stateError:
                setErrorShown(false);
                d(bundle);
                break;
            case stateOffline:
                setErrorShown(false);
                d(bundle);
                break;
        }
    }


    @Override
    public void a(String key, Object value) {
        super.a(key, value);
        if ("network_state".equals(key)) {
            // The cast unboxes value, so it must be a non-null Integer whenever the key is
            // "network_state".
            int netState = (int) value;
            // With netState 1 and the overlay shown, d runs first with the "int_data" bundle, and
            // only afterwards does handleNetworkState hide the overlay.
            if (netState == 1) {
                if (errorShown) {
                    Bundle bundle = BundlePool.a();
                    bundle.putInt("int_data", this.intArg);
                    d(bundle);
                }
            }
            handleNetworkState(netState);
        }
    }

    private void handleNetworkState(int netState) {
        // Nothing changes unless h().getBoolean("network_resource") returns true.
        if (!h().getBoolean("network_resource")) return;
        // A negative netState always shows the offline text; 1 hides the overlay only if it is
        // shown; any other value, for example 0 or 2, shows the mobile text until
        // KuPiApplication.initialized is true.
        if (netState < 0) {
            errorState = stateOffline;
            setErrorText("无网络！点击重试");
            setErrorShown(true);
        } else if (netState == 1) {
            if (errorShown) {
                setErrorShown(false);
            }
        } else if (!KuPiApplication.initialized) {
            errorState = stateMobile;
            setErrorText("您正在使用移动网络！");
            setErrorShown(true);
        }
    }

    private void setErrorText(String text) {
        mErrorInfo.setText(text);
    }

    private void setErrorShown(boolean shown) {
        this.errorShown = shown;
        b(shown ? View.VISIBLE : View.GONE);
        // Hiding resets errorState to stateIdle, so retry clicks do nothing until a new state is
        // set; showing instead calls a(-111, null).
        if (!shown) {
            errorState = stateIdle;
        } else {
            a(-111, null);
        }
        h().putBoolean("error_show", shown);
    }
}
