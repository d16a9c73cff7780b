package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * A home feed tab from the start-up config: its category is the feed list type.
 */
public class TabInfo implements Serializable {
    private String category;
    private String tabName;
    private String tabTitle;

    public String getCategory() {
        return category;
    }

    public String getTabName() {
        return tabName;
    }

    public String getTabTitle() {
        return tabTitle;
    }
}
