/*
 * A page of topics, with a collection flag for the whole page. Each TopicInfo holds a name, a
 * description, an icon, an activity text, a follower count as a String, and two booleans. Only the
 * follower count and the follow state have setters, so those are the only values that can be
 * changed after parsing.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A page of topics; collection says whether they are the ones the user follows.
 */
public class TopicBean implements Serializable {
    private boolean collection;
    private List<TopicInfo> topics;

    public boolean isCollection() {
        return collection;
    }

    public List<TopicInfo> getTopics() {
        return topics;
    }

    public static class TopicInfo implements Serializable {
        private String id;
        private String name;
        private String desc;
        private String newicon;
        private String actinfo;
        /**
         * Stored as text, so updating it after a follow means computing the new number and setting
         * the String again.
         */
        private String focusCount;
        private boolean collected;
        /**
         * Read through isDZJL and never set in this class.
         */
        private boolean dzjl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public String getNewicon() {
            return newicon;
        }

        public String getActinfo() {
            return actinfo;
        }

        public String getFocusCount() {
            return focusCount;
        }

        public void setFocusCount(String focusCount) {
            this.focusCount = focusCount;
        }

        public boolean isCollected() {
            return collected;
        }

        public boolean isDZJL() {
            return dzjl;
        }

        public void setCollected(boolean collected) {
            this.collected = collected;
        }
    }
}
