/*
 * Holds a sign-in overview: a list of per-day Signin entries, a CalendarInfo block of text fields,
 * the streak as a String, and a flag for today's first sign-in. TaskStatusBean reuses the nested
 * Signin type for its weekly list, so changing Signin's fields affects both beans. Neither the
 * outer class nor its nested classes implement Serializable.
 */
package com.elnevan.lite.bean;

import java.util.List;

/**
 * 签到信息bean
 */

public class SigninBean {
    /**
     * Null until set. Its order and length are whatever the setter was given, and nothing here
     * enforces one entry per day.
     */
    private List<Signin> signInStatus;

    private CalendarInfo calendarInfo;

    /**
     * The streak count is text, so parse it before comparing it with a number.
     */
    private String continueTime;//连续签到的次数

    /**
     * Defaults to false, so a value that was never set reads the same as an explicit false. The
     * getter keeps the is prefix, while the setter is named setTodayFirstTime.
     */
    private boolean isTodayFirstTime;//是否是今天第一次签到

    public boolean isTodayFirstTime() {
        return isTodayFirstTime;
    }

    public void setTodayFirstTime(boolean todayFirstTime) {
        isTodayFirstTime = todayFirstTime;
    }

    public List<Signin> getSignInStatus() {
        return signInStatus;
    }

    public void setSignInStatus(List<Signin> signInStatus) {
        this.signInStatus = signInStatus;
    }

    public CalendarInfo getCalendarInfo() {
        return calendarInfo;
    }

    public void setCalendarInfo(CalendarInfo calendarInfo) {
        this.calendarInfo = calendarInfo;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    /**
     * One day's entry. Its status flag defaults to false, and beanNum is a String that needs
     * parsing before it can be summed.
     */
    public static class Signin {
        //是否签到过
        private boolean status;
        private String dateStr;//日期
        private String beanNum;//签到多少个健币

        public String getDateStr() {
            return dateStr;
        }

        public void setDateStr(String dateStr) {
            this.dateStr = dateStr;
        }

        public String getBeanNum() {
            return beanNum;
        }

        public void setBeanNum(String beanNum) {
            this.beanNum = beanNum;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * Four independent Strings, each null until set. banner_url keeps its underscore in the field
     * and in both accessor names.
     */
    public static class CalendarInfo {
        private String banner_url;
        private String avoid;
        private String content;
        private String should;

        public String getShould() {
            return should;
        }

        public void setShould(String should) {
            this.should = should;
        }

        public String getAvoid() {
            return avoid;
        }

        public void setAvoid(String avoid) {
            this.avoid = avoid;
        }

        public String getBanner_url() {
            return banner_url;
        }

        public void setBanner_url(String banner_url) {
            this.banner_url = banner_url;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
