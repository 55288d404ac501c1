/*
 * Single no-argument callback; MainActivity implements it to start the offer screen.
 */
package com.bravator.mathcash;

public interface EarnNowClickListener {
    void onEarnNowClick();
}
