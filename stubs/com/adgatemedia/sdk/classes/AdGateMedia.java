// Stand-in for the AdGate Media offer-wall SDK (not served by the registry). A plain stand-in: no
// offers are fetched. Loading answers through the listener the app passed (success once a wall
// code and user are given, failure otherwise); a shown wall closes at once with its callback.
package com.adgatemedia.sdk.classes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adgatemedia.sdk.network.OnOfferWallLoadFailed;
import com.adgatemedia.sdk.network.OnOfferWallLoadSuccess;

import java.util.Map;

public class AdGateMedia {

    public interface OnOfferWallClosed {
        void onOfferWallClosed();
    }

    private static final AdGateMedia INSTANCE = new AdGateMedia();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AdGateMedia() {
    }

    public static AdGateMedia getInstance() {
        return INSTANCE;
    }

    public void loadOfferWall(Activity activity, final String wallCode, final String userId, Map<String, String> subIds,
                              final OnOfferWallLoadSuccess onSuccess, final OnOfferWallLoadFailed onFailed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (wallCode == null || wallCode.isEmpty() || userId == null || userId.isEmpty()) {
                    onFailed.onOfferWallLoadFailed("Wall code and user id are required.");
                } else {
                    onSuccess.onOfferWallLoadSuccess();
                }
            }
        });
    }

    public void showOfferWall(Activity activity, final OnOfferWallClosed onClosed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onClosed.onOfferWallClosed();
            }
        });
    }
}
