/*
 * Drives PersonalCenterActivity, the user page, under Robolectric against the server started by
 * PersonalCenterTestBase, and checks both what the screen shows and what the server's rows hold
 * afterwards. Each test logs in or stays logged out, then opens a page with open, which waits
 * until the title shows the user's nickname. It then taps views with click, which advances the
 * clock 100 ms, and reads the screen each tap started with next. Pages differ by viewer: another
 * user's page has three tabs and the right menu, while the logged-in user's own page has four tabs
 * and the edit button.
 */
package com.elnevan.lite.ui.personal.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elnevan.lite.R;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.server.StandInServer;
import com.elnevan.lite.start.AppDriver;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.personal.center.followfans.FollowFansActivity;
import com.elnevan.lite.ui.personal.modify.EditProfileActivity;
import com.elnevan.lite.ui.personal.wallet.MyWalletActivity;
import com.elnevan.lite.ui.personal.center.publish.PublishFragment;
import com.elnevan.lite.ui.photo.PhotoActivity;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterActivityTest extends PersonalCenterTestBase {

    /**
     * Reads a TextView's text as a String; an id that is not a TextView fails with
     * ClassCastException, and one missing from the layout fails with NullPointerException.
     */
    private static String text(PersonalCenterActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Counts the pages of the ViewPager adapter; the tests expect 3 on another user's page and 4
     * on one's own.
     */
    private static int tabCount(PersonalCenterActivity activity) {
        return ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter().getCount();
    }

    /**
     * Only VISIBLE counts as shown: INVISIBLE and GONE both give false.
     */
    private static boolean shown(PersonalCenterActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void anotherUsersHeaderComesFromTheServer() {
        // User 1001 views 1002's page, so the header is filled for another user, and the relation
        // between the two decides which follow badges show.
        AppDriver.login(server, "1001");
        PersonalCenterActivity activity = open("1002");
        // The user and the counts come in two answers.
        AppDriver.waitUntil(() -> shown(activity, R.id.iv_attention_each_other)
                && "个性签名：爱拍视频".equals(text(activity, R.id.tv_signature)));

        // Counts are compared as the strings the header shows, filled from 1002's row on the
        // server.
        assertEquals("300", text(activity, R.id.tv_gold_coin_count));
        // Liked: the likes of 1002's posts (167) and comments (10); one hot comment; 1001 follows
        // 1002 and 1002 follows 1001.
        assertEquals("177", text(activity, R.id.tv_praise_count));
        assertEquals("1", text(activity, R.id.tv_comment_count));
        assertEquals("1", text(activity, R.id.tv_attention_count));
        assertEquals("1", text(activity, R.id.tv_fans_count));
        // Since 1001 already follows 1002, the follow button stays hidden; the mutual badge waited
        // on above shows in its place.
        assertFalse(shown(activity, R.id.ll_follow));
        // The right menu, which opens the report dialog, appears on another user's page; the edit
        // button appears only on one's own.
        assertTrue(shown(activity, R.id.iv_right_menu));
        assertFalse(shown(activity, R.id.iv_edit_btn));
        // Three tabs here against four on the own page, where the collections tab is added.
        assertEquals(3, tabCount(activity));
        // 1002 is a V user: the big V on the avatar and the authentication row with its tag.
        AppDriver.waitUntil(() -> shown(activity, R.id.iv_big_v) && shown(activity, R.id.ll_authentication));
        assertEquals("搞笑达人", text(activity, R.id.tv_authentication));
        assertFalse(shown(activity, R.id.iv_medal_icon));
    }

    @Test
    public void ownPageHasTheCollectionsTabAndItsEntries() {
        AppDriver.login(server, "1001");
        // One custom tag with canClick set to 1 is added to 1001's row before the page opens, so
        // the header builds a tag that the tap further down can open.
        JsonArray tags = new JsonArray();
        JsonObject tag = new JsonObject();
        tag.addProperty("name", "段子达人");
        tag.addProperty("canClick", 1);
        tags.add(tag);
        server.user("1001").add("customTags", tags);
        PersonalCenterActivity activity = open("1001");
        // The attention count turns 2 once the counts answer arrives; waitForAnswers then lets the
        // remaining requests finish before the screen's texts are read.
        AppDriver.waitUntil(() -> "2".equals(text(activity, R.id.tv_attention_count)));
        AppDriver.waitForAnswers();

        // The text list is the assertion message, so a failure prints what the screen held.
        List<String> texts = AppDriver.texts(activity);
        assertTrue(texts.toString(), texts.contains("收藏"));
        assertEquals(4, tabCount(activity));
        assertTrue(shown(activity, R.id.iv_edit_btn));
        assertFalse(shown(activity, R.id.ll_follow) || shown(activity, R.id.iv_be_attention)
                || shown(activity, R.id.iv_attention_each_other) || shown(activity, R.id.iv_right_menu));

        // Each tap is checked right away with next, which takes the next started intent off
        // Robolectric's queue, so taps and checks must stay paired in this order.
        click(activity.findViewById(R.id.iv_edit_btn));
        assertEquals(EditProfileActivity.class.getName(), next(activity).getComponent().getClassName());
        click(activity.findViewById(R.id.rl_cash));
        assertEquals(MyWalletActivity.class.getName(), next(activity).getComponent().getClassName());
        // The avatar preview gets the avatar URL from 1001's row as USER_IMAGE.
        click(activity.findViewById(R.id.iv_user_icon));
        Intent preview = next(activity);
        assertEquals(PhotoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(server.user("1001").get("avatar").getAsString(), preview.getStringExtra("USER_IMAGE"));
        // The tap goes to the parent of the tag's text view in the flow layout; withText only
        // matches a view that is shown.
        click((View) withText(activity.findViewById(R.id.tag_flow_layout), "段子达人").getParent());
        Intent web = next(activity);
        assertEquals(CommonWebviewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(activity.getString(R.string.tag_info_url), web.getStringExtra("WEB_URL"));
        // The fans count opens the follow and fans list for the page's user, with FORM_ID set to
        // TYPE_FANS.
        click(activity.findViewById(R.id.ll_fans));
        Intent fans = next(activity);
        assertEquals(FollowFansActivity.class.getName(), fans.getComponent().getClassName());
        assertEquals("1001", fans.getStringExtra("USER_ID"));
        assertEquals("TYPE_FANS", fans.getStringExtra("FORM_ID"));
    }

    @Test
    public void followThenUnfollowAfterTheConfirm() {
        AppDriver.login(server, "1001");
        // 1001 does not follow 1004, so the follow button shows and 1004's fans count starts at 0.
        PersonalCenterActivity activity = open("1004");
        AppDriver.waitUntil(() -> shown(activity, R.id.ll_follow));
        assertEquals("0", text(activity, R.id.tv_fans_count));

        // The button switches to the followed badge right after the tap, before the server
        // answers; the fans count changes only once the answer arrives, hence the wait.
        click(activity.findViewById(R.id.ll_follow));
        assertTrue(shown(activity, R.id.iv_be_attention));
        AppDriver.waitUntil(() -> "1".equals(text(activity, R.id.tv_fans_count)));
        // The follow is stored as 1004 in 1001's following list on the server.
        assertTrue(StandInServer.has(server.user("1001"), "following", "1004"));

        // Unfollowing goes through a confirm dialog: the latest dialog's title is checked, then
        // its confirm text is tapped.
        click(activity.findViewById(R.id.iv_be_attention));
        assertEquals("确定不再关注TA吗？", ((TextView) dialogView().findViewById(R.id.tv_title)).getText().toString());
        click(withText(dialogView(), "确定"));
        assertTrue(shown(activity, R.id.ll_follow));
        AppDriver.waitUntil(() -> "0".equals(text(activity, R.id.tv_fans_count)));
        assertFalse(StandInServer.has(server.user("1001"), "following", "1004"));
    }

    @Test
    public void followWhenLoggedOutOpensLogin() {
        // Logged out, a tap on follow must open the login screen and leave the button as it was.
        PersonalCenterActivity activity = open("1004");
        AppDriver.waitUntil(() -> shown(activity, R.id.ll_follow));
        click(activity.findViewById(R.id.ll_follow));
        assertEquals(LoginSignUpActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(shown(activity, R.id.ll_follow));
    }

    @Test
    public void reportTheUserWithTheTappedReason() {
        AppDriver.login(server, "1001");
        // The report starts from the right menu on 1003's page; the reason tapped is the dialog's
        // tv3 view.
        PersonalCenterActivity activity = open("1003");
        click(activity.findViewById(R.id.iv_right_menu));
        TextView reason = dialogView().findViewById(R.id.tv3);
        click(reason);
        // Exactly one row lands in the reports table, holding the reported user, the reporter,
        // type "2" and the tapped reason's text.
        AppDriver.waitUntil(() -> server.table("reports").size() == 1);
        JsonObject report = server.table("reports").get(0).getAsJsonObject();
        assertEquals("1003", report.get("objId").getAsString());
        assertEquals("1001", report.get("userId").getAsString());
        assertEquals("2", report.get("type").getAsString());
        assertEquals(reason.getText().toString(), report.get("reason").getAsString());
        AppDriver.waitUntil(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aSavedProfileEditShowsOnTheOwnPage() {
        AppDriver.login(server, "1001");
        PersonalCenterActivity activity = open("1001");
        // The server row changes after the page opened, so the new text can only reach the screen
        // through the refresh below.
        server.user("1001").addProperty("introduce", "改过的签名");
        // What the edit screen stores: the whole user the server returns.
        Preferences.saveUserInfo(new Gson().fromJson(server.selfView(server.user("1001")), UserInfo.class));
        // Posting the TYPE_MODIFY_PROFILE_SUCCESS event makes the open page reload its header; the
        // signature then shows its prefix followed by the new introduce text.
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_MODIFY_PROFILE_SUCCESS";
        EventBusUtils.post(event);
        AppDriver.waitUntil(() -> "个性签名：改过的签名".equals(text(activity, R.id.tv_signature)));
        // The tabs are rebuilt on this refresh yet stay at four.
        assertEquals(4, tabCount(activity));
        // The rebuilt tabs hold the user's posts once.
        RecyclerView posts = list(tab(activity, PublishFragment.class));
        // count is the number of 1001's posts on the server.
        int count = newest("posts", "1001", "createtimestamp").size();
        AppDriver.waitUntil(() -> posts.getAdapter().getItemCount() == count);
        // After the list reaches count, another second of clock time passes and the count must
        // still hold, so a second load appending the same posts again would show here.
        AppDriver.advance(1000);
        assertEquals(count, posts.getAdapter().getItemCount());
    }
}
