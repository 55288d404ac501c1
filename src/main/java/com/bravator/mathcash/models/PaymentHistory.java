/*
 * Plain holder for one payment request. Its fields match the keys PaymentRedemptionDialog writes
 * to userPayments/<uid>/<uuid>: manner "PayPal", remarks holding the e-mail, status 0 on creation,
 * amountRequested in dollars and pointEquivalent in points, e.g. 2.5 and 2500.
 */
package com.bravator.mathcash.models;

public class PaymentHistory {
    private String manner;
    private String remarks;
    private int status;
    private double amountRequested;
    private int pointEquivalent;
    /**
     * A long here; the redemption writes ServerValue.TIMESTAMP, which the server stores as
     * milliseconds since the epoch.
     */
    private long createDate;
    /**
     * Not among the values the redemption writes.
     */
    private String key;

    public String getManner() {
        return manner;
    }

    public void setManner(String manner) {
        this.manner = manner;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public double getAmountRequested() {
        return amountRequested;
    }

    public void setAmountRequested(double amountRequested) {
        this.amountRequested = amountRequested;
    }

    public int getPointEquivalent() {
        return pointEquivalent;
    }

    public void setPointEquivalent(int pointEquivalent) {
        this.pointEquivalent = pointEquivalent;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
