/*
 * Robolectric tests of Google sign-in on the login screen. signIn ticks the terms box, taps the
 * button and returns an account through the activity result. Each test then checks what the screen
 * did with the database, the shared preferences and the next activity. A new player gets records
 * under users, referralCodes and userMembership and is sent to MainActivity with the announcement
 * values as extras. An inactive account, a device already marked as registered and an emulator
 * fingerprint each stop with a toast. A tap without the box ticked goes no further.
 */
package com.bravator.mathcash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static com.bravator.mathcash.TestSupport.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private DatabaseReference db;

    @Before
    public void setUp() {
        // An empty database and no signed-in user, so each test starts as a first launch.
        TestSupport.clearDatabase();
        FirebaseAuth.getInstance().signOut();
        db = FirebaseDatabase.getInstance().getReference();
    }

    @Test
    public void newPlayerSignsInAndLandsOnMainScreen() {
        // The announcement values the test expects back as extras of the main screen intent.
        Map<String, Object> announcement = new HashMap<>();
        announcement.put("appUrl", "https://play.example/mathcash");
        announcement.put("versionCode", 7);
        announcement.put("isReferAndEarnAvailable", 1);
        announcement.put("referAndEarnPoints", 50);
        announcement.put("dailyRewardsPoints", 20);
        announcement.put("numberOfDailyWinners", 3);
        announcement.put("isDailyRewardsAvailable", 1);
        db.child("announcement").setValue(announcement);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(activity, "g-100", "ann@example.com", "Ann");

        // Finishing the login screen is the sign that it has moved on to the next screen.
        TestSupport.idleUntil(activity::isFinishing);
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Six upper-case letters or digits, the symbols RandomString uses by default.
        String code = String.valueOf(read("users/g-100/referralCode"));
        assertTrue(code.matches("[A-Z0-9]{6}"));
        assertTrue(read("users/g-100/createDate") instanceof Long);
        // The reverse entry referralCodes/<code>/userId points the code back to the player.
        assertEquals("g-100", read("referralCodes/" + code + "/userId"));
        assertEquals("Ann", read("userMembership/g-100/displayName"));
        assertEquals("ann@example.com", read("userMembership/g-100/emailAddress"));
        assertEquals("https://photos.example/g-100.png", read("userMembership/g-100/photoUri"));
        assertEquals("FREE", read("userMembership/g-100/membershipType"));
        assertEquals(0L, read("userMembership/g-100/isAppRated"));
        // -1 as the default proves the key was written to the SolveAndEarn preferences, with the
        // same 0 as in the database.
        assertEquals(0, activity.getSharedPreferences("SolveAndEarn", 0).getInt("isAppRated", -1));
        // This is the flag that secondAccountOnRegisteredDeviceIsSignedOut sets by hand.
        assertTrue(activity.getSharedPreferences(activity.getString(R.string.app_name), Context.MODE_PRIVATE)
                .getBoolean("isDeviceRegistered", false));
        assertEquals("g-100", main.getStringExtra("userId"));
        assertEquals(code, main.getStringExtra("referralCode"));
        assertEquals("https://play.example/mathcash", main.getStringExtra("appUrl"));
        assertEquals(7, main.getIntExtra("versionCode", 0));
        assertEquals(1, main.getIntExtra("isReferAndEarnAvailable", 0));
        assertEquals(50, main.getIntExtra("referAndEarnPoints", 0));
        assertEquals(20, main.getIntExtra("dailyRewardsPoints", 0));
        assertEquals(3, main.getIntExtra("numberOfDailyWinners", 0));
        assertEquals(1, main.getIntExtra("isDailyRewardsAvailable", 0));
    }

    @Test
    public void terminatedPlayerStaysOnSignInScreen() {
        // An existing users record with isActive 0 is refused with the termination toast.
        Map<String, Object> user = new HashMap<>();
        user.put("referralCode", "ABC123");
        user.put("isActive", 0);
        db.child("users").child("g-200").setValue(user);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(activity, "g-200", "bo@example.com", "Bo");

        TestSupport.idleUntil(() -> "Your account has been terminated.".equals(ShadowToast.getTextOfLatestToast()));
        // The screen neither finishes nor starts anything, and it shows
        // activity_login_linearlayout_back again.
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_login_linearlayout_back).getVisibility());
    }

    @Test
    public void signInWithoutTickedTermsShowsToast() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.idleUntil(() -> true);

        // The terms box is left unticked, so the tap must not start the account picker.
        activity.findViewById(R.id.activity_login_button_signin_with_google).performClick();

        assertEquals("Agree to the Terms and Conditions and Privacy Policy first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void secondAccountOnRegisteredDeviceIsSignedOut() {
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the flag is in place before the screen starts.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putBoolean("isDeviceRegistered", true).commit();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(activity, "g-300", "cy@example.com", "Cy");

        TestSupport.idleUntil(() -> "This device is already registered to a user.".equals(ShadowToast.getTextOfLatestToast()));
        // The second account is signed out again and no users record is created for it.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(read("users/g-300"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emulatorIsRefused() {
        // The test expects the screen to refuse this fingerprint as an emulator. The user is
        // active, so only the device check can explain the refusal.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        Map<String, Object> user = new HashMap<>();
        user.put("referralCode", "XYZ789");
        user.put("isActive", 1);
        db.child("users").child("g-400").setValue(user);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        signIn(activity, "g-400", "di@example.com", "Di");

        TestSupport.idleUntil(() -> "You may be using an emulator or your device is not capable to run this app."
                .equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Ticks the terms box, taps the button and answers the account picker with the account. */
    private static void signIn(LoginActivity activity, String id, String email, String name) {
        // Lets startup work finish before the clicks.
        TestSupport.idleUntil(() -> true);
        activity.findViewById(R.id.activity_login_checkbox_agree_to_terms_and_privacy_policy).performClick();
        activity.findViewById(R.id.activity_login_button_signin_with_google).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, picker.requestCode);
        // This also takes the picker off the started-activity queue, so a test's later
        // getNextStartedActivity sees only what comes after sign-in.
        assertEquals(picker.intent, shadowOf(activity).getNextStartedActivity());
        // Account data returned by the picker. Its photo link is built from the id so the photoUri
        // assertion can predict it.
        Intent account = new Intent().putExtra("id", id).putExtra("email", email).putExtra("displayName", name)
                .putExtra("photoUrl", "https://photos.example/" + id + ".png");
        // Hands the account back under the picker's own intent, as a successful result.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, account);
    }
}
