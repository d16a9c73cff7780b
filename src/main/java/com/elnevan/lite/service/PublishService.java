/*
 * Publishes queued feed posts one at a time from a list stored in Preferences under
 * publish_feed_list_cache. onStartCommand reloads the queue when a user is logged in and, unless a
 * publish is running, calls publishNext. publishNext drops the head entry if its media files are
 * missing, then passes the current head to publishFeed. publishFeed uploads any video or images
 * through PublishModel before posting; on success it removes the entry by create time, saves the
 * queue and calls publishNext again until the queue is empty, when the service stops. A failure
 * opens the publish-fail page and leaves the entry queued.
 */
package com.elnevan.lite.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.elnevan.lite.bean.Bean;
import com.elnevan.lite.bean.PublishFeedBean;
import com.elnevan.lite.event.BaseEvent;
import com.elnevan.lite.impl.OnLoadListener;
import com.elnevan.lite.pagejump.PageJumpIn;
import com.elnevan.lite.ui.publish.PublishModel;
import com.elnevan.lite.umevent.AppTrackUpload;
import com.elnevan.lite.utils.EventBusUtils;
import com.elnevan.lite.utils.EventFactory;
import com.elnevan.lite.utils.LogUtil;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ToastUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class PublishService extends Service {
    /**
     * Static, so a running publish blocks new starts across start commands; it is reset in
     * onCreate and set false by every result callback.
     */
    public static boolean publishing = false;
    /**
     * In-memory copy of the stored queue, reloaded from Preferences on every start command and
     * written back after each removal.
     */
    PublishFeedBean feedCache;
    PublishModel publishModel;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        publishing = false;
        publishModel = new PublishModel();
        LogUtil.d("PublishService--", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d("PublishService--", "onStartCommand");
        // Without a logged-in user nothing is loaded or published, and the service is not stopped
        // here.
        if (Preferences.getUserInfo() != null) {
            feedCache = Preferences.getObject("publish_feed_list_cache", PublishFeedBean.class);
            // A start during an active publish only refreshes feedCache; the running chain works
            // on the new list when its success callback calls publishNext.
            if (!publishing)
                publishNext();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    void publishNext() {
        // No stored queue: returns without stopping the service.
        if (feedCache == null) return;
        if (feedCache.getList().size() > 0) {
            PublishFeedBean.Publish feed = feedCache.getList().get(0);
            // Only the head is checked: an image post with any empty or missing path, or a video
            // post whose file is gone, is removed, and the shortened queue is saved.
            if (feed.getCategory() == 2) {
                boolean remove = false;
                for (int i = 0; i < feed.getImgPaths().size(); i++) {
                    if (TextUtils.isEmpty(feed.getImgPaths().get(i))) {
                        remove = true;
                    } else {
                        File file = new File(feed.getImgPaths().get(i));
                        if (file == null || !file.exists()) {
                            remove = true;
                        }
                    }
                }
                if (remove) {
                    feedCache.getList().remove(feed);
                    Preferences.putObject("publish_feed_list_cache", feedCache);
                }
            } else if (feed.getCategory() == 1) {
                File file = new File(feed.getVideoPath());
                if (file == null || !file.exists()) {
                    feedCache.getList().remove(feed);
                    Preferences.putObject("publish_feed_list_cache", feedCache);
                }
            }
        }
        // Publishes whichever entry is now first; an empty queue stops the service.
        if (feedCache.getList().size() > 0) {
            publishing = true;
            publishFeed(feedCache.getList().get(0));
        } else {
            stopSelf();
        }
    }

    /**
     * Category 0 posts text directly, 1 uploads the video and posts its URL, and 2 uploads all
     * images and posts their URLs joined by commas. The fifth argument is "" for text and the
     * category number as a string for the others, e.g. "1" for video.
     */
    void publishFeed(final PublishFeedBean.Publish feed) {
        switch (feed.getCategory()) {
            case 0://文字
                publishModel.publishFeed(Preferences.getUserId(), feed.getContent(), null, null, "", feed.getTopicId(), feed.getIsAnonymous(), new OnLoadListener() {
                    @Override
                    public void onSuccess(Bean ret) {
                        publishing = false;
                        notifyPublishSuccess();
                        AppTrackUpload.uploadEvent(PublishService.this, "success_publish_post", "type", "text");
                        ToastUtils.showToast("");
                        // Create time matches queue entries to the post just sent, and every match
                        // is removed before saving. publishNext runs only if the cache still had
                        // entries, and it stops the service once the queue is empty.
                        if (feedCache != null && feedCache.getList().size() > 0) {
                            for (Iterator<PublishFeedBean.Publish> iter = feedCache.getList().iterator(); iter.hasNext(); ) {
                                PublishFeedBean.Publish item = iter.next();
                                if (item.getCreateTime().equals(feed.getCreateTime())) {
                                    iter.remove();
                                }
                            }
                            Preferences.putObject("publish_feed_list_cache", feedCache);
                            publishNext();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int code) {
                        // A failure leaves the entry at the head of the queue and does not stop
                        // the service; the next start command finds publishing false and retries
                        // it.
                        publishing = false;
                        PageJumpIn.toPublishFailPage(PublishService.this);
                    }
                });
                break;
            case 1://视频
                publishModel.uploadVideo(feed.getVideoPath(), new OnLoadListener() {
                    @Override
                    public void onSuccess(Bean ret) {
                        // The upload returns the video URL as the data of the result bean.
                        String videoUrl = (String) ret.getData();
                        publishModel.publishFeed(Preferences.getUserId(), feed.getContent(), null, videoUrl, feed.getCategory() + "",
                                feed.getTopicId(), feed.getIsAnonymous(), new OnLoadListener() {
                                    @Override
                                    public void onSuccess(Bean ret) {
                                        publishing = false;
                                        notifyPublishSuccess();
                                        AppTrackUpload.uploadEvent(PublishService.this, "success_publish_post", "type", "video");
                                        ToastUtils.showToast("");
                                        if (feedCache != null && feedCache.getList().size() > 0) {
                                            for (Iterator<PublishFeedBean.Publish> iter = feedCache.getList().iterator(); iter.hasNext(); ) {
                                                PublishFeedBean.Publish item = iter.next();
                                                if (item.getCreateTime().equals(feed.getCreateTime())) {
                                                    iter.remove();
                                                }
                                            }
                                            Preferences.putObject("publish_feed_list_cache", feedCache);
                                            publishNext();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int code) {
                                        publishing = false;
                                        PageJumpIn.toPublishFailPage(PublishService.this);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable t, int code) {
                        publishing = false;
                        PageJumpIn.toPublishFailPage(PublishService.this);
                    }
                });
                break;
            case 2://图片
                publishModel.uploadImages(feed.getImgPaths(), new OnLoadListener() {
                    @Override
                    public void onSuccess(Bean ret) {
                        Vector<String> urls = (Vector<String>) ret.getData();
                        // Joins the uploaded URLs with commas and no trailing comma, e.g. [u1, u2]
                        // becomes "u1,u2".
                        String pictures = "";
                        for (int i = 0; i < urls.size(); i++) {
                            if (i == urls.size() - 1) {
                                pictures += urls.get(i);
                            } else {
                                pictures += urls.get(i) + ",";
                            }
                        }
                        publishModel.publishFeed(Preferences.getUserId(), feed.getContent(), pictures, null, feed.getCategory() + "",
                                feed.getTopicId(), feed.getIsAnonymous(), new OnLoadListener() {
                                    @Override
                                    public void onSuccess(Bean ret) {
                                        publishing = false;
                                        notifyPublishSuccess();
                                        AppTrackUpload.uploadEvent(PublishService.this, "success_publish_post", "type", "");
                                        ToastUtils.showToast("");
                                        if (feedCache != null && feedCache.getList().size() > 0) {
                                            for (Iterator<PublishFeedBean.Publish> iter = feedCache.getList().iterator(); iter.hasNext(); ) {
                                                PublishFeedBean.Publish item = iter.next();
                                                if (item.getCreateTime().equals(feed.getCreateTime())) {
                                                    iter.remove();
                                                }
                                            }
                                            Preferences.putObject("publish_feed_list_cache", feedCache);
                                            publishNext();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Throwable t, int code) {
                                        publishing = false;
                                        PageJumpIn.toPublishFailPage(PublishService.this);
                                    }
                                });
                    }

                    @Override
                    public void onFailure(Throwable t, int code) {
                        publishing = false;
                        PageJumpIn.toPublishFailPage(PublishService.this);
                    }
                });
                break;
        }
    }

    /**
     * Posted after each successful post, before that entry is removed from the queue.
     */
    void notifyPublishSuccess() {
        BaseEvent event = EventFactory.createEvent();
        event.type = "TYPE_PUBLISH_SUCCESS";
        EventBusUtils.post(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("PublishService--", "onDestroy");
    }
}
