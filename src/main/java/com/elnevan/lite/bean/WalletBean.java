/*
 * Holds wallet screen data: coin and money totals as Strings, an exchange description, a list of
 * rank text lines, coin and cash detail lists, and a list of GameTaskBean tasks. Every list is
 * null until set, and the setter keeps it by reference, without copying. The class does not
 * implement Serializable.
 */
package com.elnevan.lite.bean;

import java.util.List;

/**
 * 钱包bean
 */
public class WalletBean {
    /**
     * The totals are Strings, so comparing or adding them needs parsing first. The field and its
     * accessors are spelled coinTotalNun.
     */
    private String coinTotalNun;
    private String moneyTotalNum;
    private String exchangeTitle; //兑换规则的描述
    private List<String> coinRankInfo;

    //健币明细显示情况
    private List<GoldCashRecordBean> coinList;
    /**
     * Has the same GoldCashRecordBean type as coinList, so a single record does not show which
     * list it came from.
     */
    private List<GoldCashRecordBean> moneyList;//现金明细显示情况
    private List<GameTaskBean> taskList;//赚取健币的任务

    public List<String> getCoinRankInfo() {
        return coinRankInfo;
    }

    public void setCoinRankInfo(List<String> coinRankInfo) {
        this.coinRankInfo = coinRankInfo;
    }

    public String getExchangeTitle() {
        return exchangeTitle;
    }

    public void setExchangeTitle(String exchangeTitle) {
        this.exchangeTitle = exchangeTitle;
    }

    public String getCoinTotalNun() {
        return coinTotalNun;
    }

    public void setCoinTotalNun(String coinTotalNun) {
        this.coinTotalNun = coinTotalNun;
    }

    public String getMoneyTotalNum() {
        return moneyTotalNum;
    }

    public void setMoneyTotalNum(String moneyTotalNum) {
        this.moneyTotalNum = moneyTotalNum;
    }

    public List<GoldCashRecordBean> getCoinList() {
        return coinList;
    }

    public void setCoinList(List<GoldCashRecordBean> coinList) {
        this.coinList = coinList;
    }

    public List<GoldCashRecordBean> getMoneyList() {
        return moneyList;
    }

    public void setMoneyList(List<GoldCashRecordBean> moneyList) {
        this.moneyList = moneyList;
    }

    public List<GameTaskBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<GameTaskBean> taskList) {
        this.taskList = taskList;
    }
}
