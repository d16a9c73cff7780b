/*
 * Holds start-up settings for the app as private fields, each with a plain getter and setter.
 * Every flag, count and duration is kept as a String; the only primitive field is updataTime, a
 * long. Callers must parse these values before doing any arithmetic and must handle null or
 * non-numeric text. The only accessor with logic is getH5Domain, which strips a trailing slash and
 * writes the shortened value back into the field. The class and its nested PushTask implement
 * Serializable, so Java serialization works as long as the objects held in its list and bean
 * fields are serializable too.
 */
package com.elnevan.lite.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Apart from the getH5Domain trim, no accessor here validates, copies or converts anything. A
 * value read back is exactly the reference or text that was set, or null when no setter was
 * called.
 */
public class InitInfo implements Serializable {
    private String defaultTagIndex;//设置默认展示首页tag的索引
    private String horseRaceLampShow;//走马灯是否展示：0 不展示   1展示
    private String horseRaceLampPosition;//走马灯显示位置：1推荐页展示 2推荐用户  3 精品展示
    private String refreshButtonShow;//刷新按钮是否展示 1展示 0不展示
    /**
     * Null until setSerchDefaultText is called. The list reference is stored as given, so later
     * changes to that list show through the getter.
     */
    private List<String> serchDefaultText;//搜索框词条
    /**
     * Null until set. The yes/no answer itself lives in PushTask, whose boolean defaults to false.
     */
    private PushTask pushTask;//是否需要提交推送任务
    private String videoAutoplay;//自动播放 0 wifi 1 始终播放 2 始终不播放
    private List<TabInfo> tabInfo;
    /**
     * Defaults to 0 when never set, so a 0 cannot be told apart from a missing value.
     */
    private long updataTime;

    /**
     * These four thresholds are Strings even though their comments describe integers and seconds.
     * A value such as "3" or "3600" has to be parsed before it can be compared with a counter or
     * an elapsed time.
     */
    private String refreshDisplayCount;//（整型）连续打开APP多次才在推荐列表页最顶部显示
    private String refreshDisplayIntervalSecondsOnRecommondList;//（单位秒）每间隔此秒数后再次打开推荐列表页若其不在顶部则在最顶部显示
    private String refreshDisplayAfterLastOpendSeconds;//（单位秒）距离上次打开大于此时长则在推荐列表页最顶部显示
    private String refreshDisplayOnInstalled;//（整型）全新安装并打开的前几次在推荐列表页最顶部显示
    private String imageDisplayType;//（url）打开新图片详情页面时：当显示广告详情页时值为详情页的url；不显示时值为“”
    private String videoDisplayType;//（url） 打开新视频详情页面时：当显示广告详情时值为详情页的url，不显示时值为“”
    private String hasMoreTimer;//更多活动后台关闭标志

    /**
     * Null until setAdconfig is called. Read it with a null check.
     */
    private AdConfigBean adconfig;
    //首页活动配置
    private String homeActivityEntrance;
    private String homeActivityUrl;
    private String homeActivityIcon;

    // 去掉末尾的"/"
    public String getH5Domain() {
        // Each call removes at most one slash and stores the result back into the field. For
        // "abc//" the first call returns "abc/" and the next returns "abc". For null or an empty
        // string TextUtils.isEmpty is true, so the value is returned unchanged without calling
        // endsWith.
        if (!TextUtils.isEmpty(h5Domain) && h5Domain.endsWith("/")) {
            h5Domain = h5Domain.substring(0, h5Domain.length() - 1);
        }

        return h5Domain;
    }

    /**
     * Stores the raw value, so any trailing slash stays until getH5Domain is next read.
     */
    public void setH5Domain(String h5Domain) {
        this.h5Domain = h5Domain;
    }

    /**
     * Declared below its accessors, but it is an ordinary instance field, serialized like the
     * others.
     */
    private String h5Domain;

    public String getHasMoreTimer() {
        return hasMoreTimer;
    }

    public void setHasMoreTimer(String hasMoreTimer) {
        this.hasMoreTimer = hasMoreTimer;
    }

    public AdConfigBean getAdconfig() {
        return adconfig;
    }

    public void setAdconfig(AdConfigBean adconfig) {
        this.adconfig = adconfig;
    }

    public String getDefaultTagIndex() {
        return defaultTagIndex;
    }

