/*
 * Drives the payments screen of the main activity for a user holding 5000 points. The setup dialog
 * stores a PayPal e-mail, and the redemption dialog turns points into a payment; both refuse bad
 * input with a toast and stay open. setUp seeds one earning entry with a matching balance and
 * count, openPayments opens the screen and waits for its empty state, and openDialog returns the
 * dialog a button shows. A redemption lowers the balance and adds both a payment row and a
 * negative entry to the earning history.
 */
package com.bravator.mathcash.fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravator.mathcash.MainActivity;
import com.bravator.mathcash.MainActivityTest;
import com.bravator.mathcash.R;
import com.bravator.mathcash.TestSupport;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentFragmentTest {

    @Before
    public void setUp() {
        TestSupport.clearDatabase();
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        // One earning entry of 5000 points, so history, pointsCount 1 and balance 5000 agree
        // before any redemption.
        db.child("userPoints/u1/p1").setValue(Map.of("createDate", 1700000000000L, "reversedCreateDate", -1700000000000L,
                "points", 5000, "balance", 5000, "log", "Offer"));
        db.child("users/u1/pointsCount").setValue(1);
        db.child("users/u1/balance").setValue(5000);
    }

    @Test
    public void redemptionLowersTheBalanceAndListsThePayment() {
        MainActivity activity = openPayments();
        Dialog setup = openDialog(activity, R.id.fragment_payment_button_payment_setup);
        ((EditText) setup.findViewById(R.id.dialog_payment_setup_et_email)).setText("ann@example.com");
        setup.findViewById(R.id.dialog_payment_setup_btn_save).performClick();

        Dialog redemption = openDialog(activity, R.id.fragment_payment_button_redeem);
        ((EditText) redemption.findViewById(R.id.dialog_payment_redemption_et_points)).setText("2000");
        redemption.findViewById(R.id.dialog_payment_redemption_btn_redeem).performClick();

        RecyclerView payments = activity.findViewById(R.id.fragment_payment_recyclerview);
        TestSupport.idleUntil(() -> payments.getAdapter() != null && payments.getAdapter().getItemCount() == 1);
        assertEquals("3000", ((TextView) activity.findViewById(R.id.fragment_payment_tv_point)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_payment_no_payment).getVisibility());
        assertFalse(redemption.isShowing());
        assertEquals("$2.00 (2000 points) via PayPal", textAt(payments, 0, R.id.row_payment_tv_amount));

        activity.findViewById(R.id.activity_main_btn_earning_history).performClick();
        // Runs the posted fragment switch so the history list exists before the wait below looks
        // it up.
        shadowOf(activity.getMainLooper()).idle();
        RecyclerView history = activity.findViewById(R.id.fragment_history_recyclerview);
        // Two entries: the redemption, written as -2000, comes first as the newest, and the seeded
        // Offer entry follows it.
        TestSupport.idleUntil(() -> history.getAdapter() != null && history.getAdapter().getItemCount() == 2);
        assertEquals("-2000", textAt(history, 0, R.id.row_earning_history_tv_points));
        assertEquals("Offer", textAt(history, 1, R.id.row_earning_history_tv_log));
    }

    @Test
    public void refusesEmptyEmailMissingSetupAndAmountAboveBalance() {
        MainActivity activity = openPayments();
        Dialog setup = openDialog(activity, R.id.fragment_payment_button_payment_setup);
        // Saving with the e-mail field left empty must show a toast and keep the dialog open.
        setup.findViewById(R.id.dialog_payment_setup_btn_save).performClick();
        assertEquals("Please enter your PayPal e-mail address.", ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isShowing());
        setup.dismiss();

        Dialog redemption = openDialog(activity, R.id.fragment_payment_button_redeem);
        EditText points = redemption.findViewById(R.id.dialog_payment_redemption_et_points);
        points.setText("1000");
        redemption.findViewById(R.id.dialog_payment_redemption_btn_redeem).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Please set up your PayPal e-mail first.", ShadowToast.getTextOfLatestToast());

        // The e-mail is written straight to the database, so the next attempt passes the setup
        // check and reaches the balance check.
        FirebaseDatabase.getInstance().getReference().child("users/u1/paypalEmail").setValue("ann@example.com");
        // 5001 is one point over the 5000 balance; the toast shows the balance with a thousands
        // separator, and the shown balance stays 5000.
        points.setText("5001");
        redemption.findViewById(R.id.dialog_payment_redemption_btn_redeem).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Not enough points. Your balance is 5,000 points.", ShadowToast.getTextOfLatestToast());
        assertTrue(redemption.isShowing());
        assertEquals("5000", ((TextView) activity.findViewById(R.id.fragment_payment_tv_point)).getText().toString());
    }

    private MainActivity openPayments() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivityTest.loginIntent("u1")).setup().get();
        activity.findViewById(R.id.activity_main_btn_payments).performClick();
        // The payment views exist only once the fragment is inflated, so the lookup can give null
        // until then; the visible no-payment view also means the empty payment list has loaded.
        TestSupport.idleUntil(() -> {
            View noPayment = activity.findViewById(R.id.fragment_payment_no_payment);
            return noPayment != null && noPayment.getVisibility() == View.VISIBLE;
        });
        assertEquals("5000", ((TextView) activity.findViewById(R.id.fragment_payment_tv_point)).getText().toString());
        return activity;
    }

    private static Dialog openDialog(MainActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // The dialog is shown through the main looper, so the looper is run before the latest
        // dialog is fetched.
        shadowOf(activity.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String textAt(RecyclerView recyclerView, int position, int textViewId) {
        // View type 0 is used for every position, and a fresh holder is bound, so any position can
        // be read without scrolling.
        RecyclerView.ViewHolder holder = recyclerView.getAdapter().createViewHolder(recyclerView, 0);
        recyclerView.getAdapter().bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(textViewId)).getText().toString();
    }
}
