/*
 * Adds tickets to a user's count and keeps a record of each grant. createTicket reads
 * users/<uid>/premiumTickets once and writes back the old value plus the new tickets. It then adds
 * an entry with name, tickets and the server time under userTicket/<uid>.
 */
package com.bravator.mathcash.datasource;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;

public class TicketDatasource {

    private Context context;
    private DatabaseReference mFirebaseDatabase;

    public TicketDatasource(Context context, DatabaseReference mFirebaseDatabase) {
        this.context = context;
        this.mFirebaseDatabase = mFirebaseDatabase;
    }

    // adds the tickets to users/<uid>/premiumTickets and records them under userTicket/<uid>
    public void createTicket(final String userId, final String name, final int tickets) {
        // Reads the current count once, then writes the sum in a separate step.
        mFirebaseDatabase.child("users").child(userId).child("premiumTickets").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int premiumTickets = 0;
                try {
                    // A missing node gives "null", which fails to parse, so the count starts at 0.
                    premiumTickets = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                } catch (NumberFormatException nfe) { }

                mFirebaseDatabase.child("users").child(userId).child("premiumTickets").setValue(premiumTickets + tickets);

                Map<String, Object> userTicket = new HashMap<>();
                userTicket.put("name", name);
                userTicket.put("tickets", tickets);
                userTicket.put("createDate", ServerValue.TIMESTAMP);
                // Keyed by the device's current millis, so entries order by client time;
                // createDate holds the server's time instead.
                mFirebaseDatabase.child("userTicket").child(userId).child(String.valueOf(System.currentTimeMillis())).setValue(userTicket);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
