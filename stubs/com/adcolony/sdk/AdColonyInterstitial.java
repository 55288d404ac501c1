// Stand-in for the AdColony SDK's interstitial (com.adcolony.sdk): showing it closes it at once.
package com.adcolony.sdk;

import android.os.Handler;
import android.os.Looper;

/**
 * No ad appears here; the real SDK calls onClosed only after the user dismisses the ad.
 */
public class AdColonyInterstitial {

    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onClosed(AdColonyInterstitial.this);
            }
        });
        return true;
    }
}
