/*
 * Wraps one offer from the wall's JSON, read once at construction; only the clicked flag changes
 * afterwards, set when the user taps the offer's action button.
 */
package com.torbetia.sdk;

import org.json.JSONObject;

class OfferAd {
    private final long mId;
    private final String mName;
    private final String mInstructions;
    private final String mLogo;
    private final String mLink;
    private final String mAmount;
    private final String mCategory;
    private boolean mClicked;


    OfferAd(JSONObject aSource) {
        // A missing id falls back to -1, and since equals compares ids only, two offers without
        // ids count as equal.
        mId = aSource.optLong("id", -1);
        mName = Utils.getString(aSource, "name", null);
        mInstructions = Utils.getString(aSource, "instructions", null);
        mLogo = Utils.getString(aSource, "logo", null);
        mLink = Utils.getString(aSource, "link", null);
        // Kept as the text of a double, so a JSON amount of 5 reads "5.0" and a missing one "0.0".
        mAmount = String.valueOf(aSource.optDouble("amount", 0.0));
        mCategory = Utils.getString(aSource, "category", null);
        mClicked = aSource.optBoolean("clicked", false);
    }

    String getTitle() {
        return mName;
    }

    String getDescription() {
        return mInstructions;
    }

    String getCategory() {
        return mCategory;
    }

    String getLogo() {
        return mLogo;
    }

    String getLink() {
        return mLink;
    }

    String getAmount() {
        return mAmount;
    }

    boolean wasClicked() {
        return mClicked;
    }

    void setClicked() {
        mClicked = true;
    }

    @Override
    public boolean equals(Object obj) {
        if(null != obj && obj instanceof OfferAd){
            return ((OfferAd) obj).mId == mId;
        }
        return super.equals(obj);
    }
}
