package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * A coin record: what it was for, when and how many.
 */
public class GoldCashRecordBean implements Serializable {
    private String title;
    private String time;
    private String num;

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getNum() {
        return num;
    }
}
