/*
 * Carries one announcement: an id, a title, body content, media and link URLs, and an update time,
 * together with fields for jumping to other content and for sharing. Every field except jump_type
 * is a String and stays null until it is set. The accessor names keep the underscores and odd
 * spellings of their fields, so each bean property name matches its field.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

public class Announce implements Serializable {
    /**
     * The only int field, so it reads 0 rather than null when it is never set.
     */
    private int jump_type;
    /**
     * Stored as a String whatever the jump type is; no parsing is done here.
     */
    private String jump_parameter;
    private String feedid;
    private String commentid;
    private String assistantmsgtype;
    private String sharesource;
    private String shareUrl;
    /**
     * Held as text rather than boolean, so callers compare string values, and null is possible.
     */
    private String isshare;
    private String sharedesc;
    /**
     * The spelling sharetile is kept in both the field and its accessors; code that refers to it
     * must use that exact name.
     */
    private String sharetile;


    /**
     * The content group. Fields are stored as given, with no trimming or validation.
     */
    private String id;
    private String title;
    private String content;
    private String mediaUrl;
    private String url;
    /**
     * Kept as an unparsed String; any date handling happens outside this class.
     */
    private String updatetime;

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getJump_parameter() {
        return jump_parameter;
    }

    public void setJump_parameter(String jump_parameter) {
        this.jump_parameter = jump_parameter;
    }

    public String getFeedid() {
        return feedid;
    }

    public void setFeedid(String feedid) {
        this.feedid = feedid;
    }

    public String getCommentid() {
        return commentid;
    }

    public void setCommentid(String commentid) {
        this.commentid = commentid;
    }

    public String getAssistantmsgtype() {
        return assistantmsgtype;
    }

    public void setAssistantmsgtype(String assistantmsgtype) {
        this.assistantmsgtype = assistantmsgtype;
    }

    public String getSharesource() {
        return sharesource;
    }

    public void setSharesource(String sharesource) {
        this.sharesource = sharesource;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getIsshare() {
        return isshare;
    }

    public void setIsshare(String isshare) {
        this.isshare = isshare;
    }

    public String getSharedesc() {
        return sharedesc;
    }

    public void setSharedesc(String sharedesc) {
        this.sharedesc = sharedesc;
    }

    public String getSharetile() {
        return sharetile;
    }

    public void setSharetile(String sharetile) {
        this.sharetile = sharetile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public void setContent(String content) {
        this.content = content;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }
}
