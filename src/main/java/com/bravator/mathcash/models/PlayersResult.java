package com.bravator.mathcash.models;

/**
 * One row of the Math Cash Quiz ranking: the player's name and photo from userMembership/<uid>,
 * the score and the seconds left from the game.
 */
public class PlayersResult {

    private String name;
    private int score;
    private int timeLeft;
    private String photoUri;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(int timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }
}
