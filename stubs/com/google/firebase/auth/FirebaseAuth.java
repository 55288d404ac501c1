// Stand-in for Firebase Auth FirebaseAuth, which the registry does not serve. No server: a Google
// credential signs in the account its id token names (uid = the account id), the current user is
// remembered for the process, signOut forgets it. A token that names no account fails the task.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        try {
            JSONObject claims = new JSONObject(new String(Base64.decode(credential.idToken, Base64.URL_SAFE)));
            String uid = claims.getString("sub");
            user = new FirebaseUser(uid, claims.optString("email", null), claims.optString("name", null));
        } catch (Exception e) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed.", e));
        }
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult(user));
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
