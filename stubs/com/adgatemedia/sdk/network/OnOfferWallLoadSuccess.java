// Stand-in for the AdGate Media offer-wall SDK (not served by the registry): load-success callback.
package com.adgatemedia.sdk.network;

public interface OnOfferWallLoadSuccess {
    void onOfferWallLoadSuccess();
}
