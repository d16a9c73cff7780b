/*
 * A serializable holder for a withdrawable amount's money, text and desc strings, which are read
 * only through getters.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * An amount that can be withdrawn.
 */
public class CashBean implements Serializable {
    private String money;
    private String text;
    private String desc;

    public String getMoney() {
        return money;
    }

    public String getText() {
        return text;
    }

    public String getDesc() {
        return desc;
    }
}
