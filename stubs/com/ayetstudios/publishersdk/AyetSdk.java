// Stand-in for the ayeT-Studios publisher SDK (not served by the registry). A plain stand-in: init
// answers through the callback the app passed (initialized for a user, failed without one); the
// offer wall opens and closes at once, and no balance ever changes.
package com.ayetstudios.publishersdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;

public final class AyetSdk {

    private AyetSdk() {
    }

    public static void init(Context context, final String userId, final UserBalanceCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (userId == null || userId.isEmpty()) {
                    callback.initializationFailed();
                } else {
                    callback.userBalanceInitialized(new SdkUserBalance());
                }
            }
        });
    }

    public static void showOfferwall(Context context) {
        Log.i("AyetSdk", "offer wall opened and closed (stand-in)");
    }
}
