/*
 * Builds a UserPoint and stores it under a random UUID below userPoints/<uid>. When updateUser is
 * true, it then reads all of that user's entries once. It writes their count and the sum of their
 * balance fields to users/<uid>.
 */
package com.bravator.mathcash.datasource;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bravator.mathcash.models.UserPoint;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;
import java.util.UUID;

/**
 * Writes points entries under userPoints/<uid>.
 */
public class UserPointDatasource {

    private Context context;
    private DatabaseReference mFirebaseDatabase;

    public UserPointDatasource(Context context, DatabaseReference mFirebaseDatabase) {
        this.context = context;
        this.mFirebaseDatabase = mFirebaseDatabase;
    }

    /**
     * Adds one entry; reversedCreateDate is the negated server time (GlobalVariables.timeDiff is
     * client minus server). With updateUser, users/<uid>/pointsCount and balance are recounted
     * from all the user's entries.
     */
    public void createUserPoint(final String userId, Map createDate, String code, String log, int points, int balance,
                                int isDistributed, int notifStatus, int isSeen, String fromUserId, boolean updateUser) {
        UserPoint userPoint = new UserPoint();
        userPoint.setCreateDate(createDate);
        // Subtracting timeDiff (client minus server) estimates server time; with a client time of
        // 1000 and a timeDiff of 200 this stores -800, so newer entries sort first in ascending
        // order.
        userPoint.setReversedCreateDate(-(System.currentTimeMillis() - GlobalVariables.timeDiff));
        userPoint.setCode(code);
        userPoint.setLog(log);
        userPoint.setPoints(points);
        userPoint.setBalance(balance);
        userPoint.setIsDistributed(isDistributed);
        userPoint.setNotifStatus(notifStatus);
        userPoint.setIsSeen(isSeen);
        userPoint.setFromUserId(fromUserId);
        // A random UUID key gives each call its own child, so repeated calls add entries rather
        // than overwrite.
        mFirebaseDatabase.child("userPoints").child(userId).child(UUID.randomUUID().toString()).setValue(userPoint);

        if (updateUser) {
            // A single read of every entry, so the recount covers all of them rather than just
            // adding this one.
            mFirebaseDatabase.child("userPoints").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    int totalBalance = 0;
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        try {
                            // Entries whose balance is missing or non-numeric add nothing to the
                            // total.
                            totalBalance += Integer.parseInt(String.valueOf(d.child("balance").getValue()));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // pointsCount counts every child, including those whose balance was skipped
                    // above.
                    mFirebaseDatabase.child("users").child(userId).child("pointsCount").setValue(dataSnapshot.getChildrenCount());
                    mFirebaseDatabase.child("users").child(userId).child("balance").setValue(totalBalance);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            });
        }
    }
}
