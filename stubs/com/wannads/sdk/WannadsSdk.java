// Stand-in for the Wannads offer-wall SDK (not served by the registry). A plain stand-in: the
// offer wall opens and closes at once.
package com.wannads.sdk;

import android.content.Context;
import android.util.Log;

public class WannadsSdk {

    private static final WannadsSdk INSTANCE = new WannadsSdk();

    private WannadsSdk() {
    }

    public static WannadsSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String apiKey, String apiSecret, String userId) {
    }

    public void showOfferWall() {
        Log.i("WannadsSdk", "offer wall opened and closed (stand-in)");
    }
}
