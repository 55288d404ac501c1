/*
 * Confirms the quiz entry and acts on the caller's hasTicket flag. Continue always closes the
 * dialog first, then either joins with a ticket or opens FunWithMathOfferActivity with the userId
 * extra. Joining re-reads the user node once, takes one premiumTickets and writes a new zeroed
 * player record. Nothing is written when Cancel is pressed or when the read is cancelled.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bravator.mathcash.FunWithMathOfferActivity;
import com.bravator.mathcash.R;
import com.bravator.mathcash.models.FunWithMathPlayers;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Asks before joining the Math Cash Quiz. With a ticket, Continue takes one special ticket and
 * adds the player under mathCashQuizPlayers/<uid>; without, it opens the offers screen.
 */
public class MathCashQuizConfirmTicketDialog extends Dialog {

    /**
     * Kept so that joinWithTicket, which runs after the click, can build the user's paths.
     */
    private String userId;
    private DatabaseReference mDatabaseReference;

    public MathCashQuizConfirmTicketDialog(Context context, String userId, String message, boolean hasTicket) {
        super(context);
        this.userId = userId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_math_cash_quiz_confirm_ticket);

        TextView textViewMessage = findViewById(R.id.dialog_math_cash_quiz_confirm_ticket_tv_message);
        Button buttonContinue = findViewById(R.id.dialog_math_cash_quiz_confirm_ticket_btn_continue);
        Button buttonCancel = findViewById(R.id.dialog_math_cash_quiz_confirm_ticket_btn_cancel);

        mDatabaseReference = FirebaseDatabase.getInstance().getReference();
        textViewMessage.setText(message);

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // hasTicket is only the caller's view; joinWithTicket still checks the stored
                // count itself.
                if (hasTicket) {
                    joinWithTicket();
                } else {
                    Intent intent = new Intent(getContext(), FunWithMathOfferActivity.class);
                    intent.putExtra("userId", userId);
                    getContext().startActivity(intent);
                }
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void joinWithTicket() {
        mDatabaseReference.child("users").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int userTickets;
                try {
                    // A missing premiumTickets becomes the text "null", which fails parsing and
                    // counts as 0, as does a non-integer such as "2.5".
                    userTickets = Integer.parseInt(String.valueOf(dataSnapshot.child("premiumTickets").getValue()));
                } catch (NumberFormatException ex) {
                    userTickets = 0;
                }

                // With no ticket left nothing is written, and the player is shown no message.
                if (userTickets <= 0) {
                    return;
                }
                // The value read minus one is written back as a plain value, e.g. 3 stored becomes
                // 2.
                mDatabaseReference.child("users").child(userId).child("premiumTickets").setValue(userTickets - 1);

                FunWithMathPlayers funWithMathPlayers = new FunWithMathPlayers();
                funWithMathPlayers.setReversedScoreTime((long) 0);
                funWithMathPlayers.setIsPrizeGiven(false);
                funWithMathPlayers.setScore(0);
                funWithMathPlayers.setTimeLeft((long) 0);
                // setValue replaces anything already under mathCashQuizPlayers/<uid>, so a player
                // who joins again starts from score 0, time 0 and no prize.
                mDatabaseReference.child("mathCashQuizPlayers").child(userId).setValue(funWithMathPlayers);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
