/*
 * Holds a message-centre summary: the latest announcement and assistant message with their dates,
 * five counters, and a list of PersonalMessage entries. Every counter is a String, so parse it
 * before any arithmetic, and expect null when it was never set. Unlike several sibling beans, this
 * class does not implement Serializable. Setters store values as given, with no copying or checks.
 */
package com.elnevan.lite.bean;

import java.util.List;

public class PersonalMessageList {
    private String announceContent;
    private String announceDate;
    private String assistantMsgContent;
    private String assistantMsgDate;
    /**
     * The five count fields are Strings. A caller must treat null, "" and non-numeric text
     * separately from a real number such as "0" or "12".
     */
    private String hasAnnounceNum;
    private String hasAssistantMsgNum;
    private String hasReadFollowMsgNum;
    private String hasReadLikeMsgNum;
    private String hasReadCommentMsgNum;
    // 可以为空的
    private List<PersonalMessage> list;

    public String getAnnounceContent() {
        return announceContent;
    }

    public void setAnnounceContent(String announceContent) {
        this.announceContent = announceContent;
    }

    public String getAssistantMsgContent() {
        return assistantMsgContent;
    }

    public void setAssistantMsgContent(String assistantMsgContent) {
        this.assistantMsgContent = assistantMsgContent;
    }

    public String getAssistantMsgDate() {
        return assistantMsgDate;
    }

    public void setAssistantMsgDate(String assistantMsgDate) {
        this.assistantMsgDate = assistantMsgDate;
    }

    public String getAnnounceDate() {
        return announceDate;
    }

    public void setAnnounceDate(String announceDate) {
        this.announceDate = announceDate;
    }

    /**
     * Returns the stored reference, which may be null or empty. Check for both before iterating or
     * indexing.
     */
    public List<PersonalMessage> getList() {
        return list;
    }

    /**
     * Keeps the caller's list without copying it, so later changes to that list are seen through
     * getList.
     */
    public void setList(List<PersonalMessage> list) {
        this.list = list;
    }

    public String getHasAnnounceNum() {
        return hasAnnounceNum;
    }

    public void setHasAnnounceNum(String hasAnnounceNum) {
        this.hasAnnounceNum = hasAnnounceNum;
    }

    public String getHasAssistantMsgNum() {
        return hasAssistantMsgNum;
    }

    public void setHasAssistantMsgNum(String hasAssistantMsgNum) {
        this.hasAssistantMsgNum = hasAssistantMsgNum;
    }

    public String getHasReadFollowMsgNum() {
        return hasReadFollowMsgNum;
    }

    public void setHasReadFollowMsgNum(String hasReadFollowMsgNum) {
        this.hasReadFollowMsgNum = hasReadFollowMsgNum;
    }

    public String getHasReadLikeMsgNum() {
        return hasReadLikeMsgNum;
    }

    public void setHasReadLikeMsgNum(String hasReadLikeMsgNum) {
        this.hasReadLikeMsgNum = hasReadLikeMsgNum;
    }

    public String getHasReadCommentMsgNum() {
        return hasReadCommentMsgNum;
    }

    public void setHasReadCommentMsgNum(String hasReadCommentMsgNum) {
        this.hasReadCommentMsgNum = hasReadCommentMsgNum;
    }
}
