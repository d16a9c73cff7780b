/*
 * Holds a group title with its list of records; CashRecordAdapter shows the title as a header row
 * and each record's title, time, money and status as a row of its own.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * A group of cash records under its title.
 */
public class CashRecordsBean implements Serializable {
    private String title;
    private List<CashRecordBean> list;

    public String getTitle() {
        return title;
    }

    public List<CashRecordBean> getList() {
        return list;
    }

    /**
     * One record row; CashRecordAdapter shows each of its string fields as is.
     */
    public static class CashRecordBean implements Serializable {
        private String title;
        private String time;
        private String money;
        private String status;

        public String getTitle() {
            return title;
        }

        public String getTime() {
            return time;
        }

        public String getMoney() {
            return money;
        }

        public String getStatus() {
            return status;
        }
    }
}
