/*
 * Holds two counts as Strings, usdCount and coinCount. The fields are package-private, so other
 * classes in this package can read them directly without the getters.
 */
package com.elnevan.lite.bean;

public class UserCountBean {
    String usdCount;
    String coinCount;

    public String getUsdCount() {
        return usdCount;
    }

    public void setUsdCount(String usdCount) {
        this.usdCount = usdCount;
    }

    public String getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(String coinCount) {
        this.coinCount = coinCount;
    }
}
