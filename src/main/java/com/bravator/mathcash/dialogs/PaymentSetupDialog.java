/*
 * Edits the PayPal e-mail at users/<uid>/paypalEmail, the same key PaymentRedemptionDialog reads
 * before it writes a request. One reference serves two calls. A single read fills the field with
 * any saved address, and the write on Save happens only after the typed text passes the checks.
 */
package com.bravator.mathcash.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bravator.mathcash.R;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Stores the PayPal e-mail the payments are sent to, in users/<uid>/paypalEmail.
 */
public class PaymentSetupDialog extends Dialog {

    public PaymentSetupDialog(Context context, String userId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_payment_setup);

        final EditText editTextEmail = findViewById(R.id.dialog_payment_setup_et_email);
        Button buttonSave = findViewById(R.id.dialog_payment_setup_btn_save);
        Button buttonCancel = findViewById(R.id.dialog_payment_setup_btn_cancel);

        final DatabaseReference paypalEmailReference = FirebaseDatabase.getInstance().getReference()
                .child("users").child(userId).child("paypalEmail");
        // If no address is stored the field stays as it is; a cancelled read changes nothing.
        paypalEmailReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    editTextEmail.setText(String.valueOf(dataSnapshot.getValue()));
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = editTextEmail.getText().toString().trim();
                if (email.isEmpty()) {
                    Toast.makeText(getContext(), "Please enter your PayPal e-mail address.", Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    Toast.makeText(getContext(), "Please enter a valid e-mail address.", Toast.LENGTH_SHORT).show();
                } else {
                    // The write is issued and the dialog closes at once, without waiting for the
                    // database to confirm.
                    paypalEmailReference.setValue(email);
                    Toast.makeText(getContext(), "PayPal e-mail saved.", Toast.LENGTH_SHORT).show();
                    dismiss();
                }
            }
        });

        // Cancel leaves any stored address unchanged.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
