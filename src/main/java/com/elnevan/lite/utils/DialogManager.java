/*
 * Builds and shows the app's modal dialogs from inflated layouts. Each static method wraps its
 * view in a DialogView, shows it only while the activity is alive, and returns it so callers can
 * dismiss it. Most buttons either pass the click to a caller-supplied listener or dismiss the
 * dialog directly. The share dialog's collection button changes the icon, the feed's flag and an
 * event-bus post before the server call, and restoreCollection rolls all three back when the call
 * fails. Its report button opens a private reason dialog that calls reportFeed, and its uncollect
 * path asks for confirmation through showCommonDialog.
 */
package com.elnevan.lite.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.SigninBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.network.ServiceGenerator;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.widget.DialogView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogManager {

    /**
     * 构造拍照的对话框
     */
    public static DialogView showTakePhotoDialog(Activity activity, View.OnClickListener onClickListener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_take_photo, null);
        // Take-photo and choose-photo both go to the caller's listener, which must tell them apart
        // by view id. Neither one dismisses the dialog; only the cancel text below does.
        mView.findViewById(R.id.take_phone_rb).setOnClickListener(onClickListener);
        mView.findViewById(R.id.choose_phone_rb).setOnClickListener(onClickListener);
        // Every dialog in this class calls showTitle(false) and showBottom(false), so what the
        // user sees comes from the inflated layout.
        DialogView dialog =
                new DialogView(activity, mView, 3, true).showTitle(false).showBottom(false);
        // The dialog is built even when the activity is null or finishing, and it is still
        // returned unshown in that case.
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        // The cancel listener is attached after show() and refers to this local dialog, so it
        // dismisses exactly this instance.
        mView.findViewById(R.id.take_phone_cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * 分享对话框
     */
    public static DialogView showShareDialog(final Activity activity, FeedListBean feedListBean, boolean is_show_download, boolean is_show_report,
                                             final View.OnClickListener listener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_share, null);
        // Each of the five share channels logs a click_share_channel event with its channel name,
        // then passes the click to the caller. When listener is null the click does nothing, not
        // even the tracking upload, and the dialog stays open.
        mView.findViewById(R.id.rl_share_friend_circle).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    AppTrackUpload.uploadEvent(activity, "click_share_channel", "button_mode",
                            "moment");
                    listener.onClick(v);
                }
            }
        });
        mView.findViewById(R.id.rl_share_wechat).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    AppTrackUpload.uploadEvent(activity, "click_share_channel", "button_mode",
                            "WeChat");
                    listener.onClick(v);
                }
            }
        });
        mView.findViewById(R.id.rl_share_qq).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    AppTrackUpload.uploadEvent(activity, "click_share_channel", "button_mode",
                            "QQ");
                    listener.onClick(v);
                }
            }
        });
        mView.findViewById(R.id.rl_share_sina).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    AppTrackUpload.uploadEvent(activity, "click_share_channel", "button_mode",
                            "Weibo");
                    listener.onClick(v);
                }
            }
        });
        mView.findViewById(R.id.rl_share_qzone).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    AppTrackUpload.uploadEvent(activity, "click_share_channel", "button_mode",
                            "QZone");
                    listener.onClick(v);
                }
            }
        });
        final RelativeLayout rl_download = (RelativeLayout) mView.findViewById(R.id.rl_download);
        final RelativeLayout rl_report = (RelativeLayout) mView.findViewById(R.id.rl_report);
        LinearLayout ll_other = (LinearLayout) mView.findViewById(R.id.ll_other);
        View share_line = mView.findViewById(R.id.share_line);
        // Download follows the same pattern as the channels: it tracks and forwards only when a
        // listener exists, and it does not dismiss the dialog.
        rl_download.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    AppTrackUpload.uploadEvent(activity, "click_download", "button_mode",
                            "download_video");
                    listener.onClick(v);
                }
            }
        });
        final ImageView collectionIcon = (ImageView) mView.findViewById(R.id.iv_collection);
        // The icon starts from the feed's collected flag, where 1 means collected. With a null
        // feed the layout's default image is kept.
        if (feedListBean != null) {
            collectionIcon.setImageResource(feedListBean.isCollected() == 1 ? R.mipmap.collection_select_icon : R.mipmap.collection_normal_icon);
        }
        // Example: download false and report true hides rl_download, shows rl_report, and keeps
        // share_line and ll_other visible. The line and the row group disappear only when both
        // flags are false.
        rl_download.setVisibility(is_show_download ? View.VISIBLE : View.GONE);
        rl_report.setVisibility(is_show_report ? View.VISIBLE : View.GONE);
        share_line.setVisibility((!is_show_download) && (!is_show_report) ? View.GONE : View.VISIBLE);
        ll_other.setVisibility(is_show_download || is_show_report? View.VISIBLE : View.GONE);
        // Declared final because the cancel, report and collection listeners below close over it.
        final DialogView dialog =
                new DialogView(activity, mView, 7, true).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }

        // A final copy for the inner listeners. It can still be null, and each listener that uses
        // it checks for that.
        final FeedListBean feed = feedListBean;
        mView.findViewById(R.id.tv_share_cancel_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        rl_report.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Report first closes the share dialog, then stops silently for a null feed. For a
                // logged-in user whose id equals the poster's id it shows a toast instead.
                // Otherwise it opens the reason dialog.
                dialog.dismiss();
                if (feed == null){
                    return;
                }
                if (Preferences.getUserInfo() != null && feed != null && feed.getUserInfo() != null) {
                    if (Preferences.getUserId().equals(feed.getUserInfo().getId())) {
                        ToastUtils.showToast("不可举报自己的发帖");
                        return;
                    }
                }
                // Only the id is passed on, read from the feed at click time.
                showFeedReportDialog(activity, feed.getId());
            }
        });
        mView.findViewById(R.id.rl_collection).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {

                // The network check runs only when activity is non-null. When offline, the click
                // shows a toast and leaves the dialog open.
                if (activity != null) {
                    if (!NetworkUtils.isNetworkAvailable(activity)) {
                        ToastUtils.showToast(StringUtils.getString(R.string.network_check));
                        return;
                    }
                }

                // There are three outcomes. A logged-in user with a collected feed is asked to
                // confirm before uncollecting. A logged-in user otherwise collects at once. A
                // logged-out user sees the dialog close and the login page open.
                if (Preferences.isLogin()) {
                    if (feed != null && feed.isCollected() == 1) {
                        // In showCommonDialog the left button carries 确认 here, so the first
                        // listener below does the uncollect and the second only closes the share
                        // dialog. The confirmation dialog dismisses itself before either one runs.
                        DialogManager.showCommonDialog(activity, "确定要取消收藏吗？", "", "确认", "不了", true, false,
                                new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        // The icon, the local flag and the event all change before
                                        // the request is sent. If the request fails, they are
                                        // restored and posted again.
                                        collectionIcon.setImageResource(
                                                R.mipmap.collection_normal_icon);
                                        feed.setCollected(0);
                                        ToastUtils.showToast("取消成功");
                                        dialog.dismiss();
                                        // Observers receive the feed object itself under
                                        // TYPE_DIALOG_COLLECTION and can read its already-updated
                                        // flag.
                                        BaseEvent event = EventFactory.createEvent();
                                        event.type = "TYPE_DIALOG_COLLECTION";
                                        event.data = feed;
                                        EventBusUtils.post(event);

                                        ServiceGenerator.getApiService()
                                                .cancelCollectionFeed(feed.getId())
                                                .enqueue(new Callback<Bean>() {
                                                    @Override public void onResponse(Call<Bean> call,
                                                                                     Response<Bean> response) {
                                                        // Any response that is not HTTP-successful with a
                                                        // body whose code is 1 counts as failure.
                                                        // restoreCollection then sets the flag back to 1,
                                                        // the value before this click.
                                                        if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                                                            restoreCollection(collectionIcon, feed, 1);
                                                        }
                                                    }

                                                    @Override public void onFailure(Call<Bean> call, Throwable t) {
                                                        restoreCollection(collectionIcon, feed, 1);
                                                    }
                                                });
                                    }
                                }, new View.OnClickListener() {
                                    @Override public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                    } else {

                        // In the collect path the caller's listener runs first, before any local
                        // change, and it receives the same clicked view.
                        if (listener != null) {
                            listener.onClick(v);
                        }
                        collectionIcon.setImageResource(R.mipmap.collection_select_icon);
                        // A null feed skips the flag update, but the event is still posted with
                        // null data and the request is sent with the id "0".
                        if (feed != null) {
                            feed.setCollected(1);
                        }
                        ToastUtils.showToast("收藏成功");
                        dialog.dismiss();
                        BaseEvent event = EventFactory.createEvent();
                        event.type = "TYPE_DIALOG_COLLECTION";
                        event.data = feed;
                        EventBusUtils.post(event);

                        ServiceGenerator.getApiService()
                                .collectFeed(feed != null ? feed.getId() : "0")
                                .enqueue(new Callback<Bean>() {
                                    @Override public void onResponse(Call<Bean> call,
                                                                     Response<Bean> response) {
                                        // The same success rule as the uncollect path applies. On
                                        // failure the state returns to 0, the value before this
                                        // click.
                                        if (!response.isSuccessful() || response.body() == null || response.body().getCode() != 1) {
                                            restoreCollection(collectionIcon, feed, 0);
                                        }
                                    }

                                    @Override public void onFailure(Call<Bean> call, Throwable t) {
                                        restoreCollection(collectionIcon, feed, 0);
                                    }
                                });
                    }
                } else {
                    // For a logged-out user the share dialog closes before the login page opens.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    PageJumpIn.jumpToLogin(activity);
                }
            }
        });
        return dialog;
    }

    /**
     * Sets the icon and the feed's flag back to the given value: 1 shows the selected icon and any
     * other value the normal one. It then shows a failure toast and posts TYPE_DIALOG_COLLECTION
     * again, so listeners that reacted to the early event can update. Callers pass the value held
     * before their change: 1 after a failed uncollect, 0 after a failed collect.
     */
    private static void restoreCollection(ImageView icon, FeedListBean feed, int collected) {
        icon.setImageResource(collected == 1 ? R.mipmap.collection_select_icon : R.mipmap.collection_normal_icon);
        if (feed != null) {
            feed.setCollected(collected);
        }
        ToastUtils.showToast("操作失败");
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_DIALOG_COLLECTION";
        event.data = feed;
        EventBusUtils.post(event);
    }

    /**
     * Uses the same layout as showReportOptionsDialog, but here all seven options share one
     * listener that sends the report itself.
     */
    private static void showFeedReportDialog(Activity activity, final String feedId) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_report, null);
        final DialogView dialog =
                new DialogView(activity, mView, 2, true).showTitle(false).showBottom(false);
        // The tapped view's text becomes the report reason, so tv1 to tv7 must be TextViews. The
        // dialog closes whether the report is sent or the feed id is empty.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(feedId)) {
                    reportFeed(feedId, Preferences.getUserId(), ((TextView) v).getText().toString());
                } else {
                    ToastUtils.showToast("帖子id为空");
                }
                dialog.dismiss();
            }
        };
        mView.findViewById(R.id.tv1).setOnClickListener(listener);
        mView.findViewById(R.id.tv2).setOnClickListener(listener);
        mView.findViewById(R.id.tv3).setOnClickListener(listener);
        mView.findViewById(R.id.tv4).setOnClickListener(listener);
        mView.findViewById(R.id.tv5).setOnClickListener(listener);
        mView.findViewById(R.id.tv6).setOnClickListener(listener);
        mView.findViewById(R.id.tv7).setOnClickListener(listener);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        mView.findViewById(R.id.take_phone_cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    private static void reportFeed(String feedId, String toUserId, String reason) {
        // The imei and "1" are fixed arguments. Only the feed, the user and the reason vary
        // between calls.
        ServiceGenerator.getApiService()
                .report(feedId, toUserId, GlobalParams.imei, "1", reason)
                .enqueue(new Callback<Bean>() {
                    @Override
                    public void onResponse(Call<Bean> call, Response<Bean> response) {
                        // The server's message is shown for any HTTP-successful response with a
                        // body. Its code field is not consulted, so success and rejection messages
                        // are shown the same way.
                        if (response.body() != null && response.isSuccessful()) {
                            Bean bean = response.body();
                            if (bean != null) {
                                ToastUtils.showToast(bean.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<Bean> call, Throwable t) {

                    }
                });
    }

    /**
     * 退出登录对话框
     */
    public static DialogView showLogoutDialog(Activity activity, View.OnClickListener onClickListener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_lagout, null);
        // Only tv_ok reaches the caller. tv_cancel closes the dialog without notifying it.
        mView.findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
        DialogView dialog =
                new DialogView(activity, mView, 1, true).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        mView.findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * 发布返回取消对话框
     */
    public static DialogView showPublishBackDialog(Activity activity, View.OnClickListener onClickListener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_publish_back, null);
        // Both buttons go to the caller's listener and neither dismisses here, so the caller must
        // close the returned dialog itself.
        mView.findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tv_cancel).setOnClickListener(onClickListener);
        DialogView dialog =
                new DialogView(activity, mView, 1, true).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 举报的原因选择对话框
     */
    public static DialogView showReportOptionsDialog(Activity activity, View.OnClickListener onClickListener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_report, null);
        // Unlike the private report dialog, option clicks go straight to the caller and do not
        // dismiss. Only the cancel text closes the dialog here.
        mView.findViewById(R.id.tv1).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tv2).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tv3).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tv4).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tv5).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tv6).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tv7).setOnClickListener(onClickListener);
        DialogView dialog =
                new DialogView(activity, mView, 2, true).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        mView.findViewById(R.id.take_phone_cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * 版本更新对话框
     */
    public static DialogView showVersionDialog(Activity activity, String desc, View.OnClickListener onClickListener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_version, null);
        // Confirm and the close image share the caller's listener, and nothing here dismisses on
        // those clicks. The caller handles both by view id.
        mView.findViewById(R.id.tv_ok).setOnClickListener(onClickListener);
        mView.findViewById(R.id.imgCancel).setOnClickListener(onClickListener);
        TextView tvVersionDesc = (TextView) mView.findViewById(R.id.tvVersionDesc);
        tvVersionDesc.setText(desc);
        DialogView dialog =
                new DialogView(activity, mView, 5, false).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 邀请码对话框
     */
    public static DialogView showInvitationCodeDialog(Activity activity) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_invatation_code, null);
        DialogView dialog =
                new DialogView(activity, mView, 5, true).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        // iv_close is the only view that gets a listener in this method, and it dismisses.
        mView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 签到对话框
     */
    public static DialogView showSigninDialog(Activity activity, SigninBean signinBean, View.OnClickListener onClickListener) {
        // Returns null for a destroyed activity before inflating anything, so callers must handle
        // a null result. Every other method here returns a dialog.
        if (ActivityUtils.isActivityDestroyed(activity))
            return null;
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_signin_new, null);
        mView.findViewById(R.id.imgCancel).setOnClickListener(onClickListener);

        TextView tvDate = (TextView) mView.findViewById(R.id.tvDate);
        TextView tvDay = (TextView) mView.findViewById(R.id.tvDay);
        TextView tvShould = (TextView) mView.findViewById(R.id.tvShould);
        TextView tvContent = (TextView) mView.findViewById(R.id.tvContent);

        // The date texts come from the current time, not from signinBean. Only the should/avoid
        // line, the content and the banner depend on it.
        tvDate.setText(TimeUtils.formatCurrentTime("yyyy年MM月") + "  " + TimeUtils.getCurrentWeekday());
        tvDay.setText(TimeUtils.formatCurrentTime("dd"));

        if (signinBean != null && signinBean.getCalendarInfo() != null) {
            String should = signinBean.getCalendarInfo().getShould();
            String avoid = signinBean.getCalendarInfo().getAvoid();
            // Example: should "A" and avoid "B" give "A  B", while an empty avoid gives just "A".
            tvShould.setText(TextUtils.isEmpty(avoid) ? should : should + "  " + signinBean.getCalendarInfo().getAvoid());
            tvContent.setText(signinBean.getCalendarInfo().getContent());
            // The banner URL is loaded into img with centerCrop as the default request option.
            Glide.with(activity)
                    .setDefaultRequestOptions(new RequestOptions().centerCrop())
                    .load(signinBean.getCalendarInfo().getBanner_url())
                    .into((ImageView) mView.findViewById(R.id.img));
        } else {
            // Without calendar data both texts become a single space and no banner is loaded.
            tvShould.setText(" ");
            tvContent.setText(" ");
        }

        DialogView dialog =
                new DialogView(activity, mView, 5, false).showTitle(false).showBottom(false);
        // The width is the screen width minus ScreenUtils.dp2px(activity, 4f), and the height
        // wraps the content. These attributes are set on the dialog's window before show().
        int dimession = ScreenUtils.getScreenWidth((Context) activity) - ScreenUtils.dp2px(activity, 4f * 1);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = dimession;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 引豆获得的对话框
     */
    public static DialogView showBeansObtainedDialog(Activity activity, String beansSum) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_obtain_beans, null);
        TextView tv_beans_num = (TextView) mView.findViewById(R.id.tv_beans_num);
        // The count is shown with a leading plus sign, so "20" displays as "+20".
        tv_beans_num.setText("+" + beansSum);
        // This is the only dialog here built with the five-argument constructor, passing the
        // CommonDialog2 style.
        DialogView dialog =
                new DialogView(activity, mView, 8, true, R.style.CommonDialog2).showTitle(
                        false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 通知对话框
     */
    public static DialogView showNoticeDialog(Activity activity, View.OnClickListener onClickListener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_notice, null);
        // Both buttons go to the caller and neither dismisses here.
        mView.findViewById(R.id.tvRight).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tvLeft).setOnClickListener(onClickListener);
        DialogView dialog =
                new DialogView(activity, mView, 5, false).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * IM黑名单功能对话框
     */
    public static DialogView showBlacklistDialog(Activity activity, boolean blacklisted, View.OnClickListener onClickListener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_im_more, null);
        mView.findViewById(R.id.tv1).setOnClickListener(onClickListener);
        mView.findViewById(R.id.tv2).setOnClickListener(onClickListener);
        TextView tv1 = (TextView) mView.findViewById(R.id.tv1);
        // tv1's label depends on blacklisted. The caller receives clicks on tv1 and tv2 and must
        // choose the action by view id and its own blacklisted state. Only the cancel text is
        // dismissed here.
        if (blacklisted) {
            tv1.setText("移出黑名单");
        } else {
            tv1.setText("加入黑名单");
        }
        final DialogView dialog =
                new DialogView(activity, mView, 7, true).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        mView.findViewById(R.id.take_phone_cancel_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
        return dialog;
    }

    /**
     * 通用的确认对话框
     */
    public static DialogView showCommonDialog(Activity activity, final String title, final String content, final String leftText,
                                              final String rightText, boolean isTitleCenter, boolean isContentCenter,
                                              final View.OnClickListener leftClickListener, final View.OnClickListener rightClickListener) {
        View mView = LayoutInflater.from(activity).inflate(R.layout.layout_dialog_common, null);
        TextView tv_title = (TextView) mView.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) mView.findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) mView.findViewById(R.id.tv_cancel);
        TextView tv_ok = (TextView) mView.findViewById(R.id.tv_ok);
        // An empty or null title or content hides that view entirely. The uncollect confirmation
        // relies on this, since it passes empty content.
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        if (TextUtils.isEmpty(content)) {
            tv_content.setVisibility(View.GONE);
        } else {
            tv_content.setVisibility(View.VISIBLE);
            tv_content.setText(content);
        }

        // The left text always goes on tv_cancel and the right text on tv_ok, whatever the words
        // are.
        tv_cancel.setText(leftText);
        tv_ok.setText(rightText);

        if (isTitleCenter) {
            tv_title.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            tv_title.setGravity(Gravity.NO_GRAVITY);
        }

        if (isContentCenter) {
            tv_content.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            tv_content.setGravity(Gravity.NO_GRAVITY);
        }

        final DialogView dialog =
                new DialogView(activity, mView, 9, true).showTitle(false).showBottom(false);
        if (activity != null && !activity.isFinishing()) {
            dialog.show();
        }
        // Both buttons dismiss first and then forward, so a caller's listener runs after this
        // dialog is closed. A null listener just dismisses.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                if (leftClickListener != null) {
                    leftClickListener.onClick(v);
                }
            }
        });

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                dialog.dismiss();
                if (rightClickListener != null) {
                    rightClickListener.onClick(v);
                }
            }
        });
        return dialog;
    }

    /**
     * Closes its dialog on click. The dialog field must be set before the listener is used.
     */
    static final class DismissClickListener implements View.OnClickListener {
        DialogView dialog;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Dismisses, then forwards to listener if one is set, the same order used by the buttons in
     * showCommonDialog.
     */
    static final class DismissThenForwardClickListener implements View.OnClickListener {
        DialogView dialog;
        View.OnClickListener listener;

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        }
    }

    /**
     * Forwards clicks to the wrapped listener and ignores them when it is null. It never dismisses
     * a dialog.
     */
    static final class ForwardClickListener implements View.OnClickListener {
        final View.OnClickListener rightClickListener;

        ForwardClickListener(View.OnClickListener onClickListener) {
            this.rightClickListener = onClickListener;
        }

        @Override
        public void onClick(View v) {
            if (this.rightClickListener != null) {
                this.rightClickListener.onClick(v);
            }
        }
    }
}
