/*
 * Holds one exchange item as display text (beantext, btntext, title, subtitle), images (prizeimg,
 * icon), a url, and int fields for limits, sufficiency, type, id, cost and a linked object id.
 * There is no logic: each setter overwrites its field, unset Strings stay null and unset ints stay
 * 0.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * @description：金币兑换实物记录
 */
public class ConsumeBean implements Serializable{

    private String beantext;
    private String prizeimg;
    private String btntext;
    /**
     * Both limited and beanenough are ints whose allowed values are not enforced here, so any int
     * is accepted.
     */
    private int limited;
    private int beanenough;
    private int id;
    private String icon;
    private String title;
    private String subtitle;
    private int type;
    /**
     * An int here, while BRecordBean.BeanInfoBean.beannum is a String.
     */
    private int beannum;
    private String url;
    /**
     * An int here, while CommentMsgBean.DataBean.objid is a String; convert before comparing the
     * two.
     */
    private int objid;

    public String getBeantext() {
        return beantext;
    }

    public void setBeantext(String beantext) {
        this.beantext = beantext;
    }

    public String getPrizeimg() {
        return prizeimg;
    }

    public void setPrizeimg(String prizeimg) {
        this.prizeimg = prizeimg;
    }

    public String getBtntext() {
        return btntext;
    }

    public void setBtntext(String btntext) {
        this.btntext = btntext;
    }

    public int getLimited() {
        return limited;
    }

    public void setLimited(int limited) {
        this.limited = limited;
    }

    public int getBeanenough() {
        return beanenough;
    }

    public void setBeanenough(int beanenough) {
        this.beanenough = beanenough;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBeannum() {
        return beannum;
    }

    public void setBeannum(int beannum) {
        this.beannum = beannum;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getObjid() {
        return objid;
    }

    public void setObjid(int objid) {
        this.objid = objid;
    }
}
