/*
 * Carries one feed row's fields: counters and text as Strings, like, unlike, collect and anonymous
 * flags as ints, the author, the topic, and image, video and comment lists. Besides the post
 * fields, the row holds four transient values: an enter timestamp and three ad SDK objects. Java
 * serialization skips transient fields, so a deserialized copy has these back at 0 or null. The
 * row layout is chosen from category alone, so a post row and an ad row with the same category get
 * the same item type.
 */
package com.elnevan.lite.bean;

import com.baidu.mobad.feeds.NativeResponse;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.io.Serializable;
import java.util.List;

/**
 * One row of a feed list: a post from the server, or a local row (type below 0: status bar,
 * "last seen" marker, ad; category -1 loading, -2 empty). Ad objects are transient.
 */
public class FeedListBean implements Serializable, MultiItemEntity {
    private String id;
    /**
     * Zero after the default constructor, and -4 or -6 from the two ad constructors; no other
     * member assigns it.
     */
    private int type;
    /**
     * The only input of getItemType. The ad constructors leave it at 0.
     */
    private int category;
    private String title;
    private String content;
    private String sourcefeedid;
    private TopicBean.TopicInfo topicInfo;
    private UserInfo userInfo;
    /**
     * The four counts are kept as text, so changing one means parsing the String, computing the
     * new value and passing it back through the setter.
     */
    private String likecount;
    private String commentcount;
    private String sharecount;
    private String unlikecount;
    /**
     * Like the other flags here, this is an int, not a boolean; its setter lets the row's like
     * state change locally.
     */
    private int isLiked;
    private int isUnlike;
    private int collected;
    private int isAnonymous;
    private String ishot;
    private String highquality;
    private String floorcount;
    private long createtimestamp;
    private long liketimestamp;
    private int verifystatus;
    /**
     * No member of this class assigns the three increment fields, so they only ever hold what
     * deserialization put in.
     */
    private String likeCountInc;
    private String commentCountInc;
    private String shareCountInc;
    private List<ImageInfo> imglist;
    private List<VideoInfo> videos;
    private List<CommentInfo> comments;
    /**
     * Transient, so it reads 0 on a copy that went through Java serialization.
     */
    private transient long umEnterTime;
    /**
     * Transient like the other ad objects, so the ad reference is null on a serialized copy. This
     * is the only ad field with a setter.
     */
    private transient TTFeedAd ttFeedAd;
    /**
     * Assigned only by the NativeExpressADView constructor.
     */
    private transient NativeExpressADView gdtFeedAd;
    /**
     * Assigned only by the NativeResponse constructor.
     */
    private transient NativeResponse baiduFeedAd;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getSourcefeedid() {
        return sourcefeedid;
    }

