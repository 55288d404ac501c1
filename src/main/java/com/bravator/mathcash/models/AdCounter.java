package com.bravator.mathcash.models;

/**
 * One slot of the ad rotation read from announcement/firstAd..fourthAd: its position (1-4) and the
 * ad network's name ("AdColony", "Unity Ads", "AppLovin", "Other Ads").
 */
public class AdCounter {
    private int position;
    private String adName;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }
}
