package com.bravator.mathcash.datasource;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.database.DatabaseReference;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes userMembership/<uid>, read by the ranking and duel screens (displayName, photoUri) and
 * the duel's rate prompt (isAppRated, also kept in the "SolveAndEarn" preferences).
 */
public class UserMembershipDatasource {
    private Context context;
    private DatabaseReference mFirebaseDatabase;

    public UserMembershipDatasource(Context context, DatabaseReference mFirebaseDatabase) {
        this.context = context;
        this.mFirebaseDatabase = mFirebaseDatabase;
    }

    public void createUserMembership(String userId, String membershipType, String displayName, String emailAddress,
                                     String photoUri, int isAppRated) {
        Map userMembership = new HashMap();
        userMembership.put("displayName", displayName);
        userMembership.put("photoUri", photoUri);
        userMembership.put("emailAddress", emailAddress);
        userMembership.put("membershipType", membershipType);
        userMembership.put("isAppRated", isAppRated);
        mFirebaseDatabase.child("userMembership").child(userId).setValue(userMembership);

        // OneVOneMatchFindOpponentActivity.showRateDialog reads the flag from here.
        SharedPreferences.Editor editor = context.getSharedPreferences("SolveAndEarn", Context.MODE_PRIVATE).edit();
        editor.putInt("isAppRated", isAppRated);
        editor.apply();
    }
}
