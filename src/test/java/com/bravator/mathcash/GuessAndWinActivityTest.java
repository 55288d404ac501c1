/*
 * Robolectric tests of the Guess and Win screen, in which the test plays the server function by
 * writing to guessNumberUsers/<uid> and guessNumberUserAnswers/<uid>. A round runs as follows: the
 * generate button asks for a number and shows the wait dialog, and isGuessNumberRevealed2 set to 0
 * reveals the numpad. Each entered guess is written as myGuess. Each answer message adds to the
 * results, lowers the tries left and closes the wait dialog. The ad rotation in
 * GlobalVariables.adCounterList is shared static state, so it is saved before each test and
 * restored after it.
 */
package com.bravator.mathcash;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravator.mathcash.dialogs.AdDialog;
import com.bravator.mathcash.dialogs.SuccessfulDialog;
import com.bravator.mathcash.models.AdCounter;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.bravator.mathcash.TestSupport.read;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GuessAndWinActivityTest {

    private static final String UID = "player1";
    /**
     * Numpad buttons indexed by the digit they enter, so a digit character maps straight to its
     * button.
     */
    private static final int[] DIGITS = {R.id.activity_fun_with_math_guess_and_win_btn_0,
            R.id.activity_fun_with_math_guess_and_win_btn_1, R.id.activity_fun_with_math_guess_and_win_btn_2,
            R.id.activity_fun_with_math_guess_and_win_btn_3, R.id.activity_fun_with_math_guess_and_win_btn_4,
            R.id.activity_fun_with_math_guess_and_win_btn_5, R.id.activity_fun_with_math_guess_and_win_btn_6,
            R.id.activity_fun_with_math_guess_and_win_btn_7, R.id.activity_fun_with_math_guess_and_win_btn_8,
            R.id.activity_fun_with_math_guess_and_win_btn_9};

    private DatabaseReference root;
    /**
     * Holds the shared ad list as it was before the test, for tearDown to put back.
     */
    private final List<AdCounter> savedAdCounters = new ArrayList<>();

    @Before
    public void setUp() {
        TestSupport.clearDatabase();
        root = FirebaseDatabase.getInstance().getReference();
        // Saves and then empties the shared list. Each test starts with no ads unless it calls
        // useAds, and later tests still see the original entries.
        savedAdCounters.addAll(GlobalVariables.adCounterList);
        GlobalVariables.adCounterList.clear();
    }

    @After
    public void tearDown() {
        GlobalVariables.adCounterList.clear();
        GlobalVariables.adCounterList.addAll(savedAdCounters);
    }

    @Test
    public void playsARoundFromTheSecretNumberToTheWin() {
        GuessAndWinActivity activity = start();
        View generate = activity.findViewById(R.id.activity_fun_with_math_guess_and_win_btn_generate_secret_number);
        View numpad = activity.findViewById(R.id.activity_fun_with_math_guess_and_win_numpad);
        assertEquals(View.VISIBLE, generate.getVisibility());
        assertEquals(View.INVISIBLE, numpad.getVisibility());

        generate.performClick();
        assertTrue(activity.pleaseWaitDialog.isShowing());
        // The database hands whole numbers back as Long, hence 0L.
        assertEquals(0L, read("guessNumberUsers", UID, "isGuessNumberRevealed"));
        // The server function picks the number and reports it ready.
        root.child("guessNumberUsers").child(UID).child("isGuessNumberRevealed2").setValue(0);
        TestSupport.idleUntil(() -> !activity.pleaseWaitDialog.isShowing());
        assertEquals(View.GONE, generate.getVisibility());
        assertEquals(View.VISIBLE, numpad.getVisibility());

        guess(activity, "123456");
        assertTrue(activity.pleaseWaitDialog.isShowing());
        assertEquals("123456", read("guessNumberUsers", UID, "myGuess"));
        answer(activity, "a1", "Your guess is lower than 123456.");
        // Ten tries per round, going by the label: one answer leaves 9 and two leave 8.
        assertEquals("9 tries left", text(activity, R.id.activity_fun_with_math_guess_and_win_tv_tries_left));

        guess(activity, "654321");
        answer(activity, "a2", "You got it! The correct answer is 654321.");
        // The newest answer is on top, answers are separated by a blank line and the text ends in
        // a single newline.
        assertEquals("You got it! The correct answer is 654321.\n\nYour guess is lower than 123456.\n",
                text(activity, R.id.activity_fun_with_math_guess_and_win_tv_results));
        assertEquals("8 tries left", text(activity, R.id.activity_fun_with_math_guess_and_win_tv_tries_left));
        // A winning message also fills the secret-number field with the guessed number.
        assertEquals("654321", text(activity, R.id.activity_fun_with_math_guess_and_win_tv_secret_number));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SuccessfulDialog && dialog.isShowing());
        // Its caller sized it to 90% of the screen width before showing it.
        assertEquals((int) (activity.getResources().getDisplayMetrics().widthPixels * 0.90),
                dialog.getWindow().getAttributes().width);
        // The prize is the points extra of 100000, written with grouping as 100,000.
        assertEquals("Congratulations! You win 100,000 points!",
                ((TextView) dialog.findViewById(R.id.dialog_successful_tv_message)).getText().toString());
    }

    @Test
    public void refusesAGuessAlreadyTried() {
        // Preloads a revealed number and one earlier answer before the screen starts, so it
        // rebuilds the results from the database.
        root.child("guessNumberUsers").child(UID).child("isGuessNumberRevealed2").setValue(0);
        root.child("guessNumberUserAnswers").child(UID).child("a1").child("message").setValue("Your guess is higher than 123456.");
        GuessAndWinActivity activity = start();
        assertEquals("Your guess is higher than 123456.\n", text(activity, R.id.activity_fun_with_math_guess_and_win_tv_results));

        // The preloaded answer mentions 123456, so the screen refuses it: a toast, no wait dialog
        // and no myGuess written.
        guess(activity, "123456");
        assertEquals("You already tried that number.", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.pleaseWaitDialog.isShowing());
        assertNull(read("guessNumberUsers", UID, "myGuess"));
    }

    @Test
    public void ninthAnswerWalksTheAdRotationToItsEnd() {
        // The rotation order follows the positions 0, 1 and 2 that useAds assigns.
        useAds("Unity Ads", "AppLovin", "Other Ads");
        GuessAndWinActivity activity = startWithEightAnswers();

        guess(activity, "999999");
        // Unity Ads is never ready, AppLovin has no ad offline and there is no custom ad: the wait
        // dialog closes once the rotation has passed the last entry.
        answer(activity, "a9", "Your guess is lower than 999999.");
        // The ninth answer leaves 1 of 10, and the label uses the singular "try".
        assertEquals("1 try left", text(activity, R.id.activity_fun_with_math_guess_and_win_tv_tries_left));
        // Checks every dialog shown in this test, not only the latest one.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof AdDialog);
        }
    }

    @Test
    public void ninthAnswerShowsTheCustomAdUntilItIsClosed() {
        useAds("Unity Ads", "Other Ads");
        // The image link cannot load and does not need to; the test only needs the dialog and the
        // tap on its image.
        root.child("customAds").child("c1").child("mediaLink").setValue("file:///nonexistent/ad.png");
        root.child("customAds").child("c1").child("affiliateLink").setValue("https://sponsor.example/offer");
        GuessAndWinActivity activity = startWithEightAnswers();

        guess(activity, "999999");
        // Written directly instead of through answer(), because that helper waits for the wait
        // dialog to close, and here it stays open behind the ad.
        root.child("guessNumberUserAnswers").child(UID).child("a9").child("message").setValue("Your guess is lower than 999999.");
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AdDialog);
        Dialog ad = ShadowDialog.getLatestDialog();
        // Both dialogs show at once; the wait dialog lasts until the ad is closed.
        assertTrue(ad.isShowing() && activity.pleaseWaitDialog.isShowing());

        ad.findViewById(R.id.dialog_ad_image).performClick();
        // Tapping the image opens the affiliate link with an ACTION_VIEW intent.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://sponsor.example/offer", opened.getDataString());

        ad.findViewById(R.id.dialog_ad_btn_close).performClick();
        // Runs the main-looper work queued by the close before checking that both dialogs are
        // gone.
        shadowOf(getMainLooper()).idle();
        assertFalse(ad.isShowing() || activity.pleaseWaitDialog.isShowing());
    }

    /**
     * Starts the screen for UID with 100000 points, the amount the winning dialog reports, and
     * lets the main looper finish the startup work.
     */
    private GuessAndWinActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuessAndWinActivity.class);
        intent.putExtra("userId", UID);
        intent.putExtra("points", 100000);
        GuessAndWinActivity activity = Robolectric.buildActivity(GuessAndWinActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    /**
     * The preloaded answers name 100001 to 100008, none of which is 999999, so the later guess is
     * not refused as already tried.
     */
    private GuessAndWinActivity startWithEightAnswers() {
        root.child("guessNumberUsers").child(UID).child("isGuessNumberRevealed2").setValue(0);
        for (int i = 1; i <= 8; i++) {
            root.child("guessNumberUserAnswers").child(UID).child("a" + i).child("message").setValue("Your guess is higher than " + (100000 + i) + ".");
        }
        GuessAndWinActivity activity = start();
        // Eight preloaded answers leave 2 of the 10 tries.
        assertEquals("2 tries left", text(activity, R.id.activity_fun_with_math_guess_and_win_tv_tries_left));
        return activity;
    }

    /**
     * Appends one AdCounter per name, with its position equal to its index in the arguments.
     */
    private static void useAds(String... names) {
        for (int i = 0; i < names.length; i++) {
            AdCounter adCounter = new AdCounter();
            adCounter.setPosition(i);
            adCounter.setAdName(names[i]);
            GlobalVariables.adCounterList.add(adCounter);
        }
    }

    private static void guess(GuessAndWinActivity activity, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' maps '0'..'9' to 0..9, so the string must contain digits only.
            activity.findViewById(DIGITS[c - '0']).performClick();
        }
        // Enter sends the typed number; the callers then check the wait dialog or a refusal toast.
        activity.findViewById(R.id.activity_fun_with_math_guess_and_win_btn_enter).performClick();
    }

    /** Writes the server function's answer to the last guess and waits for the wait dialog to close. */
    private void answer(GuessAndWinActivity activity, String key, String message) {
        root.child("guessNumberUserAnswers").child(UID).child(key).child("message").setValue(message);
        TestSupport.idleUntil(() -> !activity.pleaseWaitDialog.isShowing());
    }

    /**
     * Reads a TextView's current text, for comparison with the expected label.
     */
    private static String text(GuessAndWinActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
