// Stand-in for the AdGate Media offer-wall SDK (not served by the registry): load-failure callback.
package com.adgatemedia.sdk.network;

public interface OnOfferWallLoadFailed {
    void onOfferWallLoadFailed(String message);
}
