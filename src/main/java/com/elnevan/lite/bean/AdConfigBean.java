/*
 * Holds ad display settings as plain int fields, one per provider prefix for each of three
 * placements (open screen, feed, feed detail), plus a single openScreenTime. There is no logic:
 * each getter returns its field unchanged, each setter overwrites it, and a field that is never
 * set stays 0. Every field is a primitive int, so Java serialization of an instance needs no other
 * types.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * @description：后台广告配置
 */
public class AdConfigBean implements Serializable {
    /**
     * The open-screen group has one int per provider prefix; the matching baidu field is declared
     * further down at its own line.
     */
    private int tuiaOpenScreenDisplay;
    private int tencentOpenScreenDisplay;
    private int csjOpenScreenDisplay;
    /**
     * The only setting not split by provider. Its unit is not stated here, and no conversion
     * happens in this class.
     */
    private int openScreenTime;
    /**
     * The feed group has one int per provider prefix, tested independently of the open-screen and
     * feed-detail groups.
     */
    private int csjFeedDisplay;
    private int tencentFeedDisplay;
    private int tuiaFeedDisplay;
    private int baiduFeedDisplay;
    private int baiduOpenScreenDisplay;
    /**
     * The feed-detail group is kept apart from the plain feed fields, so the two placements can
     * carry different values.
     */
    private int tuiaFeedDetailDisplay;
    private int csjFeedDetailDisplay;
    private int tencentFeedDetailDisplay;
    private int baiduFeedDetailDisplay;

    /**
     * Accessors pair one-to-one with the fields, but they are declared in a different order, so
     * look fields up by name rather than by position.
     */
    public int getTuiaOpenScreenDisplay() {
        return tuiaOpenScreenDisplay;
    }

    public void setTuiaOpenScreenDisplay(int tuiaOpenScreenDisplay) {
        this.tuiaOpenScreenDisplay = tuiaOpenScreenDisplay;
    }

    public int getBaiduOpenScreenDisplay() {
        return baiduOpenScreenDisplay;
    }

    public void setBaiduOpenScreenDisplay(int baiduOpenScreenDisplay) {
        this.baiduOpenScreenDisplay = baiduOpenScreenDisplay;
    }

    public int getBaiduFeedDetailDisplay() {
        return baiduFeedDetailDisplay;
    }

    public void setBaiduFeedDetailDisplay(int baiduFeedDetailDisplay) {
        this.baiduFeedDetailDisplay = baiduFeedDetailDisplay;
    }

    public int getTuiaFeedDetailDisplay() {
        return tuiaFeedDetailDisplay;
    }

    public void setTuiaFeedDetailDisplay(int tuiaFeedDetailDisplay) {
        this.tuiaFeedDetailDisplay = tuiaFeedDetailDisplay;
    }

    public int getCsjFeedDetailDisplay() {
        return csjFeedDetailDisplay;
    }

    public void setCsjFeedDetailDisplay(int csjFeedDetailDisplay) {
        this.csjFeedDetailDisplay = csjFeedDetailDisplay;
    }

    public int getTencentFeedDetailDisplay() {
        return tencentFeedDetailDisplay;
    }

    public void setTencentFeedDetailDisplay(int tencentFeedDetailDisplay) {
        this.tencentFeedDetailDisplay = tencentFeedDetailDisplay;
    }

    public int getBaiduFeedDisplay() {
        return baiduFeedDisplay;
    }

    public void setBaiduFeedDisplay(int baiduFeedDisplay) {
        this.baiduFeedDisplay = baiduFeedDisplay;
    }

    public int getTuiaFeedDisplay() {
        return tuiaFeedDisplay;
    }

    public void setTuiaFeedDisplay(int tuiaFeedDisplay) {
        this.tuiaFeedDisplay = tuiaFeedDisplay;
    }

    /**
     * Returns the raw stored int; a value that was never set reads as 0.
     */
    public int getOpenScreenTime() {
        return openScreenTime;
    }

    public void setOpenScreenTime(int openScreenTime) {
        this.openScreenTime = openScreenTime;
    }

    public int getTencentOpenScreenDisplay() {
        return tencentOpenScreenDisplay;
    }

    public void setTencentOpenScreenDisplay(int tencentOpenScreenDisplay) {
        this.tencentOpenScreenDisplay = tencentOpenScreenDisplay;
    }

    public int getCsjOpenScreenDisplay() {
        return csjOpenScreenDisplay;
    }

    public void setCsjOpenScreenDisplay(int csjOpenScreenDisplay) {
        this.csjOpenScreenDisplay = csjOpenScreenDisplay;
    }

    public int getTencentFeedDisplay() {
        return tencentFeedDisplay;
    }

    public void setTencentFeedDisplay(int tencentFeedDisplay) {
        this.tencentFeedDisplay = tencentFeedDisplay;
    }

    public int getCsjFeedDisplay() {
        return csjFeedDisplay;
    }

    public void setCsjFeedDisplay(int csjFeedDisplay) {
        this.csjFeedDisplay = csjFeedDisplay;
    }
}
