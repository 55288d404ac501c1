// Stand-in for Google Sign-In (play-services-auth) GoogleSignInAccount: the account the account
// picker answered with. Its id token is the account itself in readable form (base64 of a JSON
// object with sub, email, name, picture), unsigned; the Firebase Auth stand-in reads it back.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleSignInAccount {

    private final String idToken;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl) throws JSONException {
        JSONObject claims = new JSONObject();
        claims.put("sub", id);
        claims.put("email", email);
        claims.put("name", displayName);
        claims.put("picture", photoUrl);
        this.idToken = Base64.encodeToString(claims.toString().getBytes(),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        this.photoUrl = photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getIdToken() {
        return idToken;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
