package com.elnevan.lite.pagejump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;

import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.LotteryTicketBean;
import com.elnevan.lite.bean.TopicBean;
import com.elnevan.lite.bean.UserInfo;
import com.elnevan.lite.bean.WebParamsBean;
import com.elnevan.lite.ui.base.CommonWebviewActivity;
import com.elnevan.lite.ui.chains.detail.ChainsDetailActivity;
import com.elnevan.lite.ui.chains.publish.PublishChainsActivity;
import com.elnevan.lite.ui.comment.CommentDetailActivity;
import com.elnevan.lite.ui.detail.slide.DetailSlideActivity;
import com.elnevan.lite.ui.home.HomeNewActivity;
import com.elnevan.lite.ui.home.fragment.topic.MoreTopicActivity;
import com.elnevan.lite.ui.invitefriend.InvitedFriendsActivity;
import com.elnevan.lite.ui.login.LoginSignUpActivity;
import com.elnevan.lite.ui.lottery.LotteryTicketActivity;
import com.elnevan.lite.ui.lottery.detail.LotteryDetailActivity;
import com.elnevan.lite.ui.personal.AboutActivity;
import com.elnevan.lite.ui.personal.AccountManageActivity;
import com.elnevan.lite.ui.personal.BlacklistActivity;
import com.elnevan.lite.ui.personal.center.PersonalCenterActivity;
import com.elnevan.lite.ui.personal.center.followfans.FollowFansActivity;
import com.elnevan.lite.ui.personal.modify.EditProfileActivity;
import com.elnevan.lite.ui.personal.wallet.CashRecordActivity;
import com.elnevan.lite.ui.personal.wallet.MyWalletActivity;
import com.elnevan.lite.ui.personal.withdrawal.WithdrawalActivity;
import com.elnevan.lite.ui.photo.PhotoActivity;
import com.elnevan.lite.ui.publish.PublishActivity;
import com.elnevan.lite.ui.publish.PublishFailActivity;
import com.elnevan.lite.ui.search.all.SearchAllActivity;
import com.elnevan.lite.ui.search.topic.TopicSearchActivity;
import com.elnevan.lite.ui.topicdetail.TopicDetailActivity;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.video.playvideo.VideoCommentPageActivity;

import java.util.ArrayList;

/**
 * Opens the app's screens with the extras each one reads.
 */
public class PageJumpIn {
    public static void jumpToHome(Context context) {
        context.startActivity(new Intent(context, HomeNewActivity.class));
    }

    /** Home, on the page with this tag (e.g. "tag_task"). */
    public static void jumpToMainTab(Context context, String pageTag) {
        context.startActivity(new Intent(context, HomeNewActivity.class).putExtra("HOME_TYPE_PAGE", pageTag));
    }

    public static void jumpToLogin(Context context) {
        context.startActivity(new Intent(context, LoginSignUpActivity.class));
    }

    /** Login, then the page that jumpByType opens for this type and parameter. */
    private static void jumpToLogin(Context context, String jumpType, String param) {
        context.startActivity(new Intent(context, LoginSignUpActivity.class)
                .putExtra(LoginSignUpActivity.KEY_JUMP_TYPE, jumpType)
                .putExtra(LoginSignUpActivity.KEY_PARAM, param));
    }

    /** The login screen in one of its other modes, e.g. "bindphone". */
    public static void jumpToPage(Context context, String bindType) {
        context.startActivity(new Intent(context, LoginSignUpActivity.class).putExtra("TYPE_BIND_PHONE", bindType));
    }

    public static void jumpToPersonalCenter(Context context, UserInfo userInfo) {
        context.startActivity(new Intent(context, PersonalCenterActivity.class).putExtra("USER_INFO", userInfo));
    }

    /** The following ("TYPE_FOLLOW") or fans ("TYPE_FANS") list of a user. */
    public static void jumpToFollowList(Context context, String userId, String formId) {
        context.startActivity(new Intent(context, FollowFansActivity.class)
                .putExtra("USER_ID", userId)
                .putExtra("FORM_ID", formId));
    }

    /** A post's detail; formId "TYPE_FEED_COMMENT" opens it at its comments. */
    public static void jumpToFeedDetail(Context context, FeedListBean feed, String formId) {
        context.startActivity(new Intent(context, DetailSlideActivity.class)
                .putExtra("FORM_ID", formId)
                .putExtra("FEED_ID", feed.getId())
                .putExtra("FEED_BEAN", feed));
    }

    /** A post's detail by id alone: the detail loads the post from the server. */
    public static void jumpToFeedDetail(Context context, String feedId) {
        context.startActivity(new Intent(context, DetailSlideActivity.class).putExtra("FEED_ID", feedId));
    }

    /** A chain post (category 4). */
    public static void jumpToSourceFeed(Context context, FeedListBean feed) {
        context.startActivity(new Intent(context, ChainsDetailActivity.class).putExtra("FEED_BEAN", feed));
    }

    public static void jumpToCommentDetail(Context context, String feedId, String commentId) {
        context.startActivity(new Intent(context, CommentDetailActivity.class)
                .putExtra("FEED_ID", feedId)
                .putExtra("FEED_COMMENT_ID", commentId));
    }

