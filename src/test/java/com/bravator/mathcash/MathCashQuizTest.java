/*
 * Drives the quiz screens end to end under Robolectric against the Firebase database, which setUp
 * empties before every test. Each test seeds nodes through the root reference and opens an
 * activity with the extras its caller would put. It then clicks through the screen, reads the
 * database back with TestSupport.read and checks the views. Joining tests go through openJoining
 * and tapJoinAndContinue. The game and practice tests follow each screen into the next one by
 * building it from the intent returned by getNextStartedActivity. The list tests lay out their
 * RecyclerView so its rows exist before they are read.
 */
package com.bravator.mathcash;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static com.bravator.mathcash.TestSupport.read;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MathCashQuizTest {

    /**
     * Root database reference, fetched again after each clear; the tests only write through it,
     * and reads go through TestSupport.read.
     */
    private DatabaseReference db;

    @Before
    public void setUp() {
        // Cleared first so that players, tickets or winners written by an earlier test cannot
        // change the counts and rankings checked here.
        TestSupport.clearDatabase();
        db = FirebaseDatabase.getInstance().getReference();
    }

    /** Opens the joining screen with the extras MainActivity puts, the quiz an hour away. */
    private MathCashQuizPlayersJoiningActivity openJoining() {
        // The start date is now plus 3600000 ms, one hour ahead, and the user is not yet
        // qualified; premiumTickets 0 is only the extra, because tests that need tickets store
        // them in the database.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MathCashQuizPlayersJoiningActivity.class)
                .putExtra("userId", "u1").putExtra("appUrl", "")
                .putExtra("premiumTickets", 0).putExtra("mathCashQuizPrize", 100)
                .putExtra("isMathCashQuizPrizeFixed", 1)
                .putExtra("mathCashQuizStartDate", System.currentTimeMillis() + 3600000L)
                .putExtra("mathCashQuizMinimumPrize", 500).putExtra("isMathCashQuizQualified", false);
        // setup() runs create, start, resume and makes the activity visible, so its views and
        // click listeners exist before any click.
        MathCashQuizPlayersJoiningActivity activity =
                Robolectric.buildActivity(MathCashQuizPlayersJoiningActivity.class, intent).setup().get();
        TestSupport.idleUntil(() -> true);
        return activity;
    }

    /**
     * The second click goes to the latest shown dialog, which must be the ticket confirmation;
     * with no dialog shown, getLatestDialog gives null and that click throws.
     */
    private void tapJoinAndContinue(MathCashQuizPlayersJoiningActivity activity) {
        activity.findViewById(R.id.activity_math_cash_quiz_players_joining_btn_join).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_math_cash_quiz_confirm_ticket_btn_continue).performClick();
        TestSupport.idleUntil(() -> true);
    }

    /**
     * Pairs alternating arguments into a node: player("score", 1) maps score to 1. An odd count
     * throws on the missing value, a non-String key throws on the cast, and a repeated key keeps
     * its last value.
     */
    private static Map<String, Object> player(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /**
     * Gives the list an exact 1000 by 1000 pixel measure and layout pass, because a RecyclerView
     * only attaches row views during layout; without it getChildAt finds no rows.
     */
    private static void layOut(RecyclerView recyclerView) {
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        recyclerView.measure(spec, spec);
        recyclerView.layout(0, 0, 1000, 1000);
    }

    /**
     * Searches the whole window from the decor view, so any TextView on the screen can be read by
     * its id.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * The id must name a TextView under root; a missing view or another type makes this throw.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void joinWithTicketTakesOneAndCountsThePlayer() {
        // Two tickets are stored while the extras carry 0, and the title shows 2, so the title
        // follows the database.
        db.child("users").child("u1").child("premiumTickets").setValue(2);
        MathCashQuizPlayersJoiningActivity activity = openJoining();
        assertEquals("Your Special Tickets: 2", activity.getTitle().toString());

        tapJoinAndContinue(activity);

        // The database returns whole numbers as Long, hence 1L: one of the two tickets was spent.
        assertEquals(1L, read("users/u1/premiumTickets"));
        assertEquals("Your Special Tickets: 1", activity.getTitle().toString());
        // Only u1 has joined in the emptied database, so the count is 1; the join button is hidden
        // and the qualified notice shown.
        assertEquals("1", text(activity, R.id.activity_math_cash_quiz_players_joining_tv_number_of_players));
        assertEquals(View.GONE, activity.findViewById(R.id.activity_math_cash_quiz_players_joining_btn_join).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_math_cash_quiz_players_joining_tv_already_qualified).getVisibility());
    }

    @Test
    public void joinWithoutTicketOpensTheOffersScreen() {
        MathCashQuizPlayersJoiningActivity activity = openJoining();

        tapJoinAndContinue(activity);

        // With no tickets stored, the continue click opens the offers screen for the same user
        // instead of joining.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FunWithMathOfferActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u1", next.getStringExtra("userId"));
        // No player node is written when the join cannot be paid for.
        assertNull(read("mathCashQuizPlayers"));
    }

    @Test
    public void liveGameSavesTheScoreAndShowsTheRankingBestFirst() {
        // Display names the ranking shows for each key; the game itself plays as u1, named Me.
        db.child("userMembership").child("u1").child("displayName").setValue("Me");
        db.child("userMembership").child("u2").child("displayName").setValue("Two");
        db.child("userMembership").child("a3").child("displayName").setValue("Three");
        // u2 has already finished with 1 point and 20 seconds left.
        db.child("mathCashQuizPlayers").child("u2").setValue(player("score", 1, "timeLeft", 20, "reversedScoreTime", -100020));
        // Joined, not finished yet; first by key, last by result.
        db.child("mathCashQuizPlayers").child("a3").setValue(player("score", 0, "timeLeft", 0, "reversedScoreTime", 0));

        // The joining screen's launchGame extras (its prize extras are not read by the game).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MathCashQuizGamePlayActivity.class)
                .putExtra("userId", "u1").putExtra("appUrl", "")
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.extra_player_mode), false)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.extra_timer_in_minutes), 3)
                .putExtra("question", new ArrayList<>(Arrays.asList("1 + 1", "2 x 3", "9 - 4")))
                .putExtra("answer", new ArrayList<>(Arrays.asList("2", "6", "5")))
                .putExtra("letterA", new ArrayList<>(Arrays.asList("2", "5", "3")))
                .putExtra("letterB", new ArrayList<>(Arrays.asList("3", "6", "4")))
                .putExtra("letterC", new ArrayList<>(Arrays.asList("4", "8", "6")))
                .putExtra("letterD", new ArrayList<>(Arrays.asList("1", "9", "7")));
        // The three answers are 2, 6 and 5: letter A is right for the first and B for the second,
        // but A gives 3 on the third, so the clicks below make two right and one wrong.
        MathCashQuizGamePlayActivity game = Robolectric.buildActivity(MathCashQuizGamePlayActivity.class, intent)
                .setup().get();
        assertEquals("1 + 1", text(game, R.id.activity_math_cash_quiz_game_play_tv_question));
        // The 3 minute timer extra shows as 3:00 before any time passes.
        assertEquals("3:00", text(game, R.id.activity_math_cash_quiz_game_play_tv_timer));
        // Ten seconds pass before the first answer, so 180 - 10 = 170 seconds are left when the
        // last click ends the game.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        game.findViewById(R.id.activity_math_cash_quiz_game_play_btn_a).performClick();
        game.findViewById(R.id.activity_math_cash_quiz_game_play_btn_b).performClick();
        game.findViewById(R.id.activity_math_cash_quiz_game_play_btn_a).performClick();
        // Answering the third and last question saves the result and finishes the game.
        TestSupport.idleUntil(game::isFinishing);

        // Both u1's and u2's values fit minus score times 100000 plus seconds left: -(2 * 100000 +
        // 170) = -200170, as -(1 * 100000 + 20) = -100020.
        assertEquals(2L, read("mathCashQuizPlayers/u1/score"));
        assertEquals(170L, read("mathCashQuizPlayers/u1/timeLeft"));
        assertEquals(-200170L, read("mathCashQuizPlayers/u1/reversedScoreTime"));

        // The ranking is built from the game's own started intent, so whatever extras the game put
        // reach it.
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(MathCashQuizPlayersRankingActivity.class.getName(), next.getComponent().getClassName());
        MathCashQuizPlayersRankingActivity ranking =
                Robolectric.buildActivity(MathCashQuizPlayersRankingActivity.class, next).setup().get();
        RecyclerView recyclerView = ranking.findViewById(R.id.activity_players_ranking_recyclerview);
        // Waits for all three stored players; the order checked below follows reversedScoreTime
        // ascending, -200170, -100020, 0, not key order, where a3 would come first.
        TestSupport.idleUntil(() -> recyclerView.getAdapter().getItemCount() == 3);
        layOut(recyclerView);
        String[][] rows = {{"Me", "2 pts"}, {"Two", "1 pts"}, {"Three", "0 pts"}};
        for (int i = 0; i < rows.length; i++) {
            View row = recyclerView.getChildAt(i);
            assertEquals(rows[i][0], text(row, R.id.row_players_result_tv_name));
            assertEquals(rows[i][1], text(row, R.id.row_players_result_tv_score));
        }
    }

    @Test
    public void practiceEndsOnTheTimerAndSavesNothing() {
        MathCashQuizPlayersJoiningActivity joining = openJoining();
        // Practice starts the game straight from the joining screen, with no join and no ticket.
        joining.findViewById(R.id.activity_math_cash_quiz_players_joining_btn_practice).performClick();
        Intent intent = shadowOf(joining).getNextStartedActivity();
        MathCashQuizGamePlayActivity game = Robolectric.buildActivity(MathCashQuizGamePlayActivity.class, intent)
                .setup().get();
        // Practice makes its own 15 questions, unlike the three passed to the live game above.
        assertEquals("Question 1/15", text(game, R.id.activity_math_cash_quiz_game_play_tv_item_no));

        // Answer the first generated question right: its result is among the four letters.
        String[] q = text(game, R.id.activity_math_cash_quiz_game_play_tv_question).split(" ");
        // The question reads "a op b" with single spaces; any sign other than +, - or x falls to
        // the last branch, integer division.
        int a = Integer.parseInt(q[0]), b = Integer.parseInt(q[2]);
        int result = q[1].equals("+") ? a + b : q[1].equals("-") ? a - b : q[1].equals("x") ? a * b : a / b;
        View right = null;
        // Keeps the last touchable whose label ends with ". " plus the result; each touchable is
        // cast to Button, and if none matches, right stays null and the click below throws.
        for (View button : game.findViewById(R.id.activity_math_cash_quiz_game_play_ll_question).getTouchables()) {
            right = ((Button) button).getText().toString().endsWith(". " + result) ? button : right;
        }
        right.performClick();
        assertEquals("Question 2/15", text(game, R.id.activity_math_cash_quiz_game_play_tv_item_no));

        // Three minutes run the 3:00 timer out with 14 questions unanswered.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(3));
        TestSupport.idleUntil(() -> true);

        assertEquals("0:00", text(game, R.id.activity_math_cash_quiz_game_play_tv_timer));
        // Only the one right answer counts: 1 of 15.
        assertEquals("Your score: 1/15", text(game, R.id.activity_math_cash_quiz_game_play_tv_end_message));
        // Unlike the live game, practice stays open on its end message, starts no ranking and
        // writes no score; only the close button finishes it.
        assertFalse(game.isFinishing());
        assertNull(shadowOf(game).getNextStartedActivity());
        assertNull(read("mathCashQuizPlayers"));
        game.findViewById(R.id.activity_math_cash_quiz_game_play_btn_close).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void allTimeWinnersListedNewestFirst() {
        // Ann is older, createDate 1000, and Bob newer, 2000, so newest first puts Bob above Ann,
        // although k1 comes first by key.
        db.child("mathCashQuizAllTimeWinners").child("k1").setValue(player("name", "Ann", "points", 500, "createDate", 1000L));
        db.child("mathCashQuizAllTimeWinners").child("k2").setValue(player("name", "Bob", "points", 1500, "createDate", 2000L));

        MathCashQuizPlayersJoiningActivity joining = openJoining();
        joining.findViewById(R.id.activity_math_cash_quiz_players_joining_btn_winners).performClick();
        Intent intent = shadowOf(joining).getNextStartedActivity();
        MathCashQuizAllTimeWinnersActivity winners =
                Robolectric.buildActivity(MathCashQuizAllTimeWinnersActivity.class, intent).setup().get();
        RecyclerView recyclerView = winners.findViewById(R.id.activity_math_cash_quiz_all_time_winners_recyclerview);
        // Waits until both stored winners are in the adapter before laying out the rows.
        TestSupport.idleUntil(() -> recyclerView.getAdapter().getItemCount() == 2);
        layOut(recyclerView);
        assertEquals("Bob", text(recyclerView.getChildAt(0), R.id.row_players_result_tv_name));
        // Points are shown with a thousands separator: 1500 as 1,500.
        assertEquals("1,500 points", text(recyclerView.getChildAt(0), R.id.row_players_result_tv_score));
        assertEquals("Ann", text(recyclerView.getChildAt(1), R.id.row_players_result_tv_name));
    }
}
