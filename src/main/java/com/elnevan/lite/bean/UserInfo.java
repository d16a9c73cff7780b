package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * A user as the server sends it; the logged-in user also carries a token.
 */
public class UserInfo implements Serializable {
    private String id;
    private String nickname;
    private String avatar;
    private String token;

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
}
