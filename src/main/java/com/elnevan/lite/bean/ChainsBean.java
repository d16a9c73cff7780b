/*
 * A page of chain floors, each also serving as a multi-type list item. getItemType returns the
 * type field, so a floor (type 0) and the closing row (type 1) get different layouts. The setters
 * let code build a closing row or change a floor's content, author, like state and like count in
 * place.
 */
package com.elnevan.lite.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;
import java.util.List;

/**
 * A page of the floors of a chain post.
 */
public class ChainsBean implements Serializable {
    private List<ChainsInfo> list;

    public List<ChainsInfo> getList() {
        return list;
    }

    /** A floor of a chain (type 0), or the closing row (type 1) the list adds. */
    public static class ChainsInfo implements Serializable, MultiItemEntity {
        private String id;
        private String chainId;
        /**
         * Also the list item type through getItemType, so changing it changes which layout the row
         * gets.
         */
        private int type;
        private UserInfo userInfo;
        private String content;
        private String createtime;
        /**
         * The floor number, kept as a string; it has no setter.
         */
        private String floorindex;
        /**
         * Kept as a string, not a boolean, so callers compare its text.
         */
        private String isLiked;
        private int likecount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getChainId() {
            return chainId;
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

        public String getFloorindex() {
            return floorindex;
        }

        public String getIsLiked() {
            return isLiked;
        }

        public void setIsLiked(String isLiked) {
            this.isLiked = isLiked;
        }

        public int getLikecount() {
            return likecount;
        }

        public void setLikecount(int likecount) {
            this.likecount = likecount;
        }

        /**
         * MultiItemEntity requires this; it returns the type field unchanged.
         */
        @Override
        public int getItemType() {
            return type;
        }
    }
}
