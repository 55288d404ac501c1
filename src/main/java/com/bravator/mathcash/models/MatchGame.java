package com.bravator.mathcash.models;

/**
 * The cards of one Math Cash Duel: comma-joined numbers and operations, stored under
 * matchGame (keys firstSet, secondSet, operationSet).
 */
public class MatchGame {
    private String firstSet;
    private String secondSet;
    private String operationSet;

    public String getFirstSet() {
        return firstSet;
    }

    public void setFirstSet(String firstSet) {
        this.firstSet = firstSet;
    }

    public String getSecondSet() {
        return secondSet;
    }

    public void setSecondSet(String secondSet) {
        this.secondSet = secondSet;
    }

    public String getOperationSet() {
        return operationSet;
    }

    public void setOperationSet(String operationSet) {
        this.operationSet = operationSet;
    }
}
