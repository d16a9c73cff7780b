package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * A web page that a page asked to open; isLogin "1" needs a logged-in user.
 */
public class WebViewBean implements Serializable {
    private String type;
    private String url;
    private String isLogin;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getIsLogin() {
        return isLogin;
    }
}
