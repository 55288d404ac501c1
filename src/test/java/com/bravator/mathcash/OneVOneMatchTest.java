/*
 * Plays one-on-one duels end to end: a finder activity creates a match node, waits for an opponent
 * and starts the gameplay. The gameplay saves each player's result and settles points, entries and
 * the local winner flag. The test writes the opponent's side of the node itself, acting for Bob,
 * and reads everything back with TestSupport.read. A TimeService instance is started once for the
 * class and stopped after it. setUp empties the database, marks the app as not rated in the
 * SolveAndEarn preferences and stores the members Ann and Bob.
 */
package com.bravator.mathcash;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.bravator.mathcash.dialogs.NotEnoughSpecialTicketsDialog;
import com.bravator.mathcash.dialogs.RateApp2Dialog;
import com.bravator.mathcash.models.FunWithMathPlayers;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timeservice.TimeService;

import static com.bravator.mathcash.TestSupport.read;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OneVOneMatchTest {

    /**
     * Indexed by digit, so DIGITS[7] is the 7 key; type() relies on this when it maps a character
     * with c - '0'.
     */
    private static final int[] DIGITS = {R.id.activity_1v1_match_gameplay_btn_0, R.id.activity_1v1_match_gameplay_btn_1,
            R.id.activity_1v1_match_gameplay_btn_2, R.id.activity_1v1_match_gameplay_btn_3,
            R.id.activity_1v1_match_gameplay_btn_4, R.id.activity_1v1_match_gameplay_btn_5,
            R.id.activity_1v1_match_gameplay_btn_6, R.id.activity_1v1_match_gameplay_btn_7,
            R.id.activity_1v1_match_gameplay_btn_8, R.id.activity_1v1_match_gameplay_btn_9};
    private static TimeService timeService;
    private DatabaseReference db;
    /**
     * The app's preferences file, read back for isAppRated and isWinner after a game.
     */
    private SharedPreferences pref;

    @BeforeClass
    public static void startTimeService() throws Exception {
        timeService = TimeService.start();
    }

    @AfterClass
    public static void stopTimeService() {
        timeService.stop();
    }

    @Before
    public void setUp() {
        TestSupport.clearDatabase();
        db = FirebaseDatabase.getInstance().getReference();
        // Mode 0 is MODE_PRIVATE; commit writes synchronously, so the value is in place before any
        // activity is built.
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("SolveAndEarn", 0);
        // As the sign-up leaves it: not rated yet.
        pref.edit().putInt("isAppRated", 0).commit();
        // Both members get a display name, an empty photo and isAppRated 0; the finder later shows
        // Bob's name from here.
        member("ann", "Ann");
        member("bob", "Bob");
    }

    @Test
    public void twoPlayersAreMatchedAndTheWinnerGetsThePrize() {
        OneVOneMatchFindOpponentActivity finder = Robolectric.buildActivity(OneVOneMatchFindOpponentActivity.class,
                finderIntent(false)).setup().get();
        // No win is stored yet, so the finder opens with no dialog; the second opening below,
        // after isWinner is set, shows one.
        assertNull(ShadowDialog.getLatestDialog());
        finder.findViewById(R.id.activity_1v1_match_find_opponent_btn_find_opponent).performClick();
        // After the time service answers, Ann's match node is created and waits for an opponent.
        TestSupport.idleUntil(() -> "0".equals(String.valueOf(read("oneVoneMatch/ann/opponent"))));
        // The node carries the generated cards: firstSet is a comma list of 20 values, one per
        // card.
        assertEquals(20, String.valueOf(read("oneVoneMatch/ann/matchGame/firstSet")).split(",").length);

        // Bob's finder takes the node and enters the match.
        db.child("oneVoneMatch").child("ann").child("opponent").setValue("bob");
        // One second lets Bob's write reach the finder: the match is marked started and Bob's
        // display name is shown.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1L, read("oneVoneMatch/ann/isMatchStarted"));
        assertEquals("Bob", ((TextView) finder.findViewById(R.id.activity_1v1_match_find_opponent_tv_opponent)).getText().toString());
        // Bob's zero result plus three more seconds make the finder start the gameplay with
        // matchKey ann, the key of the node both players share.
        db.child("oneVoneMatch/ann/matchGame/players/bob").setValue(result(0, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent game = shadowOf(finder).getNextStartedActivity();
        assertEquals(OneVOneMatchGameplayActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("ann", game.getStringExtra("matchKey"));

        OneVOneMatchGameplayActivity gameplay = Robolectric.buildActivity(OneVOneMatchGameplayActivity.class, game)
                .setup().get();
        // Every answer handed to the gameplay is typed, so all 20 cards are right and Ann's score
        // becomes 20.
        ArrayList<Integer> answers = game.getIntegerArrayListExtra(gameplay.getString(R.string.extra_answer_set_list));
        for (int answer : answers) {
            type(gameplay, answer);
        }
        TestSupport.idleUntil(() -> Long.valueOf(20).equals(read("oneVoneMatch/ann/matchGame/players/ann/score")));
        // Entries are stored negated, so -25 means 25 entries.
        assertEquals(-25L, read("solveAndWinEntries/ann/entries"));

        // Bob's result arrives: fewer correct answers.
        db.child("oneVoneMatch/ann/matchGame/players/bob").setValue(result(12, 30000));
        // Bob's 12 right lose to Ann's 20 whatever the time left; once both results are in, Ann's
        // prize is marked given.
        TestSupport.idleUntil(() -> Boolean.TRUE.equals(read("oneVoneMatch/ann/matchGame/players/ann/isPrizeGiven")));
        // Exactly one points record is written; its key is unknown, so the single value is taken
        // and must hold code winner and the 10 from the 1v1MatchPrize extra.
        Map<?, ?> points = (Map<?, ?>) read("userPoints/ann");
        assertEquals(1, points.size());
        Map<?, ?> point = (Map<?, ?>) points.values().iterator().next();
        assertEquals("winner", point.get("code"));
        assertEquals(10L, point.get("points"));
        assertTrue(pref.getBoolean("isWinner", false));

        // Opening Find Opponent again asks to rate the app.
        OneVOneMatchFindOpponentActivity again = Robolectric.buildActivity(OneVOneMatchFindOpponentActivity.class,
                finderIntent(false)).setup().get();
        // The new finder opens with the rate dialog showing; rating stores isAppRated 1 both
        // locally and under userMembership, then opens the appUrl extra.
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof RateApp2Dialog && rate.isShowing());
        rate.findViewById(R.id.dialog_rate_app_2_btn_rate).performClick();
        assertEquals(1, pref.getInt("isAppRated", -1));
        assertEquals(1L, read("userMembership/ann/isAppRated"));
        assertEquals("https://play.example/mathcash", shadowOf(again).getNextStartedActivity().getDataString());
    }

    @Test
    public void tieOnAnswersGoesToMoreTimeLeftAndFewerThan15GetNoEntries() {
        // Built directly rather than from the finder, with Ann playing on Bob's node, so her
        // result goes under oneVoneMatch/bob.
        Intent game = new Intent(RuntimeEnvironment.getApplication(), OneVOneMatchGameplayActivity.class)
                .putExtra("userId", "ann").putExtra("matchKey", "bob").putExtra("1v1MatchPrize", 10)
                .putExtra("mathCashDuelGameMode", "oneVoneMatch").putExtra("appUrl", "https://play.example/mathcash");
        ArrayList<Integer> ones = new ArrayList<>();
        ArrayList<Integer> twos = new ArrayList<>();
        ArrayList<String> plus = new ArrayList<>();
        // All 20 cards are 1 + 1, so typing 2 is right and 3 is wrong.
        for (int x = 0; x < 20; x++) {
            ones.add(1);
            twos.add(2);
            plus.add("+");
        }
        // Extra keys are string resources, looked up through str().
        Intent extras = game.putExtra(str(R.string.extra_timer_in_minutes), 1).putExtra(str(R.string.extra_no_of_cards), 20)
                .putIntegerArrayListExtra(str(R.string.extra_top_set_list), ones)
                .putIntegerArrayListExtra(str(R.string.extra_bottom_set_list), ones)
                .putIntegerArrayListExtra(str(R.string.extra_answer_set_list), twos)
                .putStringArrayListExtra(str(R.string.extra_operation_set_list), plus);
        // Bob is stored first with 14 right and 5000 left, the count Ann reaches below.
        db.child("oneVoneMatch/bob/matchGame/players/bob").setValue(result(14, 5000));
        OneVOneMatchGameplayActivity gameplay = Robolectric.buildActivity(OneVOneMatchGameplayActivity.class, extras)
                .setup().get();
        // Fourteen right answers and one wrong one leave Ann at 14, level with Bob.
        for (int x = 0; x < 14; x++) {
            type(gameplay, 2);
        }
        type(gameplay, 3);
        // 61 seconds run out the 1 minute timer, so Ann's time left is 0 and Bob's 5000 takes the
        // tie.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        TestSupport.idleUntil(() -> Long.valueOf(14).equals(read("oneVoneMatch/bob/matchGame/players/ann/score")));

        assertEquals(0L, read("oneVoneMatch/bob/matchGame/players/ann/timeLeft"));
        assertTrue(((TextView) gameplay.findViewById(R.id.activity_1v1_match_gameplay_tv_result)).getText().toString()
                .contains("You lost"));
        // Losing gives no points, and with 14 right, fewer than 15, no entries node is written at
        // all.
        assertNull(read("userPoints/ann"));
        assertNull(read("solveAndWinEntries/ann"));
        assertFalse(pref.getBoolean("isWinner", false));
    }

    @Test
    public void premiumWithTooFewTicketsLeadsToTheOffers() {
        // With one ticket stored and premium selected, the find click shows the not-enough-tickets
        // dialog.
        db.child("users/ann/premiumTickets").setValue(1);
        OneVOneMatchFindOpponentActivity finder = Robolectric.buildActivity(OneVOneMatchFindOpponentActivity.class,
                finderIntent(true)).setup().get();
        finder.findViewById(R.id.activity_1v1_match_find_opponent_btn_find_opponent).performClick();
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NotEnoughSpecialTicketsDialog);

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_not_enough_special_tickets_btn_get_tickets).performClick();
        // Get tickets opens the offers screen for the same user, and no match node is stored under
        // oneVoneMatch4/ann.
        Intent offers = shadowOf(finder).getNextStartedActivity();
        assertEquals(FunWithMathOfferActivity.class.getName(), offers.getComponent().getClassName());
        assertEquals("ann", offers.getStringExtra("userId"));
        assertNull(read("oneVoneMatch4/ann"));
    }

    @Test
    public void noOpponentWithinAMinuteEndsInToast() {
        OneVOneMatchFindOpponentActivity finder = Robolectric.buildActivity(OneVOneMatchFindOpponentActivity.class,
                finderIntent(false)).setup().get();
        finder.findViewById(R.id.activity_1v1_match_find_opponent_btn_find_opponent).performClick();
        // Waits only until Ann's node exists, then lets 61 seconds pass with nobody writing an
        // opponent.
        TestSupport.idleUntil(() -> read("oneVoneMatch/ann") != null);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("Unable to find match. Please try again.", ShadowToast.getTextOfLatestToast());
        // The search gives up with a toast and starts no gameplay.
        assertNull(shadowOf(finder).getNextStartedActivity());
    }

    /** The extras MainActivity puts. */
    private static Intent finderIntent(boolean premium) {
        // Only isPremiumSelected varies; the prize is always 10 and mathCashDuelPremium 4.
        return new Intent(RuntimeEnvironment.getApplication(), OneVOneMatchFindOpponentActivity.class)
                .putExtra("userId", "ann").putExtra("appUrl", "https://play.example/mathcash")
                .putExtra("1v1MatchPrize", 10).putExtra("mathCashDuelPremium", 4).putExtra("isPremiumSelected", premium);
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Clicks one key per decimal digit, then enter: 14 is keys 1 and 4. Only non-negative answers
     * can be typed, since a minus sign has no key in DIGITS.
     */
    private static void type(OneVOneMatchGameplayActivity gameplay, int answer) {
        for (char c : String.valueOf(answer).toCharArray()) {
            gameplay.findViewById(DIGITS[c - '0']).performClick();
        }
        gameplay.findViewById(R.id.activity_1v1_match_gameplay_btn_enter).performClick();
    }

    /**
     * Builds a stored result whose reversedScoreTime is minus score times 60001 plus time left:
     * result(12, 30000) gives -(720012 + 30000) = -750012.
     */
    private static FunWithMathPlayers result(int score, long timeLeft) {
        FunWithMathPlayers players = new FunWithMathPlayers();
        players.setScore(score);
        players.setTimeLeft(timeLeft);
        players.setReversedScoreTime(-(score * 60001L + timeLeft));
        return players;
    }

    /**
     * setValue on the whole member node replaces anything already stored for that uid.
     */
    private void member(String uid, String name) {
        Map<String, Object> membership = new HashMap<>();
        membership.put("displayName", name);
        membership.put("photoUri", "");
        membership.put("isAppRated", 0);
        db.child("userMembership").child(uid).setValue(membership);
    }
}
