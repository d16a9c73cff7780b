/*
 * Models one page of records: a flag for the last page, a daily limit, a BeanInfoBean summary and
 * a list of BeanLogsBean entries. The outer and nested classes all implement Serializable, so a
 * whole page can be serialized together as long as the list it holds is itself serializable.
 * Nothing here validates values or computes them from one another.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

public class BRecordBean implements Serializable {
    /**
     * Its accessors are named isIsLastPage and setIsLastPage, so JavaBean tools see a boolean
     * property called isLastPage.
     */
    private boolean isLastPage;
    private int todayLimit;
    private BeanInfoBean beanInfo;
    /**
     * Null until set; the getter returns the same list reference, so edits a caller makes to it
     * change this bean.
     */
    private List<BeanLogsBean> beanLogs;

    public BeanInfoBean getBeanInfo() {
        return beanInfo;
    }

    public void setBeanInfo(BeanInfoBean beanInfo) {
        this.beanInfo = beanInfo;
    }

    public boolean isIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean isLastPage) {
        this.isLastPage = isLastPage;
    }

    public int getTodayLimit() {
        return todayLimit;
    }

    public void setTodayLimit(int todayLimit) {
        this.todayLimit = todayLimit;
    }

    public List<BeanLogsBean> getBeanLogs() {
        return beanLogs;
    }

    public void setBeanLogs(List<BeanLogsBean> beanLogs) {
        this.beanLogs = beanLogs;
    }

    /**
     * A single log entry: name, an int amount, an id, a type and a subtype. The timestamp is a
     * String, and no parsing is done here.
     */
    public static class BeanLogsBean implements Serializable{
        private String name;
        private int num;
        private int id;
        private int type;
        private String timestamp;
        private int subtype;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getNum() {
            return num;
        }

        public void setNum(int num) {
            this.num = num;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public int getSubtype() {
            return subtype;
        }

        public void setSubtype(int subtype) {
            this.subtype = subtype;
        }
    }

    /**
     * A summary block in which every value, including the counts, is a String; parse it before
     * doing any arithmetic.
     */
    public static class BeanInfoBean implements Serializable{
        /**
         * A String here, while ConsumeBean.beannum is an int, so comparing the two needs a
         * conversion.
         */
        private String beannum;
        private String drawcashcount;
        private String cashnum;
        /**
         * Stored as given, with no formatting or masking.
         */
        private String mobile;

        public String getBeannum() {
            return beannum;
        }

        public void setBeannum(String beannum) {
            this.beannum = beannum;
        }

        public String getDrawcashcount() {
            return drawcashcount;
        }

        public void setDrawcashcount(String drawcashcount) {
            this.drawcashcount = drawcashcount;
        }

        public String getCashnum() {
            return cashnum;
        }

        public void setCashnum(String cashnum) {
            this.cashnum = cashnum;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
