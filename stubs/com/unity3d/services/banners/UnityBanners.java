// Stand-in for Unity Ads 3.x banners (com.unity3d.services.banners, not served by Maven Central):
// no ad network is reached. Unity Ads is never initialized by the app, so a banner request is
// answered on the main looper with the error, through the listener the app set.
package com.unity3d.services.banners;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.unity3d.services.banners.view.BannerPosition;

public class UnityBanners {

    private static IUnityBannerListener bannerListener;

    public static void setBannerListener(IUnityBannerListener listener) {
        bannerListener = listener;
    }

    public static void setBannerPosition(BannerPosition position) {
        // No banner is ever placed, so there is nothing to position.
    }

    public static void loadBanner(Activity activity, final String placementId) {
        final IUnityBannerListener listener = bannerListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityBannerError("Unity Ads is not initialized: " + placementId);
            }
        });
    }

    public static void destroy() {
        bannerListener = null;
    }
}
