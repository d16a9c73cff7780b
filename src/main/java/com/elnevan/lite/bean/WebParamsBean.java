package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * An app page that a web page asked to open (see PageJumpIn.jumpByType).
 */
public class WebParamsBean implements Serializable {
    private String type;
    private String param;

    public String getType() {
        return type;
    }

    public String getParam() {
        return param;
    }
}
