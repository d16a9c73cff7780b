/*
 * A player cover with back, replay, next and five share buttons, whose visibility follows the
 * key-value object returned by h(). f() looks up the views, hides the share layout and the next
 * text, wires every button to one listener and subscribes to "is_has_next"; g() unsubscribes. c()
 * re-shows the cover when "complete_show" is true and shows the top bar only when
 * "complete_top_enable" is set, while d() hides the cover. setCompleteVisible writes the view
 * state and the "complete_show" flag together, so the flag c() reads always matches what was last
 * shown.
 */
package com.elnevan.lite.video.playvideo.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.elnevan.lite.R;

public class CompleteCover extends BaseCover {

    private LinearLayout topContainer;
    private ImageView backIcon;
    private TextView nextText;
    private LinearLayout shareLayout;

    public CompleteCover(Context context) {
        super(context);
    }

    @Override
    public void f() {
        super.f();
        topContainer = (LinearLayout) a(R.id.cover_player_complete_top_container);
        backIcon = (ImageView) a(R.id.cover_player_complete_image_view_back_icon);
        nextText = (TextView) a(R.id.tv_next);
        ImageView mReplayBtn = (ImageView) a(R.id.iv_replay_btn);
        LinearLayout mFriendCircleLayout = (LinearLayout) a(R.id.ll_friend_circle);
        LinearLayout mWeChatLayout = (LinearLayout) a(R.id.ll_wechat);
        LinearLayout mQQLayout = (LinearLayout) a(R.id.ll_qq);
        LinearLayout mSinaLayout = (LinearLayout) a(R.id.ll_sina);
        LinearLayout mQZoneLayout = (LinearLayout) a(R.id.ll_qzone);
        shareLayout = (LinearLayout) a(R.id.layout_share);
        // No code in this class makes the share layout visible again.
        shareLayout.setVisibility(View.GONE);
        mFriendCircleLayout.setOnClickListener(clickListener);
        mWeChatLayout.setOnClickListener(clickListener);
        mQQLayout.setOnClickListener(clickListener);
        mSinaLayout.setOnClickListener(clickListener);
        mQZoneLayout.setOnClickListener(clickListener);
        mReplayBtn.setOnClickListener(clickListener);
        nextText.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);
        // Stays hidden until an "is_has_next" update arrives carrying true.
        setNextTextVisible(false);
        // Paired with the unregister in g(); without it the listener would keep this cover
        // reachable after g().
        h().registerOnGroupValueUpdateListener(valueUpdateListener);
    }

    @Override
    protected void c() {
        super.c();
        // Only ever shows the cover here; a false or absent flag leaves the current visibility
        // unchanged.
        if (h().getBoolean("complete_show")) {
            setCompleteVisible(true);
        }

        // With the false default the top bar stays hidden unless the key was explicitly set to
        // true.
        setTopContainerVisible(h().getBoolean("complete_top_enable", false));
    }

    @Override
    protected void d() {
        super.d();
        b(View.GONE);
    }

    @Override
    public void g() {
        super.g();
        h().unregisterOnGroupValueUpdateListener(valueUpdateListener);
    }

    private void setTopContainerVisible(boolean visible) {
        if (visible) {
            topContainer.setVisibility(View.VISIBLE);
        } else {
            topContainer.setVisibility(View.GONE);
        }
    }

    private void setNextTextVisible(boolean visible) {
        nextText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setCompleteVisible(boolean visible) {
        // For example, setCompleteVisible(false) gives b(View.GONE) and stores false, so a later
        // c() does not bring the cover back.
        b(visible ? View.VISIBLE : View.GONE);
        h().putBoolean("complete_show", visible);
    }

    @Override
    public void d(int eventCode, Bundle bundle) {
        // Any code other than these three leaves both the view and the stored flag unchanged.
        switch (eventCode) {
            // player events that hide the cover
            case -99001:
            case -99015:
                setCompleteVisible(false);
                break;
            // player event that shows the cover
            case -99016:
                setCompleteVisible(true);
                break;
        }
    }

    @Override
    public void e(int eventCode, Bundle bundle) {

    }

    @Override
    public void f(int eventCode, Bundle bundle) {

    }

    @Override
    public View a(Context context) {
        return View.inflate(context, R.layout.layout_complete_cover, null);
    }

    @Override
    public int e() {
        return d(20);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cover_player_complete_image_view_back_icon:
                    a(-100, null);
                    break;
                case R.id.iv_replay_btn:
                    // Order matters: the cover is hidden and "complete_show" cleared before code
                    // 114 goes out, so anything reacting to 114 sees the cover already gone.
                    e(null);
                    setCompleteVisible(false);
                    a(114, null);
                    break;
                case R.id.ll_friend_circle:
                    a(110, null);
                    break;
                case R.id.ll_wechat:
                    a(111, null);
                    break;
                case R.id.ll_qq:
                    a(112, null);
                    break;
                case R.id.ll_sina:
                    a(113, null);
                    break;
                case R.id.ll_qzone:
                    a(116, null);
                    break;
            }
        }
    };
    /**
     * Receives updates only for the keys returned by a(), so the key check below is a second
     * guard.
     */
    private IReceiverGroup.OnGroupValueUpdateListener valueUpdateListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] a() {
            return new String[]{"is_has_next"};
        }

        @Override
        public void a(String key, Object value) {
            if (key.equals("is_has_next")) {
                // The unboxing cast throws if the value is null or not a Boolean.
                setNextTextVisible((boolean) value);
            }
        }
    };
}
