/*
 * Plain data holder for one earnings-history row: a long createDate, a log text, a code string and
 * an int points amount, with no logic beyond get/set pairs and the implicit no-argument
 * constructor.
 */
package com.bravator.mathcash.models;

public class EarningHistory {
    private long createDate;
    private String log;
    private String code;
    private int points;

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }
}
