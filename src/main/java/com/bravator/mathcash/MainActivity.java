/*
 * Home screen that launches each game with extras read from cached database values. onCreate
 * attaches five live listeners, each of which only stores its latest snapshot in snapshots at its
 * own index. Button clicks later read those cached values through getValue and getNumber, falling
 * back to defaults when a value has not arrived yet. The earning history and payment buttons swap
 * fragments in the container instead of starting an activity. Listeners are added in onCreate and
 * removed in onDestroy.
 */
package com.bravator.mathcash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bravator.mathcash.fragments.EarningHistoryFragment;
import com.bravator.mathcash.fragments.PaymentFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

/**
 * Main screen: opens every feature with the extras it reads, taken from the database values
 * below, and hosts the earning history and the payments.
 */
public class MainActivity extends AppCompatActivity implements EarnNowClickListener, View.OnClickListener {
    /**
     * Indexes into queries, listeners and snapshots, so they must match the order of the queries
     * array built in onCreate.
     */
    private static final int ANNOUNCEMENT = 0, USER = 1, QUIZ_PLAYER = 2, SOLVE_AND_WIN = 3, SOLVE_AND_WIN_ENTRIES = 4;

    private String userId, appUrl;

    //    Query and Value Event Listener, one per source; the last value of each is kept
    private Query[] queries;
    /**
     * Fixed at five slots, which must equal the number of queries created in onCreate.
     */
    private final ValueEventListener[] listeners = new ValueEventListener[5];
    private final DataSnapshot[] snapshots = new DataSnapshot[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Bundle extras = getIntent().getExtras();
        // Both values come from the launching intent and are passed on to every screen started
        // from here.
        userId = extras.getString("userId", "");
        appUrl = extras.getString("appUrl", "");

        int[] buttonIds = {R.id.activity_main_btn_guess_and_win, R.id.activity_main_btn_math_cash_quiz,
                R.id.activity_main_btn_math_cash_duel, R.id.activity_main_btn_math_cash_duel_premium,
                R.id.activity_main_btn_solve_and_win, R.id.activity_main_btn_offers,
                R.id.activity_main_btn_earning_history, R.id.activity_main_btn_payments};
        // All eight buttons share onClick, which branches on the view id.
        for (int id : buttonIds) {
            findViewById(id).setOnClickListener(this);
        }

        DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        // Users, quiz players and entries are read at the current user's child, while announcement
        // and availability are global nodes.
        queries = new Query[]{mFirebaseDatabase.child("announcement"), mFirebaseDatabase.child("users").child(userId),
                mFirebaseDatabase.child("mathCashQuizPlayers").child(userId), mFirebaseDatabase.child("solveAndWinAvailability"),
                mFirebaseDatabase.child("solveAndWinEntries").child(userId)};
        for (int i = 0; i < queries.length; i++) {
            // A final copy of the loop index, so each listener writes only to its own slot.
            final int source = i;
            listeners[i] = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Replaces the cached snapshot on every change. Until the first one arrives
                    // the slot is null and the getters return their defaults.
                    snapshots[source] = dataSnapshot;
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {

                }
            };
            queries[i].addValueEventListener(listeners[i]);
        }

