/*
 * Holds four profile counters as Strings, plus two int fields named targetFollowCurrent and
 * currentFollowTarget. Accessors are plain, with no parsing or validation.
 */
package com.elnevan.lite.bean;

public class UserOtherBean {
    /**
     * The String counters default to null, whereas the two int fields default to 0, so a missing
     * value looks different in the two groups.
     */
    private String followerCount;//被多少用户关注
    private String followingCount;//关注多少用户
    private String excellentCommentCount;
    private String beLikedCount;

    /**
     * Nothing here restricts these ints to any range. The meaning of each value is decided by the
     * code that reads them.
     */
    private int targetFollowCurrent;
    private int currentFollowTarget;

    public String getExcellentCommentCount() {
        return excellentCommentCount;
    }

    public void setExcellentCommentCount(String excellentCommentCount) {
        this.excellentCommentCount = excellentCommentCount;
    }

    public String getBeLikedCount() {
        return beLikedCount;
    }

    public void setBeLikedCount(String beLikedCount) {
        this.beLikedCount = beLikedCount;
    }

    public int getCurrentFollowTarget() {
        return currentFollowTarget;
    }

    public void setCurrentFollowTarget(int currentFollowTarget) {
        this.currentFollowTarget = currentFollowTarget;
    }

    public int getTargetFollowCurrent() {
        return targetFollowCurrent;
    }

    public void setTargetFollowCurrent(int targetFollowCurrent) {
        this.targetFollowCurrent = targetFollowCurrent;
    }

    public String getFollowerCount() {
        return followerCount;
    }

    public void setFollowerCount(String followerCount) {
        this.followerCount = followerCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

}
