package com.torbetia.sdk;

/**
 * What the adapter asks of the wall: the next page near the end of the list, and an offer's link.
 */
interface OnOfferClickListener {
    void loadNextPage();

    void onOfferClicked(OfferAd aOffer);
}
