/*
 * Collects the figures for a task and reward screen: a first-call flag, today's sign-in amount and
 * streak, a week of SigninBean.Signin entries, per-task progress in TaskStatus, and coin totals in
 * BeanInfo. TaskStatus holds one Status for each kind of task, and every Status has the same
 * fields, so code can read any task in the same way. Only the nested Status and BeanInfo implement
 * Serializable; the outer class and TaskStatus do not. All fields start as null, false or 0 and
 * change only through their setters.
 */
package com.elnevan.lite.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 获取完成任务的次数
 */

public class TaskStatusBean {
    /**
     * Defaults to false when never set, which reads the same as an explicit false.
     */
    private boolean isFirstCall;//是否是第一次调用
    /**
     * Both sign-in figures are Strings and must be parsed before any arithmetic.
     */
    private String todaySigninNum;//今天签到获得的数量
    private String continueTime;//连续签到的次数
    /**
     * Uses the Signin type declared in SigninBean, so any change to that class's fields shows up
     * here too.
     */
    private List<SigninBean.Signin> signInStatus;//一周签到情况
    private TaskStatus taskStatus;//关于做任务的数量信息
    private BeanInfo beanInfo;  //健币信息

    public BeanInfo getBeanInfo() {
        return beanInfo;
    }

    public void setBeanInfo(BeanInfo beanInfo) {
        this.beanInfo = beanInfo;
    }

    public boolean isFirstCall() {
        return isFirstCall;
    }

    public void setFirstCall(boolean firstCall) {
        isFirstCall = firstCall;
    }

    public String getTodaySigninNum() {
        return todaySigninNum;
    }

    public void setTodaySigninNum(String todaySigninNum) {
        this.todaySigninNum = todaySigninNum;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    public List<SigninBean.Signin> getSignInStatus() {
        return signInStatus;
    }

    public void setSignInStatus(List<SigninBean.Signin> signInStatus) {
        this.signInStatus = signInStatus;
    }

    public TaskStatus getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(TaskStatus taskStatus) {
        this.taskStatus = taskStatus;
    }

    /**
     * Nine slots that all hold a Status, and any of them is null if never set. A caller reading
     * something like getShare().getShareUrl() must check the slot before dereferencing it.
     */
    public static class TaskStatus {
        private Status onlinetime;
        private Status publish;
        private Status comment;
        private Status share;
        private Status signin;
        private Status download;
        private Status phone;
        private Status invite;
        private Status beinvited;

        public Status getOnlinetime() {
            return onlinetime;
        }

        public void setOnlinetime(Status onlinetime) {
            this.onlinetime = onlinetime;
        }

        public Status getPublish() {
            return publish;
        }

        public void setPublish(Status publish) {
            this.publish = publish;
        }

        public Status getComment() {
            return comment;
        }

        public void setComment(Status comment) {
            this.comment = comment;
        }

        public Status getShare() {
            return share;
        }

        public void setShare(Status share) {
            this.share = share;
        }

        public Status getSignin() {
            return signin;
        }

        public void setSignin(Status signin) {
            this.signin = signin;
        }

        public Status getDownload() {
            return download;
        }

        public void setDownload(Status download) {
            this.download = download;
        }

        public Status getPhone() {
            return phone;
        }

        public void setPhone(Status phone) {
            this.phone = phone;
        }

        public Status getInvite() {
            return invite;
        }

        public void setInvite(Status invite) {
            this.invite = invite;
        }

        public Status getBeinvited() {
            return beinvited;
        }

        public void setBeinvited(Status beinvited) {
            this.beinvited = beinvited;
        }
    }

    /**
     * limit and finishTimes are ints that both default to 0, so a Status that was never filled
     * reads as 0 of 0. Progress such as 2 of 5 means finishTimes is 2 and limit is 5. The status
     * flag is stored on its own and is never computed from those two numbers.
     */
    public static class Status implements Serializable {
        //次数上限
        private int limit;
        //已完成的次数
        private int finishTimes;
        //目前实际实现了的数量
        private String num;
        //分享的连接
        private String shareUrl;
        //是否完成了任务
        private boolean status;
        //健币类型
        private String category;
        //每个任务次数对应的健币数
        private String stage;

        /**
         * Nothing keeps finishTimes within limit; both setters accept any int, including
         * negatives.
         */
        public int getFinishTimes() {
            return finishTimes;
        }

        public void setFinishTimes(int finishTimes) {
            this.finishTimes = finishTimes;
        }

        public int getLimit() {
            return limit;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getStage() {
            return stage;
        }

        public void setStage(String stage) {
            this.stage = stage;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        /**
         * The amount is a String, while finishTimes and limit are ints, so mixing them needs
         * parsing first.
         */
        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }
    }

    /**
     * 健币的总数和提现次数
     */
    public static class BeanInfo implements Serializable {
        /**
         * The coin total is a String, while the cash-out count is an int that defaults to 0.
         */
        private String beannum; //健币总数
        private int drawcashcount; //提现次数
        /**
         * Stored as given, with no format check.
         */
        private String mobile;

        public String getBeannum() {
            return beannum;
        }

        public void setBeannum(String beannum) {
            this.beannum = beannum;
        }

        public int getDrawcashcount() {
            return drawcashcount;
        }

        public void setDrawcashcount(int drawcashcount) {
            this.drawcashcount = drawcashcount;
        }

        public String getMobile() {
            return mobile;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }
    }
}
