/*
 * Profile of a user: identity, avatar, introduction, location, a preformatted birth date, a bean
 * count, a phone number and account bindings. Flags such as isVip, isBindWx and isBindAli are
 * Strings, while the two follow directions are ints. Setters cover only identity, token, phone,
 * bindings, WeChat name and the current-follows-target state, so only those can change after
 * parsing. GuideBean.UserInfo and TopicDetailBean.UserInfo extend this class and inherit every
 * field.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the server sends it; the logged-in user also carries a token.
 */
public class UserInfo implements Serializable {
    private String id;
    private String nickname;
    private String avatar;
    /**
     * Set only for the logged-in user; it is null for other users.
     */
    private String token;
    private String introduce;
    private String isVip;
    private String sex;
    private String province;
    private String city;
    /**
     * Holds the date already formatted as text; nothing here parses it.
     */
    private String birthdatFmt;
    private String beannum;
    private String mobile;
    private String isBindWx;
    /**
     * Write-only: no getter is declared, so only serialization reads it back.
     */
    private String wxname;
    private String isBindAli;
    /**
     * An int here, whereas FriendsBean.UsersBean keeps the same relation as a boolean. It is the
     * only follow direction with a setter.
     */
    private int currentFollowTarget;
    private int targetFollowCurrent;
    private List<TagInfo> tags;
    private List<CustomTagInfo> customTags;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getSex() {
        return sex;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getBirthdatFmt() {
        return birthdatFmt;
    }

    public String getBeannum() {
        return beannum;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIsBindWx() {
        return isBindWx;
    }

    public void setIsBindWx(String isBindWx) {
        this.isBindWx = isBindWx;
    }

    public void setWxname(String wxname) {
        this.wxname = wxname;
    }

    public String getIsBindAli() {
        return isBindAli;
    }

    public void setIsBindAli(String isBindAli) {
        this.isBindAli = isBindAli;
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

    public List<TagInfo> getTags() {
        return tags;
    }

    public List<CustomTagInfo> getCustomTags() {
        return customTags;
    }

    /** A medal of the user; icon2 is the small icon. */
    public static class TagInfo implements Serializable {
        /**
         * Read-only medal, with a large icon in icon and a small one in icon2.
         */
        private String name;
        private String icon;
        private String icon2;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getIcon2() {
            return icon2;
        }
    }

    /** A tag shown on the user's page; canClick 1 makes it open something. */
    public static class CustomTagInfo implements Serializable {
        private String name;
        private String icon;
        /**
         * An int flag; 1 marks the tag as clickable.
         */
        private int canClick;

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public int getCanClick() {
            return canClick;
        }
    }
}
