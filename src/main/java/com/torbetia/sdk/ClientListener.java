package com.torbetia.sdk;

import java.util.List;

/**
 * Told by KiwiOWClientInner about every answer: all cached offers, the ones just added (null on
 * failure), the action label template and a status (0 added, 1 failed, 2 no offers).
 */
interface ClientListener {
    void onItemsAdded(List<OfferAd> aAllOffers, List<OfferAd> aAddedOffers, String aCurrency, int aStatus);
}
