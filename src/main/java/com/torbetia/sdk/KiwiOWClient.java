package com.torbetia.sdk;

import android.app.Activity;

/**
 * The KiwiOWClient is a static class responsible for showing the offer wall to the user
 * <p><b>To display offer wall:</b><br/>
 * {@link #showOfferWall(Activity, String, String)}</p>
 */
@SuppressWarnings("WeakerAccess")
public class KiwiOWClient {

    /**
     * Start Activity that will show kiwi wall
     * Please note that in order to use kiwi offer wall you need to make sure that your
     * AndroidManifest contains permission to internet access
     * <pre><uses-permission android:name="android.permission.INTERNET"/></pre>
     *
     * @param aValidatedContext The validated activity context that can start Kiwi Wall Activity
     * @param aApiKey           The personal api key
     * @param aUserId           The user unique id (Any String will do)
     */
    public static void showOfferWall(Activity aValidatedContext, String aApiKey, String aUserId) {
        // Stores the key and user id on the shared client, which clears any cached offers, and
        // then starts the wall. Throws IllegalStateException if either value is null or blank.
        KiwiOWClientInner.getInstance().updateValues(aApiKey, aUserId).showOfferWall(aValidatedContext);
    }

    /**
     * This is the same version string that is sent with every offer request.
     */
    public static String getVersion() {
        return KiwiOWClientInner.getVersion();
    }
}
