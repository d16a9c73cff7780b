/*
 * Models one page of comment messages: pageIndex, pageSize and totalCount, an OtherData summary of
 * counts, and a list of DataBean entries. Each DataBean can embed a FeedListBean, image and video
 * lists typed by FeedListBean's nested ImageInfo and VideoInfo, and a UserInfo. The outer and
 * nested classes implement Serializable, so a page can be serialized as a whole provided every
 * referenced type and list is serializable too. All accessors store and return values directly,
 * with no copying or checking.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

public class CommentMsgBean implements Serializable {
    private int pageIndex;
    private int pageSize;
    private int totalCount;
    /**
     * This field is reached through getOhterData and setOhterData, spelled exactly as shown;
     * JavaBean tools name the property ohterData.
     */
    private OtherData otherData;// 消息总结数据

    /**
     * Returns the stored reference, which is null until set.
     */
    public OtherData getOhterData() {
        return otherData;
    }

    public void setOhterData(OtherData otherData) {
        this.otherData = otherData;
    }

    /**
     * Paging values are stored as received; nothing here checks that pageIndex times pageSize
     * stays within totalCount.
     */
    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * Returns the list reference itself, so a caller's edits show up in this bean.
     */
    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Declared after its accessors. Field order in the source does not change how Java resolves
     * these members.
     */
    private List<DataBean> data;

    /**
     * A summary block whose four counts are all Strings, so they must be parsed before any
     * arithmetic.
     */
    public static class OtherData implements Serializable {
        private String feedInteractCount;//互动数
        private String commentInteractCount;//评论互动数
        private String beLikedCount;//被点赞数
        private String excellentCommentCount;//优秀评论数

        public String getFeedInteractCount() {
            return feedInteractCount;
        }

        public void setFeedInteractCount(String feedInteractCount) {
            this.feedInteractCount = feedInteractCount;
        }

        public String getCommentInteractCount() {
            return commentInteractCount;
        }

        public void setCommentInteractCount(String commentInteractCount) {
            this.commentInteractCount = commentInteractCount;
        }

        public String getBeLikedCount() {
            return beLikedCount;
        }

        public void setBeLikedCount(String beLikedCount) {
            this.beLikedCount = beLikedCount;
        }

        public String getExcellentCommentCount() {
            return excellentCommentCount;
        }

        public void setExcellentCommentCount(String excellentCommentCount) {
            this.excellentCommentCount = excellentCommentCount;
        }
    }

    /**
     * One message entry. Numeric values come in mixed forms: some counts are Strings, flags are
     * ints, and the ids are a String id and objid but an int userid.
     */
    public static class DataBean implements Serializable {
        /**
         * Typed Object, so the class fixes no shape; callers must check the runtime type before
         * casting.
         */
        private Object comment;
        /**
         * Kept apart from commentcount; setting one never updates the other.
         */
        private String commentCountInc;
        private String commentcount;
        /**
         * Typed Object, like comment; its contents are not constrained here.
         */
        private Object comments;
        private String content;
        private String createtime;
        /**
         * The long timestamp and the createtime String are separate fields, and no conversion
         * links them.
         */
        private long createtimestamp;
        private int excellentverify;
        private FeedListBean feed;
        private int hot;
        private int hotverify;
        private String id;
        /**
         * Uses FeedListBean's nested ImageInfo type, so a change to FeedListBean affects this
         * list's element type.
         */
        private List<FeedListBean.ImageInfo> images;
        private int isLiked;
        /**
         * Its accessors are isNewExc and setNewExc, so JavaBean tools see a property named newExc,
         * not isNewExc.
         */
        private boolean isNewExc;
        private int isexcellent;
        /**
         * Kept apart from likecount, with no arithmetic between the two in this class.
         */
        private String likeCountInc;
        private String likecount;
        private String liketime;
        /**
         * Like createtimestamp, this is a long kept apart from its String partner liketime.
         */
        private long liketimestamp;
        private String objid;
        private int status;
        private int type;
        /**
         * The embedded UserInfo is stored as a reference and may be null.
         */
        private UserInfo userInfo;
        /**
         * An int, unlike the String ids in this class; unset, it reads as 0.
         */
        private int userid;
        private int verifystatus;
        /**
         * Uses FeedListBean's nested VideoInfo type and is null until set.
         */
        private List<FeedListBean.VideoInfo> videos;

        /**
         * Returns the stored list directly, without copying it.
         */
        public List<FeedListBean.ImageInfo> getImages() {
            return images;
        }

        public void setImages(List<FeedListBean.ImageInfo> images) {
            this.images = images;
        }

        public List<FeedListBean.VideoInfo> getVideos() {
            return videos;
        }

        public void setVideos(List<FeedListBean.VideoInfo> videos) {
            this.videos = videos;
        }

        public String getCommentCountInc() {
            return commentCountInc;
        }

        public void setCommentCountInc(String commentCountInc) {
            this.commentCountInc = commentCountInc;
        }

        public String getLikeCountInc() {
            return likeCountInc;
        }

        public void setLikeCountInc(String likeCountInc) {
            this.likeCountInc = likeCountInc;
        }

        public boolean isNewExc() {
            return isNewExc;
        }

        /**
         * The setter is named setNewExc to pair with isNewExc; the parameter name has no effect on
         * the property name.
         */
        public void setNewExc(boolean isNewExc) {
            this.isNewExc = isNewExc;
        }

        public Object getComment() {
            return comment;
        }

        public void setComment(Object comment) {
            this.comment = comment;
        }

        public String getCommentcount() {
            return commentcount;
        }

        public void setCommentcount(String commentcount) {
            this.commentcount = commentcount;
        }

        public Object getComments() {
            return comments;
        }

        public void setComments(Object comments) {
            this.comments = comments;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public long getCreatetimestamp() {
            return createtimestamp;
        }

        public void setCreatetimestamp(long createtimestamp) {
            this.createtimestamp = createtimestamp;
        }

        public int getExcellentverify() {
            return excellentverify;
        }

        public void setExcellentverify(int excellentverify) {
            this.excellentverify = excellentverify;
        }

        public FeedListBean getFeed() {
            return feed;
        }

        public void setFeed(FeedListBean feed) {
            this.feed = feed;
        }

        public int getHot() {
            return hot;
        }

        public void setHot(int hot) {
            this.hot = hot;
        }

        public int getHotverify() {
            return hotverify;
        }

        public void setHotverify(int hotverify) {
            this.hotverify = hotverify;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getIsLiked() {
            return isLiked;
        }

        public void setIsLiked(int isLiked) {
            this.isLiked = isLiked;
        }

        public int getIsexcellent() {
            return isexcellent;
        }

        public void setIsexcellent(int isexcellent) {
            this.isexcellent = isexcellent;
        }

        public String getLikecount() {
            return likecount;
        }

        public void setLikecount(String likecount) {
            this.likecount = likecount;
        }

        public String getLiketime() {
            return liketime;
        }

        public void setLiketime(String liketime) {
            this.liketime = liketime;
        }

        public long getLiketimestamp() {
            return liketimestamp;
        }

        public void setLiketimestamp(long liketimestamp) {
            this.liketimestamp = liketimestamp;
        }

        public String getObjid() {
            return objid;
        }

        public void setObjid(String objid) {
            this.objid = objid;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public UserInfo getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(UserInfo userInfo) {
            this.userInfo = userInfo;
        }

        public int getUserid() {
            return userid;
        }

        public void setUserid(int userid) {
            this.userid = userid;
        }

        public int getVerifystatus() {
            return verifystatus;
        }

        public void setVerifystatus(int verifystatus) {
            this.verifystatus = verifystatus;
        }
    }
}
