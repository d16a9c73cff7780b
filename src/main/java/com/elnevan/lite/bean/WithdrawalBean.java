package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The withdrawal page: its note, the amounts to pick, the history labels and the cash types.
 */
public class WithdrawalBean implements Serializable {
    private String desc;
    private List<CashBean> cashConfig;
    private List<String> historyMoneyText;
    private List<String> cashTypeList;

    public String getDesc() {
        return desc;
    }

    public List<CashBean> getCashConfig() {
        return cashConfig;
    }

    public List<String> getHistoryMoneyText() {
        return historyMoneyText;
    }

    public List<String> getCashTypeList() {
        return cashTypeList;
    }
}
