/*
 * Robolectric tests of the offers screen. Each test writes announcement/isMathCashQuizAvailable,
 * opens the screen for user u1 and checks the ticket labels beside the offer walls. With the flag
 * at 1, the labels show, three wall buttons open without any dialog, the Pollfish row stays hidden
 * and the TheoremReach button brings up a no-offer dialog that closes on OK. With the flag at 0,
 * the labels are gone.
 */
package com.bravator.mathcash;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bravator.mathcash.dialogs.UnableToShowAdDialog;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FunWithMathOfferActivityTest {

    /**
     * The four ticket labels that the announcement flag shows or hides together, all in the same
     * state.
     */
    private static final int[] LABELS = {
            R.id.activity_fun_with_math_more_offer_special_tickets_ayetstudios,
            R.id.activity_fun_with_math_more_offer_special_tickets_adgate,
            R.id.activity_fun_with_math_more_offer_special_tickets_theoremreach,
            R.id.activity_fun_with_math_more_offer_special_tickets_pollfish};

    @Before
    public void setUp() {
        // Starts from an empty database so no value left by an earlier test reaches the screen.
        TestSupport.clearDatabase();
    }

    private FunWithMathOfferActivity open(int isMathCashQuizAvailable) {
        // The flag is written before the activity is built, so the screen finds it when it starts.
        FirebaseDatabase.getInstance().getReference().child("announcement").child("isMathCashQuizAvailable")
                .setValue(isMathCashQuizAvailable);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FunWithMathOfferActivity.class)
                .putExtra("userId", "u1");
        FunWithMathOfferActivity activity = Robolectric.buildActivity(FunWithMathOfferActivity.class, intent)
                .setup().get();
        // Lets pending work run before the checks; the condition already holds.
        TestSupport.idleUntil(() -> true);
        return activity;
    }

    @Test
    public void opensEachOfferWallAndShowsTicketLabelsWhenQuizAnnounced() {
        FunWithMathOfferActivity activity = open(1);

        for (int label : LABELS) {
            assertEquals(View.VISIBLE, activity.findViewById(label).getVisibility());
        }
        // No Pollfish survey is received, so its row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.activity_fun_with_math_more_offer_button_pollfish).getVisibility());
        // These clicks only have to leave no dialog behind. Where each button leads is not checked
        // here.
        activity.findViewById(R.id.activity_fun_with_math_more_offer_button_ayet_studios).performClick();
        activity.findViewById(R.id.activity_fun_with_math_more_offer_button_adgate_media).performClick();
        activity.findViewById(R.id.activity_fun_with_math_more_offer_button_wannads).performClick();
        TestSupport.idleUntil(() -> true);
        // A null latest dialog means nothing has been shown yet in this test, so none of the three
        // buttons raised one.
        assertNull(ShadowDialog.getLatestDialog());

        // TheoremReach has no survey: the "no offer" dialog shows.
        activity.findViewById(R.id.activity_fun_with_math_more_offer_button_theorem_reach).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UnableToShowAdDialog);
        assertTrue(dialog.isShowing());
        // Tapping OK must close the dialog. The assertion right after checks that it is no longer
        // showing.
        dialog.findViewById(R.id.dialog_unable_to_show_ad_btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void ticketLabelsHiddenWhenQuizNotAnnounced() {
        FunWithMathOfferActivity activity = open(0);

        for (int label : LABELS) {
            assertEquals(View.GONE, activity.findViewById(label).getVisibility());
        }
    }
}
