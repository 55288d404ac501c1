/*
 * Robolectric test that the main screen starts each feature screen with the extras taken from its
 * launch intent and the database. It seeds the announcement, the user's premium tickets, a
 * quiz-player entry, the Solve and Win settings and an entries count. It then clicks each button
 * and compares every expected extra of the started intent.
 */
package com.bravator.mathcash;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The extras LoginActivity puts. */
    public static Intent loginIntent(String userId) {
        // The same keys and types LoginActivityTest expects on the main screen intent. It is
        // public and static so it can build a launch intent for any user id.
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("referralCode", "ABC123");
        bundle.putString("appUrl", "https://play.example/mathcash");
        bundle.putInt("versionCode", 7);
        bundle.putInt("isReferAndEarnAvailable", 1);
        bundle.putInt("referAndEarnPoints", 50);
        bundle.putInt("dailyRewardsPoints", 20);
        bundle.putInt("numberOfDailyWinners", 3);
        bundle.putInt("isDailyRewardsAvailable", 1);
        return new Intent().putExtras(bundle);
    }

    @Before
    public void setUp() {
        TestSupport.clearDatabase();
    }

    @Test
    public void opensEveryFeatureWithItsExtras() {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        db.child("announcement").setValue(Map.of("guessAndWinPoints", 30, "mathCashQuizPrize", 100,
                "isMathCashQuizPrizeFixed", 1, "mathCashQuizStartDate", 1700000000000L, "mathCashQuizMinimumPrize", 500,
                "1v1MatchPrize", 20, "mathCashDuelPremium", 200));
        db.child("users/u1/premiumTickets").setValue(7);
        // Because u1 has a record here, the test expects isMathCashQuizQualified to arrive as
        // true.
        db.child("mathCashQuizPlayers/u1/userId").setValue("u1");
        db.child("solveAndWinAvailability").setValue(Map.of("isEnabled", 1, "qualifiers", 10, "qualifierEntries", 300,
                "prize", "1000,500,500", "firstPlace", 2000));
        // The negative count is expected to pass through unchanged as the entries extra.
        db.child("solveAndWinEntries/u1/entries").setValue(-45);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, loginIntent("u1")).setup().get();
        // Runs the database reads queued during setup before any click.
        shadowOf(activity.getMainLooper()).idle();

        String url = "https://play.example/mathcash";
        assertExtras(click(activity, R.id.activity_main_btn_guess_and_win, GuessAndWinActivity.class),
                "userId", "u1", "points", 30);
        assertExtras(click(activity, R.id.activity_main_btn_math_cash_quiz, MathCashQuizPlayersJoiningActivity.class),
                "userId", "u1", "appUrl", url, "premiumTickets", 7, "mathCashQuizPrize", 100, "isMathCashQuizPrizeFixed", 1,
                "mathCashQuizStartDate", 1700000000000L, "mathCashQuizMinimumPrize", 500, "isMathCashQuizQualified", true);
        // The two duel buttons open the same screen and differ only in isPremiumSelected.
        assertExtras(click(activity, R.id.activity_main_btn_math_cash_duel, OneVOneMatchFindOpponentActivity.class),
                "userId", "u1", "appUrl", url, "1v1MatchPrize", 20, "mathCashDuelPremium", 200, "isPremiumSelected", false);
        assertExtras(click(activity, R.id.activity_main_btn_math_cash_duel_premium, OneVOneMatchFindOpponentActivity.class),
                "userId", "u1", "appUrl", url, "1v1MatchPrize", 20, "mathCashDuelPremium", 200, "isPremiumSelected", true);
        // prize stays the comma-separated string it was stored as.
        assertExtras(click(activity, R.id.activity_main_btn_solve_and_win, SolveAndWinDailyContestActivity.class),
                "userId", "u1", "entries", -45, "qualifierEntries", 300, "qualifiers", 10, "isEnabled", 1,
                "prize", "1000,500,500", "firstPlace", 2000);
        assertExtras(click(activity, R.id.activity_main_btn_offers, FunWithMathOfferActivity.class), "userId", "u1");
    }

    private static void assertExtras(Intent intent, Object... keysAndValues) {
        // Reads the arguments two at a time, key then expected value, so they must come in pairs.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The key serves as the failure message. Comparison uses equals, so 7 must arrive as
            // an Integer and 1700000000000L as a Long.
            assertEquals((String) keysAndValues[i], keysAndValues[i + 1], intent.getExtras().get((String) keysAndValues[i]));
        }
    }

    private static Intent click(MainActivity activity, int buttonId, Class<?> expected) {
        activity.findViewById(buttonId).performClick();
        // Takes the intent off the queue, so each click is checked against its own intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
