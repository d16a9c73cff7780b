package com.elnevan.lite.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.elnevan.lite.GlobalParams;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.bean.InitInfo;
import com.elnevan.lite.network.ServiceGenerator;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shares a post (as a link to its H5 page) or a prepared web page to a platform, and records the
 * shares of posts with the server. The type says what was shared: 0 a post from a list, 1 a post
 * from its player, 2 a picture of a post.
 */
public class ShareHelper {

    public static void share(final Activity activity, final SHARE_MEDIA platform, final FeedListBean feed, final int type) {
        if (activity == null || feed == null) {
            return;
        }
        UMWeb web = new UMWeb(shareUrl(activity, feed));
        String text = TextUtils.isEmpty(feed.getTitle()) ? feed.getContent() : feed.getTitle();
        web.setTitle(TextUtils.isEmpty(text) ? activity.getString(R.string.app_name) : text);
        web.setDescription(TextUtils.isEmpty(feed.getContent()) ? activity.getString(R.string.app_name) : feed.getContent());
        web.setThumb(thumb(activity, feed));
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(new ShareListener() {
            @Override
            public void onResult(SHARE_MEDIA sharedTo) {
                super.onResult(sharedTo);
                recordShare(sharedTo, feed, type, activity);
            }
        }).share();
    }

    /** Shares a web page prepared by the caller. */
    public static void share(Activity activity, SHARE_MEDIA platform, UMWeb web) {
        new ShareAction(activity).setPlatform(platform).withMedia(web).setCallback(new ShareListener()).share();
    }

    /** Tells the server a post was shared; the answer is not needed. */
    public static void recordShare(SHARE_MEDIA platform, FeedListBean feed, int type, Activity activity) {
        if (feed == null) {
            return;
        }
        ServiceGenerator.getApiService().shareAdd(feed.getId(), Preferences.getUserId(), GlobalParams.imei,
                String.valueOf(type), platform == null ? "" : platform.name()).enqueue(new Callback<Bean>() {
            @Override
            public void onResponse(Call<Bean> call, Response<Bean> response) {
            }

            @Override
            public void onFailure(Call<Bean> call, Throwable t) {
            }
        });
    }

    private static String shareUrl(Activity activity, FeedListBean feed) {
        InitInfo initInfo = Preferences.getObject("publish_init_cache", InitInfo.class);
        String domain = initInfo == null || TextUtils.isEmpty(initInfo.getH5Domain())
                ? activity.getString(R.string.base_url) : initInfo.getH5Domain() + "/";
        return domain + "share?feedId=" + feed.getId();
    }

    /** The first picture of the post, the first frame of its video, or the app's share icon. */
    private static UMImage thumb(Activity activity, FeedListBean feed) {
        if (feed.getImglist() != null && !feed.getImglist().isEmpty()) {
            FeedListBean.ImageInfo image = feed.getImglist().get(0);
            String url = TextUtils.isEmpty(image.getThumbnail()) ? image.getUrl() : image.getThumbnail();
            if (!TextUtils.isEmpty(url)) {
                return new UMImage(activity, url);
            }
        }
        if (feed.getVideos() != null && !feed.getVideos().isEmpty()
                && !TextUtils.isEmpty(feed.getVideos().get(0).getFirstpic())) {
            return new UMImage(activity, feed.getVideos().get(0).getFirstpic());
        }
        return new UMImage(activity, R.mipmap.share_default_icon);
    }

    /** Tells the user how a share went. */
    private static class ShareListener implements UMShareListener {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast(R.string.share_success);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast(R.string.share_fail);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast(R.string.cancel_share);
        }
    }
}
