// Stand-in for the ayeT-Studios publisher SDK (not served by the registry): balance callbacks.
package com.ayetstudios.publishersdk.interfaces;

import com.ayetstudios.publishersdk.messages.SdkUserBalance;

public interface UserBalanceCallback {
    void userBalanceInitialized(SdkUserBalance initialBalance);

    void userBalanceChanged(SdkUserBalance newBalance);

    void initializationFailed();
}
