/*
 * Hosts a shared video player, switches it between a portrait layout and a full-screen landscape
 * layout, and can save a feed video into the camera album. The activity registers with the
 * singleton AssistPlayer for player and cover events. It keeps one receiver group and rewrites
 * that group's flags and gesture cover on each resume and orientation change. The landscape flag
 * set in onConfigurationChanged decides which layout resume restores, and whether back or playback
 * completion first returns to portrait. Downloads run in an AsyncTask that sends percentages to
 * the UI thread through progressHandler and then registers the file with the media store.
 */
package com.elnevan.lite.ui.base;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bingoogolapple.progressbar.BGAProgressBar;

import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.receiver.IReceiverGroup;
import com.kk.taurus.playerbase.receiver.OnReceiverEventListener;
import com.elnevan.lite.R;
import com.elnevan.lite.bean.FeedListBean;
import com.elnevan.lite.utils.AlbumNotifyHelper;
import com.elnevan.lite.utils.Preferences;
import com.elnevan.lite.utils.ScreenUtils;
import com.elnevan.lite.utils.ShareHelper;
import com.elnevan.lite.utils.ToastUtils;
import com.elnevan.lite.video.cover.GestureCover;
import com.elnevan.lite.video.play.AssistPlayer;
import com.elnevan.lite.video.play.ReceiverGroupManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.co.namee.permissiongen.PermissionGen;

/**
 * 适用于常规的全屏播放逻辑，可自由切换横竖屏。
 */

public abstract class BaseVideoActivity extends BaseTitleFullScreenActivity implements OnPlayerEventListener, OnReceiverEventListener {
    private BGAProgressBar progressBar;
    private RelativeLayout downloadLayout;
    private TextView downloadTip;

    /**
     * Last orientation seen by onConfigurationChanged; when true, onResume rebuilds the landscape
     * layout, and both back and playback completion request portrait.
     */
    private boolean landscape;
    /**
     * Set by a -104 event for a taller-than-wide video or by setPortraitVideo. While true, onPause
     * leaves the player running and onResume resumes instead of staying paused. onResume then
     * clears it, so it lasts one pause and resume cycle.
     */
    private boolean portraitVideo;
    private IReceiverGroup receiverGroup;
    private FrameLayout playContainer;

    public String videoId;
    public String videoUrl;

    public abstract void onPlayerResume();

    public abstract void onPlayerPause();

    public abstract void onPortraitEnter();

    public void onPortraitChanged() {
        //横竖屏切换进入竖屏时，界面可能会有变化，供重写
    }

    public abstract String getPlayerTag();

    public boolean isPlayerEnabled() {
        return true;
    }

    public boolean isAutoRotateEnabled() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadLayout = (RelativeLayout) findViewById(R.id.rl_download);
        progressBar = (BGAProgressBar) findViewById(R.id.progress);
        downloadTip = (TextView) findViewById(R.id.tv_download_tip);
        progressBar.setProgress(0);

        playContainer = (FrameLayout) findViewById(R.id.listPlayContainer);
        // AssistPlayer is a singleton, so these listeners are removed in onPause and onDestroy to
        // stop events reaching this activity after it is gone.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        AssistPlayer.getInstance().addOnPlayerEventListener(this);

