package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * A news item of the lock screen: its text, its image and where a tap goes.
 */
public class LockBean implements Serializable {
    private String desc;
    private String imgurl;
    private String jump_type;
    private String jump_param;

    public String getDesc() {
        return desc;
    }

    public String getXBannerUrl() {
        return imgurl;
    }

    public String getJump_type() {
        return jump_type;
    }

    public String getJump_param() {
        return jump_param;
    }
}
