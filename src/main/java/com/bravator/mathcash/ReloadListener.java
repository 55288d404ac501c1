/*
 * Callback for a reload request, with the reason given as text.
 */
package com.bravator.mathcash;

public interface ReloadListener {
    void onReload(String reason);
}
