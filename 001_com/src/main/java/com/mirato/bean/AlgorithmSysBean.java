package com.mirato.bean;

/**
 * The experience and coin settings of a class: what one point of score, one minute of study time
 * and one completion are worth, each counted up to its upper bound (the class's full experience
 * is scoreExp*scoreUpper + timeExp*timeUpper + timesExp*timesUpper: 3200 with the launcher's
 * default values), and the coins a class gives at full score.
 */
public class AlgorithmSysBean {
    private int coin = 100;
    private int timesExp = 50;
    private int scoreExp = 10;
    private int timeExp = 10;
    private int scoreUpper = 100;
    private int timeUpper = 120;
    private int timesUpper = 20;

    public int getCoin() {
        return coin;
    }

    public void setCoin(int coin) {
        this.coin = coin;
    }

    public int getTimesExp() {
        return timesExp;
    }

    public void setTimesExp(int timesExp) {
        this.timesExp = timesExp;
    }

    public int getScoreExp() {
        return scoreExp;
    }

    public void setScoreExp(int scoreExp) {
        this.scoreExp = scoreExp;
    }

    public int getTimeExp() {
        return timeExp;
    }

    public void setTimeExp(int timeExp) {
        this.timeExp = timeExp;
    }

    public int getScoreUpper() {
        return scoreUpper;
    }

    public int getTimeUpper() {
        return timeUpper;
    }

    public int getTimesUpper() {
        return timesUpper;
    }
}
