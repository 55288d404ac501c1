/*
 * Drives the daily Solve and Win contest through its sets of 15 equations. Each test stores
 * entries and availability, starts the activity with its contest extras, and reads the shown
 * equation back from the views to answer it right or wrong. Views are found by short name under
 * one id prefix, and every tap idles the main looper so posted work runs before the next check.
 * GlobalVariables' ad counter list is static, so it is emptied before and after each test. Results
 * are checked both on screen and in the database, where entries are kept negated.
 */
package com.bravator.mathcash;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravator.mathcash.models.AdCounter;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import static com.bravator.mathcash.TestSupport.read;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SolveAndWinDailyContestActivityTest {

    /**
     * Shared prefix of the view ids; view() appends the short name, so "btn_enter" finds
     * activity_fun_with_math_single_player_btn_enter.
     */
    private static final String P = "activity_fun_with_math_single_player_";
    /**
     * Set by start(), which every test calls before looking up any view.
     */
    private SolveAndWinDailyContestActivity activity;

    @Before
    public void setUp() {
        // animator duration scale off, as a phone can set: Robolectric would otherwise play the 7 s
        // timer bar at once, moving the clock past the 7 s answer timer on every equation
        ValueAnimator.setDurationScale(0f);
        TestSupport.clearDatabase();
        // Otherwise an ad entry added by one test would change what happens after each set in the
        // next.
        GlobalVariables.adCounterList.clear();
        Map<String, Object> availability = new HashMap<>();
        availability.put("isAvailable", 1);
        availability.put("isEnabled", 1);
        // The stored contest is always available and enabled; the disabled case comes from the
        // isEnabled extra instead.
        FirebaseDatabase.getInstance().getReference().child("solveAndWinAvailability").setValue(availability);
    }

    @After
    public void tearDown() {
        GlobalVariables.adCounterList.clear();
    }

    /**
     * Stores the entries and also passes them as an extra, as the tests expect both to agree.
     */
    private void start(int entries, int isEnabled) {
        FirebaseDatabase.getInstance().getReference().child("solveAndWinEntries").child("u1").child("entries").setValue(entries);
        ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Read before the activity exists, so the wait below passes only after at least one more
        // background task has completed.
        long tasksBefore = executor.getCompletedTaskCount();
        Intent intent = new Intent().putExtra("userId", "u1").putExtra("entries", entries)
                .putExtra("qualifierEntries", 500).putExtra("qualifiers", 10).putExtra("isEnabled", isEnabled)
                .putExtra("prize", "1000,500,500").putExtra("firstPlace", 2000);
        activity = Robolectric.buildActivity(SolveAndWinDailyContestActivity.class, intent).setup().get();
        // the loading dialog closes once the stored entries are read; equations are made in the background
        TestSupport.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing() && executor.getCompletedTaskCount() > tasksBefore);
    }

    /**
     * getIdentifier returns 0 for an unknown name, so a misspelled name finds no view and the
     * caller throws.
     */
    private View view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(P + name, "id", activity.getPackageName()));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /**
     * Idling after the click runs the handler posts and zero-length animations it started before
     * the test looks again.
     */
    private void tap(String name) {
        view(name).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * 4100 ms covers the countdown before the first card; the check fails here if the cards are
     * not yet shown.
     */
    private void countDown() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(View.VISIBLE, view("rl_flash_cards_with_results").getVisibility());
    }

    /** Reads the shown equation (numbers and the operation's image) and works out its answer. */
    private int shownAnswer() {
        int top = Integer.parseInt(text("tv_top_set"));
        int bottom = Integer.parseInt(text("tv_bottom_set"));
        // The operation is an image, so its sign is read from the drawable resource Robolectric
        // records it was made from.
        int op = shadowOf(((ImageView) view("tv_operation")).getDrawable()).getCreatedFromResId();
        if (op == R.drawable.plus) return top + bottom;
        if (op == R.drawable.minus) return top - bottom;
        if (op == R.drawable.times) return top * bottom;
        // Any image other than plus, minus or times must be divide, else the assertion fails; the
        // division is integer division.
        assertEquals(R.drawable.divide, op);
        return top / bottom;
    }

    /**
     * Taps the keys btn_0 to btn_9 for each digit, then enter: 25 is btn_2, btn_5, btn_enter.
     */
    private void answer(int value) {
        for (char c : String.valueOf(value).toCharArray()) {
            tap("btn_" + c);
        }
        tap("btn_enter");
    }

    /** Solves one set of 15 and lets the result animations end. */
    private void solveSet() {
        countDown();
        for (int i = 0; i < 15; i++) {
            // The numpad must be back before each of the 15 answers, so a result still showing
            // makes the test fail here.
            assertEquals(View.VISIBLE, view("numpad").getVisibility());
            answer(shownAnswer());
        }
        // One more second lets the last result end before the end-of-set panel is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, view("rl_end_of_set").getVisibility());
    }

    @Test
    public void solvingASetAddsEntriesAndAWrongAnswerOrTimeoutShowsTheCorrectOne() {
        // Ten entries are stored as -10; a perfect set adds 15, so -10 - 15 = -25, shown as 25.
        start(-10, 1);
        tap("btn_start");
        solveSet();

        assertEquals("You earned 15 entries!", text("tv_end_message"));
        TestSupport.idleUntil(() -> Long.valueOf(-25).equals(read("solveAndWinEntries", "u1", "entries")));
        assertEquals("25", text("tv_entries"));

        // running out of time is a mistake: the next perfect set earns no bonus entries
        tap("btn_continue");
        countDown();
        int timedOut = shownAnswer();
        // 7100 ms passes the answer timer on this card without any answer.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7100));
        assertEquals("Correct answer is: " + timedOut, text("tv_correct_answer"));
        tap("btn_try_again");
        solveSet();
        assertEquals("You earned 15 entries!", text("tv_end_message"));

        tap("btn_continue");
        countDown();
        int correct = shownAnswer();
        // One more than the right value is always wrong; the right value is then shown along with
        // the finish buttons.
        answer(correct + 1);
        assertEquals("Correct answer is: " + correct, text("tv_correct_answer"));
        assertEquals(View.VISIBLE, view("finish_buttons").getVisibility());

        tap("btn_try_again");
        // Try again goes back to the countdown of a new set.
        assertEquals(View.VISIBLE, view("rl_countdown").getVisibility());
    }

    @Test
    public void twentyCorrectInARowAddTwoTickets() {
        // Three tickets are stored; 15 right in a row leave them at 3, and the second perfect set
        // raises them to 5.
        FirebaseDatabase.getInstance().getReference().child("users").child("u1").child("premiumTickets").setValue(3);
        // An ad entry at position 0, so continuing after a set goes through the ad flow before the
        // next set starts.
        AdCounter adColony = new AdCounter();
        adColony.setPosition(0);
        adColony.setAdName("AdColony");
        GlobalVariables.adCounterList.add(adColony);
        start(0, 1);
        tap("btn_start");
        solveSet();
        assertEquals(Long.valueOf(3), read("users", "u1", "premiumTickets"));

        // the AdColony stand-in closes its ad at once, which starts the next set
        tap("btn_continue");
        solveSet();

        // Waits for the ticket write, then takes the only record under userTicket, whose key is
        // unknown.
        TestSupport.idleUntil(() -> Long.valueOf(5).equals(read("users", "u1", "premiumTickets")));
        Map<?, ?> records = (Map<?, ?>) read("userTicket", "u1");
        Map<?, ?> record = (Map<?, ?>) records.values().iterator().next();
        assertEquals("Tickets from Solve and Win", record.get("name"));
        assertEquals(Long.valueOf(2), record.get("tickets"));
        // a second perfect set also earns the 5 bonus entries: 15 + 20
        assertEquals(Long.valueOf(-35), read("solveAndWinEntries", "u1", "entries"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDisabledContestShowsItsState() {
        // The isEnabled extra is 0 while the stored availability is enabled, and start shows the
        // not-enabled panel.
        start(0, 0);
        tap("btn_start");
        assertEquals(View.VISIBLE, view("rl_not_enabled").getVisibility());
    }

    @Test
    public void tryAgainWaitsForTheNetworkThatTheReceiverReports() {
        start(0, 1);
        tap("btn_start");
        // Past the countdown, a wrong answer brings up the finish buttons.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4100));
        answer(shownAnswer() + 1);

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network plus the connectivity broadcast lets the activity learn the network is
        // gone; try again is then refused with a toast, and the finish buttons stay.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        activity.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        tap("btn_try_again");
        assertEquals("Please check your internet connection.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, view("finish_buttons").getVisibility());
    }

    @Test
    public void exitAsksFirstAndContinueFinishes() {
        start(0, 1);
        // Back first asks: cancel dismisses the dialog and keeps the activity, continue finishes
        // it.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_confirm_exit_btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_exit_btn_continue).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void entriesAndWinnersScreensListTheStoredPlayers() {
        // u1 holds 40 entries and u2, named Ann, 90, so Ann ranks first of the two rows.
        start(-40, 1);
        Map<String, Object> top = new HashMap<>();
        top.put("entries", -90);
        FirebaseDatabase.getInstance().getReference().child("solveAndWinEntries").child("u2").setValue(top);
        FirebaseDatabase.getInstance().getReference().child("userMembership").child("u2").child("displayName").setValue("Ann");
        Map<String, Object> winner = new HashMap<>();
        winner.put("name", "Ben");
        winner.put("points", 1000);
        winner.put("entries", 120);
        winner.put("createDate", 1700000000000L);
        // Equals -(createDate + entries): -(1700000000000 + 120).
        winner.put("reversedCreateDateAndEntries", -1700000000120L);
        FirebaseDatabase.getInstance().getReference().child("solveAndWinWinners").child("w1").setValue(winner);

        tap("btn_entries");
        Intent entriesIntent = shadowOf(activity).getNextStartedActivity();
        // The entries screen gets the same -40 as an extra and shows it as 40.
        assertEquals(-40, entriesIntent.getIntExtra("entries", 0));
        FunWithMathSolveAndWinEntriesActivity entries = Robolectric.buildActivity(FunWithMathSolveAndWinEntriesActivity.class, entriesIntent).setup().get();
        LinearLayout rows = entries.findViewById(R.id.activity_solve_and_win_entries_ll_qualifiers);
        // Waits until Ann's name is in the first row, not just until two rows exist.
        TestSupport.idleUntil(() -> rows.getChildCount() == 2 && ((TextView) rows.getChildAt(0)).getText().toString().contains("Ann"));
        assertEquals("1. Ann - 90 entries", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Your entries: 40", ((TextView) entries.findViewById(R.id.activity_solve_and_win_entries_tv_my_entries)).getText().toString());

        tap("btn_more_entries");
        assertEquals("u1", shadowOf(activity).getNextStartedActivity().getStringExtra("userId"));

        tap("btn_winners");
        FunWithMathSolveAndWinWinnersActivity winners = Robolectric.buildActivity(FunWithMathSolveAndWinWinnersActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        LinearLayout winnerRows = winners.findViewById(R.id.activity_solve_and_win_winners_ll_winners);
        TestSupport.idleUntil(() -> winnerRows.getChildCount() == 1);
        // Only the row's ending is checked; the points are grouped, 1000 as 1,000.
        assertTrue(((TextView) winnerRows.getChildAt(0)).getText().toString().endsWith("Ben won 1,000 points with 120 entries"));
    }
}
