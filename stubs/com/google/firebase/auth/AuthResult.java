// Stand-in for Firebase Auth AuthResult: the result of a sign-in, holding the signed-in user.
package com.google.firebase.auth;

public class AuthResult {

    final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }
}
