/*
 * Holds one player's standing as plain get/set pairs: score, time left, a reversed score time and
 * whether the prize was given. MathCashQuizConfirmTicketDialog writes a fresh instance to
 * mathCashQuizPlayers/<uid> when a player joins with a ticket, with every number 0 and the prize
 * flag false.
 */
package com.bravator.mathcash.models;

/**
 * A player's result in a Math Cash Duel, <mode>/<matchKey>/matchGame/players/<uid>.
 * getIsPrizeGiven/setIsPrizeGiven keep the bean property name isPrizeGiven.
 */
public class FunWithMathPlayers {
    private long reversedScoreTime;
    private boolean isPrizeGiven;
    private int score;
    private long timeLeft;

    public long getReversedScoreTime() {
        return reversedScoreTime;
    }

    public void setReversedScoreTime(long reversedScoreTime) {
        this.reversedScoreTime = reversedScoreTime;
    }

    public boolean getIsPrizeGiven() {
        return isPrizeGiven;
    }

    public void setIsPrizeGiven(boolean isPrizeGiven) {
        this.isPrizeGiven = isPrizeGiven;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(long timeLeft) {
        this.timeLeft = timeLeft;
    }
}
