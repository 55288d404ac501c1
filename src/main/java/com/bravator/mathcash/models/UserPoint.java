/*
 * Plain data holder for one points record: every field is private and reached only through a
 * getter/setter pair that stores or returns the value unchanged. Most getter names produce
 * JavaBean property names equal to GlobalVariables keys (createDate, points, balance, code, log,
 * isDistributed, notifStatus, fromUserId, reversedCreateDate), so those keys and these accessors
 * must be renamed together.
 */
package com.bravator.mathcash.models;

import java.util.Map;

public class UserPoint {
    /**
     * Raw Map with no type arguments, so the compiler checks neither key nor value types, and
     * callers reading entries must cast them themselves.
     */
    private Map createDate;
    private String earningFrom;
    private int points;
    private int balance;
    private String code;
    private String log;
    /**
     * This field, notifStatus, isSeen and isCleared are int flags rather than booleans; nothing
     * here limits them to 0 or 1, and an unset field reads as 0.
     */
    private int isDistributed;
    private int notifStatus;
    private int isSeen;
    private String fromUserId;
    private int isCleared;
    /** Negative create date: the history lists entries ordered by it, newest first. */
    private long reversedCreateDate;

    public Map getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Map createDate) {
        this.createDate = createDate;
    }

    public String getEarningFrom() {
        return earningFrom;
    }

    public void setEarningFrom(String earningFrom) {
        this.earningFrom = earningFrom;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }

    public int getIsDistributed() {
        return isDistributed;
    }

    public void setIsDistributed(int isDistributed) {
        this.isDistributed = isDistributed;
    }

    public int getNotifStatus() {
        return notifStatus;
    }

    public void setNotifStatus(int notifStatus) {
        this.notifStatus = notifStatus;
    }

    public int getIsSeen() {
        return isSeen;
    }

    public void setIsSeen(int isSeen) {
        this.isSeen = isSeen;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public int getIsCleared() {
        return isCleared;
    }

    public void setIsCleared(int isCleared) {
        this.isCleared = isCleared;
    }

    public long getReversedCreateDate() {
        return reversedCreateDate;
    }

    public void setReversedCreateDate(long reversedCreateDate) {
        this.reversedCreateDate = reversedCreateDate;
    }
}
