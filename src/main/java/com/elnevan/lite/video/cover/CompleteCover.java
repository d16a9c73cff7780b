/*
 * End-of-playback cover with back, replay and five share buttons, each of which passes its own
 * integer code to a. f() looks up the views, attaches one shared click listener and subscribes to
 * the "is_has_next" value; g() removes that subscription. setCompleteShown mirrors the shown state
 * under "complete_show", so c() can show the cover again later, and c() also applies
 * "complete_top_enable" to the top bar.
 */
package com.elnevan.lite.video.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.taurus.playerbase.receiver.BaseCover;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.video.play.AssistPlayer;

public class CompleteCover extends BaseCover {
    private ImageView backIcon;
    private TextView nextTextView;
    private LinearLayout topContainer;
    private LinearLayout shareLayout;

    public CompleteCover(Context context) {
        super(context);
    }

    @Override
    protected void c() {
        super.c();
        // This reads back the flag that setCompleteShown wrote, so a cover left showing is shown
        // again; a false value leaves the cover unchanged.
        if (h().getBoolean("complete_show")) {
            setCompleteShown(true);
        }
        // The top bar stays hidden when "complete_top_enable" was never set, because the default
        // is false.
        boolean topEnable = h().getBoolean("complete_top_enable", false);
        setTopContainerVisible(topEnable);
    }

    @Override
    protected void d() {
        super.d();
        // This passes View.GONE to b, the same value that setCompleteShown(false) passes.
        b(View.GONE);
    }

    @Override
    public void f() {
        super.f();

        topContainer = (LinearLayout) a(R.id.cover_player_complete_top_container);
        backIcon = (ImageView) a(R.id.cover_player_complete_image_view_back_icon);
        nextTextView = (TextView) a(R.id.tv_next);
        ImageView mReplay = (ImageView) a(R.id.iv_replay_btn);
        LinearLayout mFriendCircle = (LinearLayout) a(R.id.ll_friend_circle);
        LinearLayout mWeChat = (LinearLayout) a(R.id.ll_wechat);
        LinearLayout mQQ = (LinearLayout) a(R.id.ll_qq);
        LinearLayout mSina = (LinearLayout) a(R.id.ll_sina);
        LinearLayout mQZone = (LinearLayout) a(R.id.ll_qzone);
        shareLayout = (LinearLayout) a(R.id.layout_share);

        // All eight views share clickListener, which picks the action from the clicked view's id.
        mFriendCircle.setOnClickListener(clickListener);
        mWeChat.setOnClickListener(clickListener);
        mQQ.setOnClickListener(clickListener);
        mSina.setOnClickListener(clickListener);
        mQZone.setOnClickListener(clickListener);
        mReplay.setOnClickListener(clickListener);
        nextTextView.setOnClickListener(clickListener);
        backIcon.setOnClickListener(clickListener);


        // The next text starts hidden until groupValueListener receives an "is_has_next" value.
        setNextTextVisible(false);

        // The registration made here is removed in g(), so each f() should be paired with a g().
        h().registerOnGroupValueUpdateListener(groupValueListener);

    }

    @Override
    public void g() {
        super.g();
        h().unregisterOnGroupValueUpdateListener(groupValueListener);
    }

    private void setTopContainerVisible(boolean visible) {
        if (visible) {
            topContainer.setVisibility(View.VISIBLE);
        } else {
            topContainer.setVisibility(View.GONE);
        }
    }

    private void setNextTextVisible(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        nextTextView.setVisibility(visibility);
    }

    /**
     * The visibility goes to b, and the flag is stored so that c() can restore it. The share row
     * is shown in "play_normal" mode, hidden in "play_small" mode and left as it was in any other
     * mode.
     */
    private void setCompleteShown(boolean visible) {
        int visibility = View.GONE;
        if (visible) {
            visibility = View.VISIBLE;
        }
        b(visibility);
        h().putBoolean("complete_show", visible);
        if (AssistPlayer.getInstance().getPlayMode().equals("play_normal")) {
            shareLayout.setVisibility(View.VISIBLE);
        } else if (AssistPlayer.getInstance().getPlayMode().equals("play_small")) {
            shareLayout.setVisibility(View.GONE);
        }
    }

    private IReceiverGroup.OnGroupValueUpdateListener groupValueListener = new IReceiverGroup.OnGroupValueUpdateListener() {
        @Override
        public String[] a() {
            return new String[]{
                    "is_has_next"
            };
        }

        @Override
        public void a(String s, Object o) {
            if (s.equals("is_has_next")) {
                // The value is cast to Boolean, so whoever updates "is_has_next" must store a
                // Boolean there.
                setNextTextVisible((Boolean) o);
            }
        }
    };

    // -99016 shows the cover and marks the player as completed; -99001 and -99015 hide it
    @Override
    public void d(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -99001:
            case -99015:
                setCompleteShown(false);
                break;
            case -99016:
                setCompleteShown(true);
                AssistPlayer.getInstance().setCompleted(true);
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        private void doPrevious() {
            // Each helper passes its own code and a null bundle to a: -100 for back, 110 for
            // friend circle, 111 for WeChat, 112 for QQ, 113 for Weibo, 116 for QZone, and 114 for
            // replay.
            a(-100, null);
        }

        private void doWeChatShare() {
            a(111, null);
        }

        private void doQQShare() {
            a(112, null);
        }

        private void doWeiBoShare() {
            a(113, null);
        }

        private void doSpaceShare() {
            a(116, null);
        }

        private void doFriendCircleShare() {
            a(110, null);
        }

        private void doReplay() {
            FeedListBean feedListBean = Preferences.getObject("feed_bean", FeedListBean.class);
            if (AssistPlayer.getInstance().getSourcePage().equals("home")) {
            }else if (AssistPlayer.getInstance().getSourcePage().equals("detail")){
            }else if (AssistPlayer.getInstance().getSourcePage().equals("personal")){
            }else if (AssistPlayer.getInstance().getSourcePage().equals("topicdetail")){

            }
            // After e(null), the cover is hidden and "complete_show" is set to false before 114 is
            // sent, so a later c() will not show the cover again.
            e(null);
            setCompleteShown(false);
            a(114,null);
        }

        @Override
        public void onClick(View v) {
            // A click on a view whose id has no case below does nothing.
            int id = v.getId();
            switch (id) {
                case R.id.cover_player_complete_image_view_back_icon:
                    doPrevious();
                    break;
                case R.id.ll_wechat:
                    doWeChatShare();
                    break;
                case R.id.ll_qq:
                    doQQShare();
                    break;
                case R.id.ll_sina:
                    doWeiBoShare();
                    break;
                case R.id.ll_qzone:
                    doSpaceShare();
                    break;
                case R.id.ll_friend_circle:
                    doFriendCircleShare();
                    break;
                case R.id.iv_replay_btn:
                    doReplay();
                    break;
            }
        }
    };

    @Override
    public View a(Context context) {
        return View.inflate(context, R.layout.layout_complete_cover, null);
    }

    @Override
    public int e() {
        return d(20);
    }

    @Override
    public void e(int eventCode, Bundle bundle) {

    }

    @Override
    public void f(int eventCode, Bundle bundle) {

    }

}
