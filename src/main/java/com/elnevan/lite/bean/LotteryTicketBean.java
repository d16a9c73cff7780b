/*
 * Carries the data for one lottery-ticket draw as private fields, each with a plain getter and
 * setter and no logic or validation. Its ints and longs read as 0 and its Strings read as null
 * until they are set, so a 0 from any numeric getter may mean either zero or absent. It implements
 * Serializable, and since every field is a primitive or a String, an instance can be written with
 * Java serialization as it stands.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;

/**
 * 抽奖券Bean
 */
public class LotteryTicketBean implements Serializable{
    /**
     * 免费领卡券次数
     */
    private int hasFree;
    /**
     * 卡券类型
     */
    private int type;
    /**
     * 按钮文字
     */
    private String buttonName;
    /**
     * 抽卡券倒计时
     */
    private long seconds;
    /**
     * 抽奖消耗多少健币
     */
    private int cost;
    /**
     * 用户还有多少抽奖券数
     */
    private int mytime;
    /**
     * 抽奖的规则
     */
    private String rule;
    /**
     * 抽奖券奖品商品总数
     */
    private int totals;
    /**
     * 后台返回的服务器时间
     */
    private long systime;
    /**
     * 抽奖券抽奖的活动标题
     */
    private String title;
    /**
     * 抽奖日期
     */
    private long opentime;
    /**
     * 抽奖TIPS界面描述
     */
    private String desc;
    /**
     * 抽奖ID
     */
    private String lotteryid;

    public int getHasFree() {
        return hasFree;
    }

    public void setHasFree(int hasFree) {
        this.hasFree = hasFree;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    /**
     * Returns the countdown exactly as stored. Nothing in this class decrements it, so any elapsed
     * time has to be computed by the caller.
     */
    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    /**
     * The cost is an int and the remaining count is a separate int. Nothing here checks whether
     * the user can afford a draw.
     */
    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public int getMytime() {
        return mytime;
    }

    public void setMytime(int mytime) {
        this.mytime = mytime;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getTotals() {
        return totals;
    }

    public void setTotals(int totals) {
        this.totals = totals;
    }

    /**
     * A long supplied with the data. This class does not record its unit, so confirm the unit
     * before comparing it with device time or with opentime.
     */
    public long getSystime() {
        return systime;
    }

    public void setSystime(long systime) {
        this.systime = systime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getOpentime() {
        return opentime;
    }

    public void setOpentime(long opentime) {
        this.opentime = opentime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    /**
     * The draw id is a String, unlike the numeric fields, and is null until set.
     */
    public String getLotteryid() {
        return lotteryid;
    }

    public void setLotteryid(String lotteryid) {
        this.lotteryid = lotteryid;
    }
}