    public static void jumpToTopicDetail(Context context, TopicBean.TopicInfo topicInfo) {
        context.startActivity(new Intent(context, TopicDetailActivity.class).putExtra("TOPIC_INFO", topicInfo));
    }

    /** The topics of one section type ("see more"). */
    public static void jumpToTopicType(Context context, String topicType) {
        context.startActivity(new Intent(context, MoreTopicActivity.class).putExtra("TOPIC_TYPE", topicType));
    }

    public static void jumpToSelectTopic(Activity activity) {
        activity.startActivity(new Intent(activity, TopicSearchActivity.class));
    }

    public static void jumpToSearch(Activity activity) {
        activity.startActivity(new Intent(activity, SearchAllActivity.class));
    }

    /** The picture viewer: the post's pictures from a position, or one user avatar. */
    public static void jumpToImagePreview(Context context, int position, ArrayList<FeedListBean.ImageInfo> images,
                                          FeedListBean feed, String userImage) {
        context.startActivity(new Intent(context, PhotoActivity.class)
                .putExtra("PICTURE_POSITION", position)
                .putExtra("IMAGE_PATH", images)
                .putExtra("IMAGE_BEAN", feed)
                .putExtra("USER_IMAGE", userImage));
    }

    /** The full-screen player of a comment's video. */
    public static void jumpToCommentVideo(Context context, FeedListBean.VideoInfo videoInfo) {
        context.startActivity(new Intent(context, VideoCommentPageActivity.class).putExtra("VIDEO_ITEM_DATA", videoInfo));
    }

    public static void jumpToWebView(Context context, String url, String title) {
        context.startActivity(new Intent(context, CommonWebviewActivity.class)
                .putExtra("WEB_URL", url)
                .putExtra("WEB_TITLE", title));
    }

    /** A web page a page asked for; isLogin "1" asks for login first. */
    public static void jumpToWebByType(Activity activity, String type, String url, String isLogin) {
        if ("1".equals(isLogin) && !Preferences.isLogin()) {
            jumpToLogin(activity, type, url);
        } else {
            jumpToWebView(activity, url, "");
        }
    }

    /** An app page a web page asked for. */
    public static void jumpToAppView(Activity activity, WebParamsBean params) {
        jumpByType(activity, params.getType(), params.getParam());
    }

    /**
     * The app's router: "1" a post (param = its id), "19" the lottery tickets, and web pages for the
     * other types whose param is a URL ("3"-"5" the games, "18" the scratch card).
     */
    public static void jumpByType(Context context, String type, String param) {
        if ("1".equals(type)) {
            jumpToFeedDetail(context, param);
        } else if ("19".equals(type)) {
            context.startActivity(new Intent(context, LotteryTicketActivity.class));
        } else if (!TextUtils.isEmpty(param) && param.startsWith("http")) {
            jumpToWebView(context, param, "");
        }
    }

    public static void openPublish(Context context) {
        context.startActivity(new Intent(context, PublishActivity.class));
    }

    public static void openPublish(Context context, TopicBean.TopicInfo topicInfo) {
        context.startActivity(new Intent(context, PublishActivity.class).putExtra("TOPIC_INFO", topicInfo));
    }

    /** The publish-failed page; the background publishing service opens it. */
    public static void toPublishFailPage(Context context) {
        context.startActivity(new Intent(context, PublishFailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Publishing a new chain (接龙). */
    public static void jumpToDzjlPublish(Activity activity) {
        activity.startActivity(new Intent(activity, PublishChainsActivity.class));
    }

    /** The chain page's left bottom button: a new chain of one's own. */
    public static void openBottomLeftPage(Activity activity) {
        jumpToDzjlPublish(activity);
    }

    public static void jumpToLotteryDetail(Activity activity, LotteryTicketBean ticket, Pair<View, String> sharedView) {
        Intent intent = new Intent(activity, LotteryDetailActivity.class).putExtra("LOTTERY_BEAN", ticket);
        ActivityCompat.startActivity(activity, intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedView).toBundle());
    }

    public static void jumpToEditProfile(Activity activity) {
        activity.startActivity(new Intent(activity, EditProfileActivity.class));
    }

    public static void jumpToWallet(Activity activity) {
        activity.startActivity(new Intent(activity, MyWalletActivity.class));
    }

    public static void jumpToWithdraw(Activity activity) {
        activity.startActivity(new Intent(activity, WithdrawalActivity.class));
    }

    /** The cash withdrawal records, from the withdrawal page's title bar. */
    public static void jumpToCashRecord(Activity activity) {
        activity.startActivity(new Intent(activity, CashRecordActivity.class));
    }

    public static void jumpToInvitationList(Activity activity) {
        activity.startActivity(new Intent(activity, InvitedFriendsActivity.class));
    }

    public static void toAccountManage(Activity activity) {
        activity.startActivity(new Intent(activity, AccountManageActivity.class));
    }

    public static void toBlacklist(Activity activity) {
        activity.startActivity(new Intent(activity, BlacklistActivity.class));
    }

    public static void toAbout(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    /** The system's settings page of this app, where a denied permission can be granted. */
    public static void jumpToAppSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
