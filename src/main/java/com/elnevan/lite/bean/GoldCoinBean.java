/*
 * Holds a coin type, a change amount and a total as Strings, along with a TicketBean.TicketInfo
 * reference.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

public class GoldCoinBean implements Serializable{

    private String type;
    /**
     * Both the change and the total are Strings, so they must be parsed before arithmetic, and
     * null when unset.
     */
    private String coinDelta;
    private String coinCount;
    private TicketBean.TicketInfo ticketInfo;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TicketBean.TicketInfo getTicketInfo() {
        return ticketInfo;
    }

    public void setTicketInfo(TicketBean.TicketInfo ticketInfo) {
        this.ticketInfo = ticketInfo;
    }

    public String getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(String coinCount) {
        this.coinCount = coinCount;
    }

    public String getCoinDelta() {
        return coinDelta;
    }

    public void setCoinDelta(String coinDelta) {
        this.coinDelta = coinDelta;
    }
}
