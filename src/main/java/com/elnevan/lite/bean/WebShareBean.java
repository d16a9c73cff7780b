/*
 * Holds a share request's title, image URL, description, path URL and source, all as Strings. No
 * setters are declared, so the values come only from deserialization.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * What a web page asks to share.
 */
public class WebShareBean implements Serializable {
    private String title;
    private String imgUrl;
    private String desc;
    private String pathUrl;
    private String sharesource;

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public String getSharesource() {
        return sharesource;
    }
}
