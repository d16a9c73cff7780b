/*
 * Topics grouped into sections, each with a type code, a display name and a list of
 * TopicBean.TopicInfo.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The topics page, in sections by topic type.
 */
public class SortTopicBean implements Serializable {
    private List<TopicsBeanX> topics;

    public List<TopicsBeanX> getTopics() {
        return topics;
    }

    /**
     * Reuses TopicInfo, so each section's entries carry the same follower count and follow state
     * as a topic page.
     */
    public static class TopicsBeanX implements Serializable {
        private String topictype;
        private String typename;
        private List<TopicBean.TopicInfo> topics;

        public String getTopictype() {
            return topictype;
        }

        public String getTypename() {
            return typename;
        }

        public List<TopicBean.TopicInfo> getTopics() {
            return topics;
        }
    }
}