    public TopicBean.TopicInfo getTopicInfo() {
        return topicInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getLikecount() {
        return likecount;
    }

    public void setLikecount(String likecount) {
        this.likecount = likecount;
    }

    public String getCommentcount() {
        return commentcount;
    }

    public void setCommentcount(String commentcount) {
        this.commentcount = commentcount;
    }

    public String getSharecount() {
        return sharecount;
    }

    public void setSharecount(String sharecount) {
        this.sharecount = sharecount;
    }

    public String getUnlikecount() {
        return unlikecount;
    }

    public void setUnlikecount(String unlikecount) {
        this.unlikecount = unlikecount;
    }

    public int getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(int isLiked) {
        this.isLiked = isLiked;
    }

    public int getIsUnlike() {
        return isUnlike;
    }

    public void setIsUnlike(int isUnlike) {
        this.isUnlike = isUnlike;
    }

    /**
     * Returns the raw int held in collected, despite the is- prefix.
     */
    public int isCollected() {
        return collected;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public String getIshot() {
        return ishot;
    }

    public String getHighquality() {
        return highquality;
    }

    public String getFloorcount() {
        return floorcount;
    }

    public long getCreatetimestamp() {
        return createtimestamp;
    }

    public long getLiketimestamp() {
        return liketimestamp;
    }

    public int getVerifystatus() {
        return verifystatus;
    }

    public String getLikeCountInc() {
        return likeCountInc;
    }

    public String getCommentCountInc() {
        return commentCountInc;
    }

    public String getShareCountInc() {
        return shareCountInc;
    }

    public List<ImageInfo> getImglist() {
        return imglist;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public List<CommentInfo> getComments() {
        return comments;
    }

    public long getUmEnterTime() {
        return umEnterTime;
    }

    public void setUmEnterTime(long umEnterTime) {
        this.umEnterTime = umEnterTime;
    }

    public TTFeedAd getTtFeedAd() {
        return ttFeedAd;
    }

    public void setTtFeedAd(TTFeedAd ttFeedAd) {
        this.ttFeedAd = ttFeedAd;
    }

    public NativeExpressADView getGdtFeedAd() {
        return gdtFeedAd;
    }

    public NativeResponse getBaiduFeedAd() {
        return baiduFeedAd;
    }

    /**
     * Leaves type and category at 0, so getItemType gives 1002 until category is set.
     */
    public FeedListBean() {
    }

    /** A GDT express ad row (type -4). */
    public FeedListBean(NativeExpressADView gdtFeedAd) {
        // Only the type and the ad are set. Category stays 0, so getItemType still returns 1002
        // for this row.
        this.type = -4;
        this.gdtFeedAd = gdtFeedAd;
    }

    /** A Baidu native ad row (type -6). */
    public FeedListBean(NativeResponse baiduFeedAd) {
        // As with the GDT constructor, category stays 0 and getItemType returns 1002.
        this.type = -6;
        this.baiduFeedAd = baiduFeedAd;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    /** Row type of the topic list: 1003 for a chain (category 4), else 1002. */
    @Override
    public int getItemType() {
        // Category 4 gives 1003. Any other value, such as 0, -1 or -2, gives 1002.
        return category == 4 ? 1003 : 1002;
    }

    /**
     * Image entry used both by a post's imglist and by a comment's images list. Width and height
     * are ints here, and all fields are read-only.
     */
    public static class ImageInfo implements Serializable {
        private String id;
        private String url;
        private String thumbnail;
        private String mp4url;
        private String watermark;
        private int width;
        private int height;

        public String getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getMp4url() {
            return mp4url;
        }

        public String getWatermark() {
            return watermark;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    /**
     * Differs from the top-level VideoInfo in this package, which holds its sizes as Strings.
     * Width, height and time can be overwritten after parsing.
     */
    public static class VideoInfo implements Serializable {
        private String id;
        private String videourl;
        private String firstpic;
        private String watermark;
        private int width;
        private int height;
        private String time;
        private String playtimes;

        public String getId() {
            return id;
        }

        public String getVideourl() {
            return videourl;
        }

        public String getFirstpic() {
            return firstpic;
        }

        public String getWatermark() {
            return watermark;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public String getPlaytimes() {
            return playtimes;
        }
    }

    /**
     * A comment under a post, reusing the nested ImageInfo and VideoInfo types. likecount and
     * isLiked are its only settable fields.
     */
    public static class CommentInfo implements Serializable {
        private String id;
        private String objid;
        private String content;
        private String likecount;
        private int isLiked;
        private UserInfo userInfo;
        private List<ImageInfo> images;
        private List<VideoInfo> videos;

        public String getId() {
            return id;
        }

        public String getObjid() {
            return objid;
        }

        public String getContent() {
            return content;
        }

        public String getLikecount() {
            return likecount;
        }

        public void setLikecount(String likecount) {
            this.likecount = likecount;
        }

        public int getIsLiked() {
            return isLiked;
        }

        public void setIsLiked(int isLiked) {
            this.isLiked = isLiked;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public List<ImageInfo> getImages() {
            return images;
        }

        public List<VideoInfo> getVideos() {
            return videos;
        }
    }
}
