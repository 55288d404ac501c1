// Stand-in for the ayeT-Studios publisher SDK (not served by the registry): a user's balance
// report. Nothing is earned through the stand-in, so it reports nothing.
package com.ayetstudios.publishersdk.messages;

public class SdkUserBalance {
}
