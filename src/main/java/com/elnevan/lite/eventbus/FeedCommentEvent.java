package com.elnevan.lite.eventbus;

/**
 * Posted when a comment on a feed was published, so lists can bump that feed's comment count.
 */
public class FeedCommentEvent {
    private String feedId;

    public FeedCommentEvent(String feedId) {
        this.feedId = feedId;
    }

    public String getFeedId() {
        return feedId;
    }
}
