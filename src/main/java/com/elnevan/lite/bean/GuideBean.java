package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Users recommended to follow when the user follows no one.
 */
public class GuideBean implements Serializable {
    private List<UserInfo> userList;

    public List<UserInfo> getUserList() {
        return userList;
    }

    /** A recommended user; select is whether the user picked them. */
    public static class UserInfo extends com.elnevan.lite.bean.UserInfo {
        private boolean select;

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
