/*
 * Holds the list of invited users, each with an id, an avatar, a nickname, a num text and one
 * boolean for each follow direction.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The users the current user invited.
 */
public class FriendsBean implements Serializable {
    private List<UsersBean> users;

    public List<UsersBean> getUsers() {
        return users;
    }

    /**
     * Follow state is a pair of booleans here, where UserInfo uses ints. Only currentFollowTarget
     * has a setter, so only that direction can change after parsing.
     */
    public static class UsersBean implements Serializable {
        private String id;
        private String avatar;
        private String nickname;
        private String num;
        private boolean currentFollowTarget;
        private boolean targetFollowCurrent;

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getNickname() {
            return nickname;
        }

        public String getNum() {
            return num;
        }

        public boolean getCurrentFollowTarget() {
            return currentFollowTarget;
        }

        public void setCurrentFollowTarget(boolean currentFollowTarget) {
            this.currentFollowTarget = currentFollowTarget;
        }

        public boolean getTargetFollowCurrent() {
            return targetFollowCurrent;
        }
    }
}
