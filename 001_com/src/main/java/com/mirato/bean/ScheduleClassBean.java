package com.mirato.bean;

/**
 * A user's standing in one class (table update_class).
 */
public class ScheduleClassBean {
    private long clsTotalTime;
    private int clsTotalTimes;
    private int clsScoreAvg;
    private int clsIsComp;
    private int clsTotalExp;
    private int clsCurrentTotalExp;
    private int clsUnlockExp;
    private int clsCanGetCoin;

    public long getClsTotalTime() {
        return clsTotalTime;
    }

    public void setClsTotalTime(long clsTotalTime) {
        this.clsTotalTime = clsTotalTime;
    }

    public int getClsTotalTimes() {
        return clsTotalTimes;
    }

    public void setClsTotalTimes(int clsTotalTimes) {
        this.clsTotalTimes = clsTotalTimes;
    }

    public int getClsScoreAvg() {
        return clsScoreAvg;
    }

    public void setClsScoreAvg(int clsScoreAvg) {
        this.clsScoreAvg = clsScoreAvg;
    }

    public int getClsIsComp() {
        return clsIsComp;
    }

    public void setClsIsComp(int clsIsComp) {
        this.clsIsComp = clsIsComp;
    }

    public int getClsTotalExp() {
        return clsTotalExp;
    }

    public void setClsTotalExp(int clsTotalExp) {
        this.clsTotalExp = clsTotalExp;
    }

    public int getClsCurrentTotalExp() {
        return clsCurrentTotalExp;
    }

    public void setClsCurrentTotalExp(int clsCurrentTotalExp) {
        this.clsCurrentTotalExp = clsCurrentTotalExp;
    }

    public int getClsUnlockExp() {
        return clsUnlockExp;
    }

    public void setClsUnlockExp(int clsUnlockExp) {
        this.clsUnlockExp = clsUnlockExp;
    }

    public int getClsCanGetCoin() {
        return clsCanGetCoin;
    }

    public void setClsCanGetCoin(int clsCanGetCoin) {
        this.clsCanGetCoin = clsCanGetCoin;
    }
}