        // Only on a fresh start; after recreation the fragment manager restores the fragment that
        // was showing.
        if (savedInstanceState == null) {
            showFragment(new EarningHistoryFragment(), false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs each query with the listener added at the same index, so listeners stay attached
        // while the activity is in the background.
        for (int i = 0; i < queries.length; i++) {
            queries[i].removeEventListener(listeners[i]);
        }
    }

    /**
     * Returns the default when the source has not reported yet or lacks the key. Otherwise the
     * value is converted with String.valueOf, so a stored 500 gives "500".
     */
    private String getValue(int source, String key, String defaultValue) {
        if (snapshots[source] == null || !snapshots[source].child(key).exists()) {
            return defaultValue;
        }
        return String.valueOf(snapshots[source].child(key).getValue());
    }

    /**
     * Parses getValue with a default of "0". A value such as "1.5" or "abc" fails to parse and
     * gives 0.
     */
    private long getNumber(int source, String key) {
        try {
            return Long.parseLong(getValue(source, key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Each fragment gets a fresh arguments bundle carrying userId. The button for the screen now
     * shown is disabled and the other is enabled, so isPayment true disables payments and enables
     * history.
     */
    private void showFragment(Fragment fragment, boolean isPayment) {
        Bundle arguments = new Bundle();
        arguments.putString("userId", userId);
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_main_container, fragment).commit();
        findViewById(R.id.activity_main_btn_earning_history).setEnabled(isPayment);
        findViewById(R.id.activity_main_btn_payments).setEnabled(!isPayment);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        Intent intent;
        if (viewId == R.id.activity_main_btn_guess_and_win) {
            intent = new Intent(this, GuessAndWinActivity.class);
            // Values are read as long and narrowed to int for these extras.
            intent.putExtra("points", (int) getNumber(ANNOUNCEMENT, "guessAndWinPoints"));
        } else if (viewId == R.id.activity_main_btn_math_cash_quiz) {
            intent = new Intent(this, MathCashQuizPlayersJoiningActivity.class);
            intent.putExtra("premiumTickets", (int) getNumber(USER, "premiumTickets"));
            intent.putExtra("mathCashQuizPrize", (int) getNumber(ANNOUNCEMENT, "mathCashQuizPrize"));
            intent.putExtra("isMathCashQuizPrizeFixed", (int) getNumber(ANNOUNCEMENT, "isMathCashQuizPrizeFixed"));
            // Kept as long, unlike the other extras here.
            intent.putExtra("mathCashQuizStartDate", getNumber(ANNOUNCEMENT, "mathCashQuizStartDate"));
            intent.putExtra("mathCashQuizMinimumPrize", (int) getNumber(ANNOUNCEMENT, "mathCashQuizMinimumPrize"));
            // A qualified player is one who has any node under mathCashQuizPlayers, regardless of
            // its contents.
            intent.putExtra("isMathCashQuizQualified", snapshots[QUIZ_PLAYER] != null && snapshots[QUIZ_PLAYER].exists());
        } else if (viewId == R.id.activity_main_btn_math_cash_duel || viewId == R.id.activity_main_btn_math_cash_duel_premium) {
            intent = new Intent(this, OneVOneMatchFindOpponentActivity.class);
            intent.putExtra("1v1MatchPrize", (int) getNumber(ANNOUNCEMENT, "1v1MatchPrize"));
            intent.putExtra("mathCashDuelPremium", (int) getNumber(ANNOUNCEMENT, "mathCashDuelPremium"));
            // Both duel buttons open the same screen and differ only by this flag.
            intent.putExtra("isPremiumSelected", viewId == R.id.activity_main_btn_math_cash_duel_premium);
        } else if (viewId == R.id.activity_main_btn_solve_and_win) {
            intent = new Intent(this, SolveAndWinDailyContestActivity.class);
            intent.putExtra("entries", (int) getNumber(SOLVE_AND_WIN_ENTRIES, "entries"));
            intent.putExtra("qualifierEntries", (int) getNumber(SOLVE_AND_WIN, "qualifierEntries"));
            intent.putExtra("qualifiers", (int) getNumber(SOLVE_AND_WIN, "qualifiers"));
            intent.putExtra("isEnabled", (int) getNumber(SOLVE_AND_WIN, "isEnabled"));
            // The contest screen parses every comma-separated part of prize as a number.
            intent.putExtra("prize", getValue(SOLVE_AND_WIN, "prize", "0"));
            intent.putExtra("firstPlace", (int) getNumber(SOLVE_AND_WIN, "firstPlace"));
        } else if (viewId == R.id.activity_main_btn_offers) {
            // Returns early because the offer screen gets only userId and not the shared extras
            // added below.
            onEarnNowClick();
            return;
        } else {
            // The remaining registered ids are earning history and payments.
            boolean isPayment = viewId == R.id.activity_main_btn_payments;
            showFragment(isPayment ? new PaymentFragment() : new EarningHistoryFragment(), isPayment);
            return;
        }
        // Added for every branch that starts an activity.
        intent.putExtra("userId", userId);
        intent.putExtra("appUrl", appUrl);
        startActivity(intent);
    }

    @Override
    public void onEarnNowClick() {
        Intent intent = new Intent(this, FunWithMathOfferActivity.class);
        intent.putExtra("userId", userId);
        startActivity(intent);
    }
}
