package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * A task that earns coins; type and param say where a tap goes.
 */
public class GameTaskBean implements Serializable {
    private String type;
    private String param;
    private String title;
    private String desc;
    private String icon;

    public String getType() {
        return type;
    }

    public String getParam() {
        return param;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }
}