        // By default a new group is built. A subclass returning false reuses the player's current
        // group and falls back to a new one when the player has none.
        if (isNewReceiverGroup()) {
            receiverGroup = ReceiverGroupManager.get().getReceiverGroup(this);
        } else {
            receiverGroup = AssistPlayer.getInstance().getReceiverGroup();
            if (receiverGroup == null) {
                receiverGroup = ReceiverGroupManager.get().getReceiverGroup(this);
            }
        }
        receiverGroup.getGroupValue().putBoolean("network_resource", true);
    }

    public boolean isNewReceiverGroup() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-added on every resume because onPause removes it; the player listener stays until
        // onDestroy.
        AssistPlayer.getInstance().addOnReceiverEventListener(this);
        // Starts from the portrait setup; setLandscapeLayout adds the gesture cover back when the
        // last orientation was landscape.
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("screen_switch_enable", true);
        AssistPlayer.getInstance().setReceiverGroup(receiverGroup, "topicdetail", this);
        AssistPlayer.getInstance().setPlayTag(getPlayerTag());
        if (isPlayerEnabled()) {
            // 状态4为暂停
            if (AssistPlayer.getInstance().getState() == 4 && !portraitVideo) {
                AssistPlayer.getInstance().pause();
            } else {
                if (landscape) {
                    setLandscapeLayout();
                } else {
                    setPortraitLayout();
                }
                AssistPlayer.getInstance().resume();
            }
            onPlayerResume();
        }
        portraitVideo = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing is skipped when the player has no data source, and for a flagged portrait video,
        // which keeps playing.
        if (isPlayerEnabled() && !portraitVideo && AssistPlayer.getInstance().getDataSource() != null) {
            AssistPlayer.getInstance().pause();
        }
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) this);
        onPlayerPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AssistPlayer.getInstance().removeOnReceiverEventListener((OnReceiverEventListener) this);
        AssistPlayer.getInstance().removeOnPlayerEventListener((OnPlayerEventListener) this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // When the inherited ignoreOrientationChange flag is set, the layout and the isLandscape
        // group value are left as they were.
        if (ignoreOrientationChange) {
            return;
        }
        // Clears the black background that setLandscapeLayout sets; landscape sets it again below.
        playContainer.setBackground(null);
        landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Full-screen flags follow the orientation only when auto rotate is enabled, but the
            // layout switch happens either way.
            if (isAutoRotateEnabled()) {
                ScreenUtils.setFullScreen(this);
            }
            setLandscapeLayout();
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (isAutoRotateEnabled()) {
                ScreenUtils.exitFullScreen(this);
            }
            setPortraitLayout();
            onPortraitChanged();
        }
        // Publishes the orientation so covers reading the group values can adapt.
        receiverGroup.getGroupValue().putBoolean("isLandscape", landscape);
    }

    private void setPortraitLayout() {
        // Undoes what setLandscapeLayout adds: the gesture cover and both top bars.
        receiverGroup.removeReceiver("gesture_cover");
        receiverGroup.getGroupValue().putBoolean("controller_top_enable", false);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", false);
        onPortraitEnter();
    }

    private void setLandscapeLayout() {
        playContainer.setBackgroundColor(Color.BLACK);
        /**
         * 给加一个手势cover
         */
        receiverGroup.addReceiver("gesture_cover", new GestureCover(this));

        receiverGroup.getGroupValue().putBoolean("controller_top_enable", true);
        receiverGroup.getGroupValue().putBoolean("complete_top_enable", true);

        // Moves the player into this activity's container; a paused player is resumed, so a paused
        // video continues in landscape.
        AssistPlayer.getInstance().play(playContainer, null, "play_normal");
        if (AssistPlayer.getInstance().getState() == 4) {
            AssistPlayer.getInstance().resume();
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only requests portrait and the activity stays open; a second back
        // press from portrait leaves it.
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onTitleBackClick() {
        super.onTitleBackClick();
        // Stops the shared player after the base class handles the title back button, so playback
        // does not continue once the screen is left.
        AssistPlayer.getInstance().stop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_title_fullscreen_video_activity;
    }

    /**
     * Lets a subclass flag a portrait video so the next onPause and onResume keep it playing.
     */
    public void setPortraitVideo(boolean isPortrait) {
        this.portraitVideo = isPortrait;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // 播放完成
            case -99016:
                // After completion the player stops and a full-screen view is sent back to
                // portrait.
                AssistPlayer.getInstance().stop();
                if (landscape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            case -100:
                // Handled exactly like a system back press, including the landscape-to-portrait
                // step.
                onBackPressed();
                break;
            case -104://横竖屏切换（竖版视频只记下标记，横版视频切换屏幕方向）
                // Only the first video of the stored feed bean decides the case; a missing bean or
                // an empty video list does nothing. Example: height 1280 and width 720 only sets
                // portraitVideo, while height 720 and width 1280 toggles the requested
                // orientation.
                FeedListBean feedListBean1 = Preferences.getObject("feed_bean", FeedListBean.class);
                if (feedListBean1 != null && feedListBean1.getVideos() != null && !feedListBean1.getVideos().isEmpty()) {
                    FeedListBean.VideoInfo videoInfo = feedListBean1.getVideos().get(0);
                    if (videoInfo != null) {
                        if (videoInfo.getHeight() > videoInfo.getWidth()) {
                            portraitVideo = true;
                        } else {
                            setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        }
                    }
                }
                break;
            // Each of these codes reads the stored feed bean and shares it with a different share
            // target; the bean is passed as read, even when null.
            case 110:
                FeedListBean feedListBean = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, feedListBean, 1);
                break;
            case 111:
                FeedListBean feedListBean2 = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.WEIXIN, feedListBean2, 1);
                break;
            case 112:
                FeedListBean feedListBean4 = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.QQ, feedListBean4, 1);
                break;
            case 113:
                FeedListBean feedListBean3 = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.SINA, feedListBean3, 1);
                break;
            case 116:
                FeedListBean feedListBean5 = Preferences.getObject("feed_bean", FeedListBean.class);
                ShareHelper.share(this, SHARE_MEDIA.QZONE, feedListBean5, 1);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to PermissionGen, which handles the storage request made with code
        // 102 in startDownload.
        PermissionGen.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public void downloadVideo(FeedListBean.VideoInfo videoInfo) {
        // A non-empty watermark URL wins; with an empty watermark the plain video URL is used. A
        // null videoInfo is ignored.
        if (videoInfo != null) {
            startDownload(videoInfo.getId(),
                    TextUtils.isEmpty(videoInfo.getWatermark()) ? videoInfo.getVideourl() : videoInfo.getWatermark());
        }
    }

    public void startDownload(String id, String url) {
        videoId = id;
        videoUrl = url;
        // The id and URL are stored before this check, so an empty URL still overwrites the
        // previous values.
        if (TextUtils.isEmpty(videoUrl)) {
            return;
        }
        // On API 23 and above this method only requests storage read and write permission and
        // returns without downloading.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionGen.with(this)
                    .addRequestCode(102)
                    .permissions(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request();
            return;
        }
        // The target is DCIM/Camera/<id>d.mp4. If that file already exists, a success toast is
        // shown and nothing is downloaded.
        if (new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/Camera/" + videoId + "d.mp4").exists()) {
            ToastUtils.showToast("已成功保存到相册");
            return;
        }
        new load_video(String.valueOf(videoId)).execute(new String[]{videoUrl});
    }

    /**
     * Copies one URL into the camera folder on a background thread; doInBackground fills the
     * fields and onPostExecute reads them afterwards on the UI thread.
     */
    public class load_video extends AsyncTask<String, Integer, Void> {
        /**
         * Content length from the server, -1 when unknown, in which case no progress messages are
         * sent.
         */
        int totalLength;
        int downloadedLength;
        String videoId;
        /**
         * Set by any exception while copying; onPostExecute then deletes the partial file and
         * reports failure.
         */
        boolean failed;

        public load_video(String id) {
            this.videoId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            downloadLayout.setVisibility(View.VISIBLE);
            downloadTip.setText("正在保存至相册");
        }

        @Override
        protected Void doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url;
                url = new URL(params[0]);
                // This connection only supplies the length; url.openStream opens a second
                // connection for the data.
                URLConnection conexion = url.openConnection();
                conexion.connect();
                totalLength = conexion.getContentLength();
                input = new BufferedInputStream(url.openStream(),8192);

                File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                        + "/Camera/");
                // The result of mkdirs is not checked; if the folder cannot be made,
                // FileOutputStream throws and failed is set.
                if (!file.isDirectory()) {
                    file.mkdirs();
                }
                output = new FileOutputStream(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                        + "/Camera/" + videoId + "d.mp4");
                byte data[] = new byte[1024];
                int count;
                while ((count = input.read(data)) != -1) {
                    downloadedLength += count;
                    if (totalLength > 0) {
                        // The 100L multiplier keeps the product in long; int math would overflow
                        // once about 21 MB had been read. Example: 2,560 of 10,240 bytes gives
                        // 256,000 / 10,240 = 25 percent.
                        int progress = (int) (downloadedLength * 100l / totalLength);
                        // Views cannot be touched from this background thread, so the percentage
                        // travels in arg1 to progressHandler.
                        Message message = progressHandler.obtainMessage(0, progress, 0);
                        message.sendToTarget();
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                failed = true;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (Exception ignored) {
                }
                try {
                    if (input != null) {
                        input.close();
                    }
                } catch (Exception ignored) {
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (failed) {
                // Removes the partial file so startDownload does not later treat it as already
                // saved.
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                        + "/Camera/" + videoId + "d.mp4").delete();
                downloadLayout.setVisibility(View.GONE);
                ToastUtils.showToast("保存失败");
                return;
            }
            downloadTip.setText("保存成功");
            // The success text stays visible for 800 ms before the overlay is hidden.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    downloadLayout.setVisibility(View.GONE);
                }
            }, 800);
            // Registers the saved file with the media store so the album lists it.
            AlbumNotifyHelper.insertVideoToMediaStore(BaseVideoActivity.this, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString()
                    + "/Camera/" + videoId + "d.mp4", 0, 0, 0, 0);
        }
    }

    /**
     * Bound to the main thread, where the activity is constructed, so the percentage in arg1 (0 to
     * 100) updates the bar safely.
     */
    Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                progressBar.setProgress(msg.arg1);
            }
        }
    };
}
