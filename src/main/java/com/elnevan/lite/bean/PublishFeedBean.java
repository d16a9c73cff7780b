/*
 * Holds the queue of drafts waiting to be published. Each draft records local image paths or a
 * video path, the topic, the text, the category, the author id, the creation time and an anonymous
 * flag. Every draft field has a setter, so a draft is built step by step before it joins the list.
 * setList swaps in the whole list at once.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The posts waiting to be published, cached until PublishService sends them.
 */
public class PublishFeedBean implements Serializable {
    private List<Publish> list;

    public List<Publish> getList() {
        return list;
    }

    public void setList(List<Publish> list) {
        this.list = list;
    }

    /**
     * One draft. imgPaths and videoPath are separate fields that can both be set, and isAnonymous
     * is a String here while FeedListBean keeps that flag as an int.
     */
    public static class Publish implements Serializable {
        private List<String> imgPaths;
        private String videoPath;
        private String topicId;
        private String content;
        private int category;
        /**
         * Write-only in this class: it has no getter, so only serialization reads the author id
         * back.
         */
        private String userid;
        private String createTime;
        private String isAnonymous;

        public List<String> getImgPaths() {
            return imgPaths;
        }

        public void setImgPaths(List<String> imgPaths) {
            this.imgPaths = imgPaths;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String videoPath) {
            this.videoPath = videoPath;
        }

        public String getTopicId() {
            return topicId;
        }

        public void setTopicId(String topicId) {
            this.topicId = topicId;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public int getCategory() {
            return category;
        }

        public void setCategory(int category) {
            this.category = category;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getIsAnonymous() {
            return isAnonymous;
        }

        public void setIsAnonymous(String isAnonymous) {
            this.isAnonymous = isAnonymous;
        }
    }
}
