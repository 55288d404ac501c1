// Stand-in for the AdColony SDK (com.adcolony.sdk, not served by Maven Central): no ad network is
// reached. A configured zone answers an interstitial request through the listener at once; a zone
// that was never configured (process-wide, as in the SDK) gets no answer.
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class AdColony {

    private static final Set<String> configuredZones = new HashSet<>();

    public static boolean configure(Activity activity, String appId, String zoneId) {
        configuredZones.add(zoneId);
        return true;
    }

    public static boolean requestInterstitial(String zoneId, final AdColonyInterstitialListener listener) {
        if (!configuredZones.contains(zoneId)) {
            return false;
        }
        final AdColonyInterstitial ad = new AdColonyInterstitial(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(ad);
            }
        });
        return true;
    }
}
