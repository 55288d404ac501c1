// Stand-in for Firebase Realtime Database's ServerValue (not served by the registry):
// TIMESTAMP is a placeholder the in-memory database replaces with the current time on write.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
