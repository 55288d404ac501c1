/*
 * Signs a user in with Google through Firebase Auth, then routes them by their record under the
 * users node of the realtime database. Both onStart and the sign-in button end in checkUser. With
 * nobody signed in it only swaps layouts. For an existing record it reads referralCode and
 * isActive. For a new user it first finds a referral code not yet under referralCodes and calls
 * createUser, which writes the user, code and membership once per device, guarded by a
 * SharedPreferences flag. launchMainActivity rejects inactive accounts and emulator-like builds,
 * reads the announcement node into extras and shared ad counters, then starts MainActivity and
 * finishes.
 */
package com.bravator.mathcash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.bravator.mathcash.datasource.UserMembershipDatasource;
import com.bravator.mathcash.models.AdCounter;
import com.bravator.mathcash.models.User;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.bravator.mathcash.utilities.RandomString;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    private static final String TAG = "GoogleActivity";
    /**
     * Request code passed to startActivityForResult in signInWithGoogle and matched in
     * onActivityResult; results with any other request code are ignored.
     */
    private static final int GOOGLE_SIGN_IN = 9001;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private DatabaseReference mFirebaseDatabase;
    private FirebaseDatabase mFirebaseInstance;
    /**
     * Shared generator for referral codes, built in onCreate from the argument 6 and a
     * SecureRandom; each nextString call yields a new candidate code.
     */
    private RandomString randomString;
    /**
     * Each query field is paired with the listener field of the same name, so onStop can detach a
     * listener from the exact reference it was added to.
     */
    private Query checkUserQuery;
    private Query userQuery;
    private Query announcementQuery;
    private SharedPreferences prefs;
    /**
     * Loaded once from prefs in onCreate; createUser tests this field, while the registration
     * itself is written back to prefs, not to this field.
     */
    private boolean isDeviceRegistered;
    private CheckBox mCheckboxTermsAndPrivacyPolicy;
    private TextView mTextViewTermsAndPrivacyPolicy;
    private RelativeLayout mRelativeLayoutFrontpage;
    private LinearLayout mLinearLayoutBack;
    private Query referralCodeQuery;
    private ValueEventListener checkUserListener;
    private ValueEventListener referralCodeListener;
    private ValueEventListener userListener;
    private ValueEventListener announcementListener;
    private Query userMembershipQuery;
    private ValueEventListener userMembershipListener;

    /**
     * Starts with the front-page layout visible and the back layout gone, the same state
     * showProgressDialog sets; onStart then calls checkUser, which swaps them when nobody is
     * signed in or a read fails.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mCheckboxTermsAndPrivacyPolicy = findViewById(R.id.activity_login_checkbox_agree_to_terms_and_privacy_policy);
        mTextViewTermsAndPrivacyPolicy = findViewById(R.id.activity_login_textview_agree_to_terms_and_privacy_policy);
        mRelativeLayoutFrontpage = findViewById(R.id.activity_login_relativelayout_frontpage);
        mLinearLayoutBack = findViewById(R.id.activity_login_linearlayout_back);
        mRelativeLayoutFrontpage.setVisibility(View.VISIBLE);
        mLinearLayoutBack.setVisibility(View.GONE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        SpannableString spannableString = new SpannableString("I agree to the Terms and Conditions and Privacy Policy.");
        ClickableSpan clickableSpanTermsAndConditions = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/terms-and-conditions"));
                startActivity(intent);
            }

            // Keeps the default link drawing from super and forces an underline on the linked
            // words.
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan clickableSpanPrivacyPolicy = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/privacy-policy"));
                startActivity(intent);
            }

            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
            }
        };
        spannableString.setSpan(clickableSpanTermsAndConditions, 15, 35, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpanPrivacyPolicy, 40, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextViewTermsAndPrivacyPolicy.setText(spannableString);
        // LinkMovementMethod is what routes taps to the ClickableSpans; the transparent highlight
        // hides the default tap background.
        mTextViewTermsAndPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        mTextViewTermsAndPrivacyPolicy.setHighlightColor(Color.TRANSPARENT);
        findViewById(R.id.activity_login_button_signin_with_google).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sign-in proceeds only with the box ticked; the layout swap happens before the
                // Google sign-in screen is launched.
                if (mCheckboxTermsAndPrivacyPolicy.isChecked()) {
                    showProgressDialog();
                    signInWithGoogle();
                    return;
                }
                Toast.makeText(LoginActivity.this, "Agree to the Terms and Conditions and Privacy Policy first.", Toast.LENGTH_LONG).show();
            }
        });
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Initialize Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        // These must be ready here because onStart, which runs right after onCreate, already calls
        // checkUser using mAuth and mFirebaseDatabase.
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();
        randomString = new RandomString(6, new SecureRandom());
        // The preferences file is named by the app_name string resource and holds the
        // isDeviceRegistered flag.
        prefs = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        isDeviceRegistered = prefs.getBoolean("isDeviceRegistered", false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Each listener field is assigned right after its query, so a non-null listener guarantees
        // a non-null query; detaching keeps a read still in flight from calling back into a
        // stopped activity.
        if(checkUserListener!=null){
            checkUserQuery.removeEventListener(checkUserListener);
        }
        if(referralCodeListener!=null){
            referralCodeQuery.removeEventListener(referralCodeListener);
        }
        if(userListener!=null){
            userQuery.removeEventListener(userListener);
        }
        if(announcementListener!=null){
            announcementQuery.removeEventListener(announcementListener);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getResult with ApiException.class throws when Google sign-in failed or was cancelled;
        // checkUser(null, "") then only calls hideProgressDialog.
        if (requestCode == GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                firebaseAuthWithGoogle(task.getResult(ApiException.class));
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed: " + e.getMessage(), e);
                checkUser(null, "");
            }
        }
    }


    private void firebaseAuthWithGoogle(final GoogleSignInAccount account) {
        // Exchanges the Google ID token for a Firebase credential; binding the listener to this
        // activity ties its lifetime to the activity.
        mAuth.signInWithCredential(GoogleAuthProvider.getCredential(account.getIdToken(), null)).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "signInWithCredential:success");
                    // String.valueOf turns a missing photo URL into the text "null"; only this
                    // path passes a photo URL, while onStart passes "".
                    checkUser(mAuth.getCurrentUser(), String.valueOf(account.getPhotoUrl()));
                    return;
                }
                Log.w(TAG, "signInWithCredential:failure", task.getException());
                Toast.makeText(LoginActivity.this, "Authentication failed.", Toast.LENGTH_SHORT).show();
                checkUser(null, "");
            }
        });
    }

    protected void onStart() {
        super.onStart();
        // Runs on every start, so an already signed-in user goes straight through checkUser
        // without tapping the button; with nobody signed in only the layouts swap.
        checkUser(mAuth.getCurrentUser(), "");
    }

    private void signInWithGoogle() { startActivityForResult(mGoogleSignInClient.getSignInIntent(), GOOGLE_SIGN_IN); }

    /**
     * Three outcomes: no user hides the progress layout, a missing record leads to createUser
     * through the referral-code check, and an existing record leads to launchMainActivity.
     */
    private void checkUser(final FirebaseUser firebaseUser, final String photoUri) {
        if (firebaseUser != null) {
            checkUserQuery = mFirebaseDatabase.child("users").child(firebaseUser.getUid());
            checkUserListener = new ValueEventListener(){

                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // No record means a first sign-in; nothing is written until the generated
                    // referral code is confirmed unused.
                    if (!dataSnapshot.exists()) {
                        // ServerValue.TIMESTAMP is a placeholder map the database replaces with
                        // its own time when written, so createDate does not depend on the device
                        // clock.
                        Map createDate = ServerValue.TIMESTAMP;
                        final String referralCode = randomString.nextString();
                        // Looks up the candidate as a key under referralCodes; only existence
                        // matters, so one result is enough.
                        referralCodeQuery = mFirebaseDatabase.child("referralCodes").orderByKey().equalTo(referralCode).limitToFirst(1);
                        referralCodeListener = new ValueEventListener() {
                            public void onDataChange(DataSnapshot snapshot) {
                                // The generated referral code is already taken, so start over with a new one
                                if (snapshot.exists()) {
                                    // Collision: detaches the outer listener and re-enters
                                    // checkUser, which reads the user node again and draws a fresh
                                    // code; this repeats until an unused code is found.
                                    checkUserQuery.removeEventListener(checkUserListener);
                                    checkUser(mAuth.getCurrentUser(), photoUri);
                                    return;
                                }
                                createUser(firebaseUser.getUid(), firebaseUser.getEmail(), firebaseUser.getDisplayName(), referralCode, 0, createDate, photoUri);
                            }

                            public void onCancelled(DatabaseError error) {
                                hideProgressDialog();
                            }
                        };
                        referralCodeQuery.addListenerForSingleValueEvent(referralCodeListener);
                        return;
                    }
                    // Same path as checkUserQuery, so the existing record is read a second time
                    // here rather than taken from dataSnapshot.
                    userQuery = mFirebaseDatabase.child("users").child(firebaseUser.getUid());
                    userListener = new ValueEventListener() {
                        public void onDataChange(DataSnapshot snapshot) {
                            String referralCode = String.valueOf(snapshot.child("referralCode").getValue());
                            // Defaults to active: a missing isActive becomes the text "null",
                            // parseInt throws and 1 remains; only a parsed integer other than 1,
                            // such as 0, marks the account inactive.
                            int activeStatus = 1;
                            try {
                                activeStatus = Integer.parseInt(String.valueOf(snapshot.child("isActive").getValue()));
                            } catch (NumberFormatException e) {
                            }
                            launchMainActivity(firebaseUser.getUid(), referralCode, activeStatus == 1);
                        }

                        public void onCancelled(DatabaseError error) {
                            hideProgressDialog();
                        }
                    };
                    userQuery.addListenerForSingleValueEvent(userListener);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    hideProgressDialog();
                }
            };
            checkUserQuery.addListenerForSingleValueEvent(checkUserListener);
            return;
        }
        // No signed-in user, either at start or after a failed sign-in.
        hideProgressDialog();
    }

    /**
     * Reached from an existing record in checkUser and from createUser, which always passes true.
     */
    private void launchMainActivity(final String userId, final String referralCode, boolean activeStatus) {
        if (activeStatus) {
            // Checked only for active accounts; the user stays signed in, but MainActivity is not
            // started.
            if (isEmulator()) {
                hideProgressDialog();
                Toast.makeText(this, "You may be using an emulator or your device is not capable to run this app.", Toast.LENGTH_LONG).show();
                return;
            }
            announcementQuery = mFirebaseDatabase.child("announcement");
            announcementListener = new ValueEventListener() {
                public void onDataChange(DataSnapshot snapshot) {
                    // Each setting defaults to 0: a missing child becomes "null" and a non-integer
                    // such as "2.5" fails parseInt, both leaving 0.
                    int numberOfDailyWinners = 0;
                    int isReferAndEarnAvailable = 0;
                    int versionCode = 0;
                    int isDailyRewardsAvailable = 0;
                    int dailyRewardsPoints = 0;
                    int referAndEarnPoints = 0;
                    try {
                        numberOfDailyWinners = Integer.parseInt(String.valueOf(snapshot.child("numberOfDailyWinners").getValue()));
                    } catch (NumberFormatException e) {
                        numberOfDailyWinners = 0;
                    }

                    try {
                        isDailyRewardsAvailable = Integer.parseInt(String.valueOf(snapshot.child("isDailyRewardsAvailable").getValue()));
                    } catch (NumberFormatException e) {
                    }
                    try {
                        dailyRewardsPoints = Integer.parseInt(String.valueOf(snapshot.child("dailyRewardsPoints").getValue()));
                    } catch (NumberFormatException e) {
                    }
                    try {
                        versionCode = Integer.parseInt(String.valueOf(snapshot.child("versionCode").getValue()));
                    } catch (NumberFormatException e) {
                    }
                    try {
                        isReferAndEarnAvailable = Integer.parseInt(String.valueOf(snapshot.child("isReferAndEarnAvailable").getValue()));
                    } catch (NumberFormatException e) {
                    }
                    try {
                        referAndEarnPoints = Integer.parseInt(String.valueOf(snapshot.child("referAndEarnPoints").getValue()));
                    } catch (NumberFormatException e) {
                    }
                    // All four slots are always created; a slot whose child is missing keeps the
                    // AdCounter defaults for position and name.
                    AdCounter firstAdCounter = new AdCounter();
                    AdCounter secondAdCounter = new AdCounter();
                    AdCounter thirdAdCounter = new AdCounter();
                    AdCounter fourthAdCounter = new AdCounter();
                    if(snapshot.child("firstAd").exists()){
                        firstAdCounter.setPosition(1);
                        firstAdCounter.setAdName(String.valueOf(snapshot.child("firstAd").getValue()));
                    }
                    if(snapshot.child("secondAd").exists()){
                        secondAdCounter.setPosition(2);
                        secondAdCounter.setAdName(String.valueOf(snapshot.child("secondAd").getValue()));
                    }
                    if(snapshot.child("thirdAd").exists()){
                        thirdAdCounter.setPosition(3);
                        thirdAdCounter.setAdName(String.valueOf(snapshot.child("thirdAd").getValue()));
                    }
                    if(snapshot.child("fourthAd").exists()){
                        fourthAdCounter.setPosition(4);
                        fourthAdCounter.setAdName(String.valueOf(snapshot.child("fourthAd").getValue()));
                    }
                    // Appends to a static list without clearing it first, so each run of this
                    // callback adds four more entries.
                    GlobalVariables.adCounterList.add(firstAdCounter);
                    GlobalVariables.adCounterList.add(secondAdCounter);
                    GlobalVariables.adCounterList.add(thirdAdCounter);
                    GlobalVariables.adCounterList.add(fourthAdCounter);
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("userId", userId);
                    bundle.putString("referralCode", referralCode);
                    // A missing appUrl is passed on as the text "null".
                    bundle.putString("appUrl", String.valueOf(snapshot.child("appUrl").getValue()));
                    bundle.putInt("versionCode", versionCode);
                    bundle.putInt("isReferAndEarnAvailable", isReferAndEarnAvailable);
                    bundle.putInt("referAndEarnPoints", referAndEarnPoints);
                    bundle.putInt("dailyRewardsPoints", dailyRewardsPoints);
                    bundle.putInt("numberOfDailyWinners", numberOfDailyWinners);
                    bundle.putInt("isDailyRewardsAvailable", isDailyRewardsAvailable);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return here.
                    finish();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    hideProgressDialog();
                }
            };
            announcementQuery.addListenerForSingleValueEvent(announcementListener);
            return;
        }
        // No sign-out happens here, so the next onStart reaches this same message again for the
        // same account.
        hideProgressDialog();
        Toast.makeText(this, "Your account has been terminated.", Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the back layout and hides the front page; showProgressDialog does the reverse.
     */
    private void hideProgressDialog() {
        mLinearLayoutBack.setVisibility(View.VISIBLE);
        mRelativeLayoutFrontpage.setVisibility(View.GONE);
    }

    private void showProgressDialog() {
        mLinearLayoutBack.setVisibility(View.GONE);
        mRelativeLayoutFrontpage.setVisibility(View.VISIBLE);
    }

    /**
     * The writes are issued in order (user, referral code, membership) without waiting for them to
     * complete, and launchMainActivity follows at once with active status true, so a new user's
     * isActive is never read.
     */
    private void createUser(String userId, String email, String displayName, final String referralCode, int userBalance, Map createDate, String photoUri) {
        // Uses the value cached in onCreate, so at most one account is created per device while
        // the stored flag stays set.
        if(!isDeviceRegistered) {
            User user = new User();
            UserMembershipDatasource userMembershipDatasource = new UserMembershipDatasource(this, mFirebaseDatabase);
            user.setReferralCode(referralCode);
            user.setCreateDate(createDate);
            user.setBalance(userBalance);
            // Only the referral code, creation date and balance go on the User object; email, name
            // and photo are passed to the membership record instead.
            mFirebaseDatabase.child("users").child(userId).setValue(user);
            createReferralCode(userId, referralCode);
            userMembershipDatasource.createUserMembership(
                    userId,
                    "FREE",
                    displayName == null ? "User" + new RandomString(6, new SecureRandom(), "0123456789").nextString() : displayName,
                    email,
                    photoUri,
                    0
            );
            // apply writes asynchronously; the flag is picked up when a later instance of this
            // activity reads prefs in onCreate.
            prefs.edit().putBoolean("isDeviceRegistered", true).apply();
            launchMainActivity(userId, referralCode, true);
        }else{
            hideProgressDialog();
            // Signing out of both Firebase and the Google client leaves getCurrentUser null for
            // the next onStart; the signed-in account stays without a users record.
            mAuth.signOut();
            mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                }
            });
            Toast.makeText(this, "This device is already registered to a user.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reverse index from code to owner: referralCodes/<code> holds a userId entry, and its key is
     * what the existence check in checkUser queries.
     */
    private void createReferralCode(String userId, String referralCode) {
        Map userReferralCode = new HashMap();
        userReferralCode.put("userId", userId);
        mFirebaseDatabase.child("referralCodes").child(referralCode).setValue(userReferralCode);
    }

    /**
     * Concatenates several Build fields, lowercases them, and reports true if any listed marker
     * appears anywhere in the result. For example, a MODEL containing "sdk" or a FINGERPRINT
     * containing "test-keys" matches even when every other field looks like a real device.
     */
    private boolean isEmulator() {
        String buildDetails = (Build.FINGERPRINT + Build.DEVICE + Build.MODEL + Build.BRAND + Build.PRODUCT + Build.MANUFACTURER + Build.HARDWARE).toLowerCase();
        return buildDetails.contains("generic") || buildDetails.contains("unknown") || buildDetails.contains("emulator") || buildDetails.contains("sdk") || buildDetails.contains("genymotion") || buildDetails.contains("x86") || buildDetails.contains("goldfish") || buildDetails.contains("test-keys");
    }
}
