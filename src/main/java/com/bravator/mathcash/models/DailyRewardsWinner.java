/*
 * Plain data holder with six private fields (two Strings, two ints, two longs), each stored and
 * returned unchanged through its matching getter and setter, with no validation or derived values.
 */
package com.bravator.mathcash.models;

public class DailyRewardsWinner {

    private String name ;
    private int points;
    private int entries;
    private String photoUri;
    private long createDate;
    /**
     * Nothing here computes this value; it holds whatever the setter last received. Its JavaBean
     * property name equals GlobalVariables.REVERSED_CREATE_DATE_AND_ENTRIES, so renaming either
     * one breaks any name-based match between them.
     */
    private long reversedCreateDateAndEntries;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getEntries() {
        return entries;
    }

    public void setEntries(int entries) {
        this.entries = entries;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public long getReversedCreateDateAndEntries() {
        return reversedCreateDateAndEntries;
    }

    public void setReversedCreateDateAndEntries(long reversedCreateDateAndEntries) {
        this.reversedCreateDateAndEntries = reversedCreateDateAndEntries;
    }
}
