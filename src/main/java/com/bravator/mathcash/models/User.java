package com.bravator.mathcash.models;

import java.util.Map;

/**
 * The record at users/<uid> written when an account is created. Bean names equal the keys other
 * screens read: referralCode, createDate, balance.
 */
public class User {
    private String referralCode;
    /** ServerValue.TIMESTAMP on write; the database stores the server time in its place. */
    private Map createDate;
    private int balance;

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public Map getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Map createDate) {
        this.createDate = createDate;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }
}
