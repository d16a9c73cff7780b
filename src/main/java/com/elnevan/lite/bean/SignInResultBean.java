/*
 * Carries a single String, userc, in a Serializable holder with a plain getter and setter. The
 * value is null until set.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

public class SignInResultBean implements Serializable {

    private String userc;

    public String getUserc() {
        return userc;
    }

    public void setUserc(String userc) {
        this.userc = userc;
    }
}
