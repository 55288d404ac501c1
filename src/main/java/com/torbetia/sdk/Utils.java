package com.torbetia.sdk;

import org.json.JSONObject;

class Utils {

    /**
     * The key's value as text, or the fallback when the key is missing or JSON null.
     */
    static String getString(JSONObject aSource, String aKey, String aFallback) {
        if (aSource == null || aSource.isNull(aKey)) {
            return aFallback;
        }
        return aSource.optString(aKey, aFallback);
    }

    /**
     * Replaces every literal occurrence of the token; a null source stays null and a null value
     * counts as empty text.
     */
    static String replaceString(String aSource, String aToken, String aValue) {
        if (aSource == null) {
            return null;
        }
        return aSource.replace(aToken, aValue == null ? "" : aValue);
    }
}
