package com.elnevan.lite.eventbus;

/**
 * Posted when a feed was liked (praise true) or unliked, so lists can update that feed.
 */
public class FeedPraiseEvent {
    private String feedId;
    private boolean praise;

    public FeedPraiseEvent(String feedId, boolean praise) {
        this.feedId = feedId;
        this.praise = praise;
    }

    public String getFeedId() {
        return feedId;
    }

    public boolean isPraise() {
        return praise;
    }
}
