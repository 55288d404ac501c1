package com.bravator.mathcash.models;

import java.util.Map;

/**
 * A Math Cash Duel node, <mode>/<uid>. The getIs/setIs names keep the bean property
 * isMatchStarted equal to the key the code reads.
 */
public class OneVOneMatch {
    private Map createDate;
    private int isMatchStarted;
    private String opponent;
    private MatchGame matchGame;

    public Map getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Map createDate) {
        this.createDate = createDate;
    }

    public int getIsMatchStarted() {
        return isMatchStarted;
    }

    public void setIsMatchStarted(int isMatchStarted) {
        this.isMatchStarted = isMatchStarted;
    }

    public String getOpponent() {
        return opponent;
    }

    public void setOpponent(String opponent) {
        this.opponent = opponent;
    }

    public MatchGame getMatchGame() {
        return matchGame;
    }

    public void setMatchGame(MatchGame matchGame) {
        this.matchGame = matchGame;
    }
}
