/*
 * Lets the player turn part of a points balance into a PayPal cash request. The Redeem click
 * checks the typed amount against the balance passed to the constructor, and only a valid amount
 * reaches redeem. redeem reads users/<uid>/paypalEmail once and, when it is set, writes a
 * userPayments entry, adds a negative points entry through UserPointDatasource, notifies
 * reloadPaymentListener and closes. On any failed check the dialog stays open with a toast.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravator.mathcash.R;
import com.bravator.mathcash.ReloadPaymentListener;
import com.bravator.mathcash.datasource.UserPointDatasource;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.bravator.mathcash.utilities.StringUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Redeems points to the PayPal e-mail of the payment setup: writes a pending userPayments entry
 * and a negative points entry, then asks the listener to reload.
 */
public class PaymentRedemptionDialog extends Dialog {
    /**
     * Conversion rate used for both the balance text and amountRequested.
     */
    private static final int POINTS_PER_DOLLAR = 1000;

    private ReloadPaymentListener reloadPaymentListener;
    private String userId;

    /**
     * points is the balance as known when the dialog is built; it is not re-read before redeeming.
     */
    public PaymentRedemptionDialog(ReloadPaymentListener reloadPaymentListener, Context context, String userId, int points) {
        super(context);
        this.reloadPaymentListener = reloadPaymentListener;
        this.userId = userId;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_redemption);

        TextView textViewMessage = findViewById(R.id.dialog_payment_redemption_tv_message);
        final EditText editTextPoints = findViewById(R.id.dialog_payment_redemption_et_points);
        Button buttonRedeem = findViewById(R.id.dialog_payment_redemption_btn_redeem);
        Button buttonCancel = findViewById(R.id.dialog_payment_redemption_btn_cancel);

        textViewMessage.setText("Your balance is " + StringUtils.formatStr(points, "#,###") + " points. "
                + StringUtils.formatStr(POINTS_PER_DOLLAR, "#,###") + " points = $1.00, paid to your PayPal e-mail.");

        buttonRedeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty, non-numeric or out-of-int-range text fails parsing and leaves 0, which
                // the next check rejects.
                int pointsToRedeem = 0;
                try {
                    pointsToRedeem = Integer.parseInt(editTextPoints.getText().toString().trim());
                } catch (NumberFormatException ignored) {
                }
                if (pointsToRedeem <= 0) {
                    Toast.makeText(getContext(), "Please enter the points to redeem.", Toast.LENGTH_SHORT).show();
                } else if (pointsToRedeem > points) {
                    Toast.makeText(getContext(), "Not enough points. Your balance is " + StringUtils.formatStr(points, "#,###") + " points.", Toast.LENGTH_SHORT).show();
                } else {
                    redeem(pointsToRedeem);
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

    private void redeem(final int pointsToRedeem) {
        final DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        mFirebaseDatabase.child("users").child(userId).child("paypalEmail").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing key gives "", so the user must save an e-mail in PaymentSetupDialog
                // before anything is written.
                String paypalEmail = dataSnapshot.exists() ? String.valueOf(dataSnapshot.getValue()) : "";
                if (paypalEmail.isEmpty()) {
                    Toast.makeText(getContext(), "Please set up your PayPal e-mail first.", Toast.LENGTH_SHORT).show();
                    return;
                }
                Map<String, Object> payment = new HashMap<>();
                payment.put("createDate", ServerValue.TIMESTAMP);
                // Local clock less GlobalVariables.timeDiff, negated, so an ascending sort on this
                // key puts the newest requests first.
                payment.put("reversedCreateDate", -(System.currentTimeMillis() - GlobalVariables.timeDiff));
                payment.put("pointEquivalent", pointsToRedeem);
                // Cast before dividing: 2500 points gives 2.5 dollars, where int division would
                // give 2.
                payment.put("amountRequested", (double) pointsToRedeem / POINTS_PER_DOLLAR);
                payment.put("status", 0);
                payment.put("manner", "PayPal");
                payment.put("remarks", paypalEmail);
                // A random UUID key keeps each request as its own entry instead of replacing an
                // earlier one.
                mFirebaseDatabase.child("userPayments").child(userId).child(UUID.randomUUID().toString()).setValue(payment);

                // Records the redemption in the points history by passing -pointsToRedeem, e.g.
                // -2500 for a 2,500-point request.
                new UserPointDatasource(getContext(), mFirebaseDatabase).createUserPoint(userId, ServerValue.TIMESTAMP, "redemption",
                        "Redeemed " + pointsToRedeem + " points via PayPal", -pointsToRedeem, -pointsToRedeem, 0, 1, 1, userId, true);

                // These steps run right after the writes are issued, without waiting for them to
                // finish.
                Toast.makeText(getContext(), "Your redemption request has been sent.", Toast.LENGTH_SHORT).show();
                reloadPaymentListener.onReloadPayment();
                dismiss();
            }

            // A cancelled read writes nothing and leaves the dialog open.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