    public void setDefaultTagIndex(String defaultTagIndex) {
        this.defaultTagIndex = defaultTagIndex;
    }

    public String getHorseRaceLampShow() {
        return horseRaceLampShow;
    }

    public void setHorseRaceLampShow(String horseRaceLampShow) {
        this.horseRaceLampShow = horseRaceLampShow;
    }

    public String getHorseRaceLampPosition() {
        return horseRaceLampPosition;
    }

    public void setHorseRaceLampPosition(String horseRaceLampPosition) {
        this.horseRaceLampPosition = horseRaceLampPosition;
    }

    public String getRefreshButtonShow() {
        return refreshButtonShow;
    }

    public void setRefreshButtonShow(String refreshButtonShow) {
        this.refreshButtonShow = refreshButtonShow;
    }

    public List<String> getSerchDefaultText() {
        return serchDefaultText;
    }

    public void setSerchDefaultText(List<String> serchDefaultText) {
        this.serchDefaultText = serchDefaultText;
    }

    public PushTask getPushTask() {
        return pushTask;
    }

    public void setPushTask(PushTask pushTask) {
        this.pushTask = pushTask;
    }

    public String getVideoAutoplay() {
        return videoAutoplay;
    }

    public void setVideoAutoplay(String videoAutoplay) {
        this.videoAutoplay = videoAutoplay;
    }

    public List<TabInfo> getTabInfo() {
        return tabInfo;
    }

    public void setTabInfo(List<TabInfo> tabInfo) {
        this.tabInfo = tabInfo;
    }

    /**
     * A Serializable nested holder for one boolean. Its accessors are named isIsNeedPush and
     * setIsNeedPush.
     */
    public static class PushTask implements Serializable {
        /**
         * Defaults to false when never set.
         */
        private boolean isNeedPush;

        public boolean isIsNeedPush() {
            return isNeedPush;
        }

        public void setIsNeedPush(boolean needPush) {
            isNeedPush = needPush;
        }
    }

    public long getUpdataTime() {
        return updataTime;
    }

    public void setUpdataTime(long updataTime) {
        this.updataTime = updataTime;
    }

    public String getRefreshDisplayCount() {
        return refreshDisplayCount;
    }

    public void setRefreshDisplayCount(String refreshDisplayCount) {
        this.refreshDisplayCount = refreshDisplayCount;
    }

    public String getRefreshDisplayIntervalSecondsOnRecommondList() {
        return refreshDisplayIntervalSecondsOnRecommondList;
    }

    public void setRefreshDisplayIntervalSecondsOnRecommondList(String refreshDisplayIntervalSecondsOnRecommondList) {
        this.refreshDisplayIntervalSecondsOnRecommondList = refreshDisplayIntervalSecondsOnRecommondList;
    }

    public String getRefreshDisplayAfterLastOpendSeconds() {
        return refreshDisplayAfterLastOpendSeconds;
    }

    public void setRefreshDisplayAfterLastOpendSeconds(String refreshDisplayAfterLastOpendSeconds) {
        this.refreshDisplayAfterLastOpendSeconds = refreshDisplayAfterLastOpendSeconds;
    }

    public String getRefreshDisplayOnInstalled() {
        return refreshDisplayOnInstalled;
    }

    public void setRefreshDisplayOnInstalled(String refreshDisplayOnInstalled) {
        this.refreshDisplayOnInstalled = refreshDisplayOnInstalled;
    }

    public String getImageDisplayType() {
        return imageDisplayType;
    }

    public void setImageDisplayType(String imageDisplayType) {
        this.imageDisplayType = imageDisplayType;
    }

    public String getVideoDisplayType() {
        return videoDisplayType;
    }

    public void setVideoDisplayType(String videoDisplayType) {
        this.videoDisplayType = videoDisplayType;
    }

    public String getHomeActivityEntrance() {
        return homeActivityEntrance;
    }

    public void setHomeActivityEntrance(String homeActivityEntrance) {
        this.homeActivityEntrance = homeActivityEntrance;
    }

    public String getHomeActivityUrl() {
        return homeActivityUrl;
    }

    public void setHomeActivityUrl(String homeActivityUrl) {
        this.homeActivityUrl = homeActivityUrl;
    }

    public String getHomeActivityIcon() {
        return homeActivityIcon;
    }

    public void setHomeActivityIcon(String homeActivityIcon) {
        this.homeActivityIcon = homeActivityIcon;
    }
}
