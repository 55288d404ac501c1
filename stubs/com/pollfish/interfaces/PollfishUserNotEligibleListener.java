// Stand-in for the Pollfish SDK (not served by the registry): survey callback.
package com.pollfish.interfaces;

public interface PollfishUserNotEligibleListener {
    void onUserNotEligible();
}
