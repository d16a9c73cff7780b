/*
 * Wraps a single list of UserInfo entries, which stays null until it is set.
 */
package com.elnevan.lite.bean;

import java.util.List;

public class BlacklistBean {

    private List<UserInfo> blacklist;

    public List<UserInfo> getBlacklist() {
        return blacklist;
    }

    public void setBlacklist(List<UserInfo> blacklist) {
        this.blacklist = blacklist;
    }
}
