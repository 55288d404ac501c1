/*
 * Runs a number-guessing game where the player types up to six digits on a numpad and submits them
 * by writing to guessNumberUsers/<userId>/myGuess, while the feedback shown comes from messages
 * stored under guessNumberUserAnswers/<userId>. Two Firebase value listeners attached in
 * initialize drive the screen: one on isGuessNumberRevealed2 switches between the generate button
 * and the numpad, and the other rebuilds the results text and the tries-left count and rebinds the
 * enter button. Each write opens a please-wait dialog, which is closed either by the next listener
 * callback (through showPleaseWaitDialog and showAd) or by a 15-second countdown. Ad networks are
 * preloaded at start and reloaded whenever an ad closes. The listeners are removed in onDestroy.
 */
package com.bravator.mathcash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.bravator.mathcash.dialogs.AdDialog;
import com.bravator.mathcash.dialogs.PleaseWaitDialog;
import com.bravator.mathcash.dialogs.SuccessfulDialog;
import com.bravator.mathcash.receivers.OnDialogDismissListener;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.bravator.mathcash.utilities.StringUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;
import com.unity3d.services.banners.view.BannerPosition;

import java.util.ArrayList;
import java.util.List;

public class GuessAndWinActivity extends AppCompatActivity {

    /**
     * Longest time the please-wait dialog stays open: automaticDialogDismiss counts 15000 ms down
     * in one-second ticks and then dismisses the dialog.
     */
    private static final long TIME_ENDS_IN_MILLISECONDS = 15000;

    //AdColony
    private AdColonyInterstitial adColonyInterstitial;
    /**
     * Kept in a field so that the first request and every reload in reInitializeAds hand their
     * fill to the same callbacks, which store the ad and set isAdAvailable.
     */
    AdColonyInterstitialListener adColonyInterstitialListener;

    //AppLovin
    private AppLovinIncentivizedInterstitial incentivizedInterstitial;

    //UnityAds
    private IUnityAdsListener iUnityAdsListener;

    //Other Ads
    private AdDialog adDialog;

    private static final String START_APP_ID = "YOUR_START_APP_ID";

    /**
     * Set when AdColony fills a request and cleared right after that interstitial is shown, so the
     * rotation skips AdColony until the next fill arrives.
     */
    private boolean isAdAvailable = false;

    /**
     * Both come from the launching intent's extras; userId keys every database path this screen
     * reads or writes, and pointsToWin only feeds the label and the win dialog text.
     */
    String userId;
    int pointsToWin;

    private View bannerView;
    private ViewGroup bannerViewGroup;

    /**
     * resultsList holds the messages of the latest answers snapshot and is what the enter button
     * checks for repeated guesses; tmpResultsList is filled during a callback, used to count tries
     * and to pick the newest message, then cleared at the end of that same callback.
     */
    List<String> resultsList = new ArrayList<>();
    List<String> tmpResultsList = new ArrayList<>();

    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;

    Button button1, button2, button3, button4, button5, button6, button7, button8, button9, button0, buttonDel, buttonEnter;
    Button buttonGenerateSecretNumber;
    TextView textViewLabel, textViewSecretNumber, textViewResults, textViewYourGuessIs, textViewTriesLeft;
    TableLayout tableLayoutNumpad;

    /**
     * Digits typed so far, at most six; empty means nothing has been entered and the display shows
     * the ?????? placeholder.
     */
    String myGuessStr;
    CountDownTimer countDownTimer;

    PleaseWaitDialog pleaseWaitDialog;

    /**
     * Newest message from the answers node; setTextViewResultText reads the secret number from
     * this field rather than from its parameter, and showCorrectDialog checks it for a win.
     */
    String resultStr;

    /**
     * Set when a guess is written and reset at the end of each answers callback, so the win dialog
     * only appears for a snapshot that follows a guess submitted from this screen.
     */
    boolean isEnterButtonClicked = false;

    /**
     * True until the first non-empty answers snapshot, which replays every stored message into the
     * results view; later snapshots prepend only the newest message.
     */
    boolean isInitial = false;

    /**
     * Message count of the latest snapshot; it drives the tries-left text (10 minus this) and the
     * ad check on the ninth result.
     */
    int tmpResultsSize = 0;

    private ValueEventListener guessAndWinUserListener;
    private Query guessAndWinUserQuery;

    private ValueEventListener guessAndWinAnswerListener;
    private Query guessAndWinAnswerQuery;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, otherwise the framework
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fun_with_math_guess_and_win);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        button1 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_1);
        button2 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_2);
        button3 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_3);
        button4 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_4);
        button5 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_5);
        button6 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_6);
        button7 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_7);
        button8 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_8);
        button9 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_9);
        button0 = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_0);
        buttonDel = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_del);
        buttonEnter = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_enter);
        buttonGenerateSecretNumber = findViewById(R.id.activity_fun_with_math_guess_and_win_btn_generate_secret_number);
        textViewLabel = findViewById(R.id.activity_fun_with_math_guess_and_win_tv_label);
        textViewSecretNumber = findViewById(R.id.activity_fun_with_math_guess_and_win_tv_secret_number);
        textViewResults = findViewById(R.id.activity_fun_with_math_guess_and_win_tv_results);
        textViewYourGuessIs = findViewById(R.id.activity_fun_with_math_guess_and_win_tv_your_guess_is);
        tableLayoutNumpad = findViewById(R.id.activity_fun_with_math_guess_and_win_numpad);
        textViewTriesLeft = findViewById(R.id.activity_fun_with_math_guess_and_win_tv_tries_left);
        bannerViewGroup = findViewById(R.id.activity_fun_with_math_guess_and_win_ad_view);

        // Runs after every view is looked up, because it writes to the labels and attaches
        // listeners that update them.
        initialize();

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All digit buttons go through fillUpAnswer, which enforces the six-digit limit
                // and the single-zero rule.
                fillUpAnswer("1");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("2");
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("3");
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("4");
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("5");
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("6");
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("7");
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("8");
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("9");
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillUpAnswer("0");
            }
        });

        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Drops the last digit, for example "405" becomes "40"; once nothing is left, the
                // placeholder is shown instead of an empty field.
                if(myGuessStr.length() > 0) {
                    myGuessStr = myGuessStr.substring(0, myGuessStr.length() - 1);
                    if(myGuessStr.isEmpty()) {
                        textViewSecretNumber.setText("??????");
                    } else {
                        textViewSecretNumber.setText(myGuessStr);
                    }
                } else {
                    textViewSecretNumber.setText("??????");
                }
            }
        });

        buttonGenerateSecretNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the wait dialog flagged as coming from the generate button, so closing it
                // never triggers an ad; the user listener watches isGuessNumberRevealed2, not the
                // node written here, and closes the dialog when that value becomes 0, otherwise
                // the timer closes it.
                showPleaseWaitDialog(true, true, "");
                mFirebaseDatabase.child("guessNumberUsers").child(userId).child("isGuessNumberRevealed").setValue(0);
            }
        });
    }

    private void initialize() {
        // Resets the per-screen state before the listeners below can fire.
        resultStr = "";

        //Declare Firebase variables here
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();
        tmpResultsList.clear();
        resultsList.clear();

        isInitial = true;

        pleaseWaitDialog = new PleaseWaitDialog(this, "Please wait...");

        Bundle bundle = getIntent().getExtras();
        // A missing extra gives an empty userId and zero points.
        userId = bundle.getString("userId", "");
        pointsToWin = bundle.getInt("points", 0);

        //Show banner
        UnityBanners.setBannerListener(new IUnityBannerListener() {
            @Override
            public void onUnityBannerLoaded(String s, View view) {
                bannerView = view;
                bannerViewGroup.addView(bannerView);
            }

            @Override
            public void onUnityBannerUnloaded(String s) {
                bannerView = null;
            }

            @Override
            public void onUnityBannerShow(String s) {

            }

            @Override
            public void onUnityBannerClick(String s) {

            }

            @Override
            public void onUnityBannerHide(String s) {
                bannerView = null;
            }

            @Override
            public void onUnityBannerError(String s) {

            }
        });

        // Skips a second load when a banner view is already held.
        if(bannerView == null) {
            UnityBanners.setBannerPosition(BannerPosition.TOP_CENTER);
            UnityBanners.loadBanner(this, "banner");
        }

        //AppLovin
        incentivizedInterstitial = AppLovinIncentivizedInterstitial.create( getApplicationContext() );
        // Preloads with an empty listener; readiness is checked later through isAdReadyToDisplay
        // in showRotatingAd.
        incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {

            }

            @Override
            public void failedToReceiveAd(int i) {

            }
        });

        //AdColony
        adColonyInterstitialListener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                isAdAvailable = true;
                adColonyInterstitial = ad;
            }

            // Closing an AdColony ad reloads every network through reInitializeAds, which also
            // closes the wait dialog left open while the ad was showing.
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                reInitializeAds();
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                super.onExpiring(ad);
            }
        };

        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", adColonyInterstitialListener);

        //UnityAds
        iUnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {

            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

            }

            @Override
            public void onUnityAdsStart(String placementId) {

            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                // Any finish state, skipped or completed, reloads the ads and closes the wait
                // dialog.
                reInitializeAds();
            }
        };

        UnityAds.addListener(iUnityAdsListener);

        //Other Ads
        adDialog = null;
        // A fresh AdDialog; showRotatingAd only shows it when its isSuccess flag is set.
        adDialog = new AdDialog(this);

        myGuessStr = "";
        // The point count is wrapped in big, bold, orange HTML markup that Html.fromHtml renders
        // in the label.
        String label = "Guess the secret number and win <big><b><font color=#e28c27>" + StringUtils.formatStr(pointsToWin, "#,###") + "</font></b></big> points!";
        textViewLabel.setText(Html.fromHtml(label));
        textViewResults.setText("");
        textViewSecretNumber.setText("??????");
        // Starting text only; the answers listener overwrites it with 10 minus the number of
        // stored messages.
        textViewTriesLeft.setText("10 tries left");

        // The generate button stays visible until the user listener reports the node value.
        showGenerateNumberButton(true);

        guessAndWinUserQuery = mFirebaseDatabase.child("guessNumberUsers").child(userId).child("isGuessNumberRevealed2");

        //Reading is done here, then hide the generate number button.

        guessAndWinUserListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //Read value from node isGuessNumberRevealed2.
                int isGuessNumberRevealed = 1;
                try {
                    // A missing value becomes the string "null" and fails to parse, so the default
                    // of 1 keeps the generate button shown; only 0 closes the dialog, and any
                    // value other than 1 shows the numpad.
                    isGuessNumberRevealed = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                } catch(NumberFormatException e) {

                }

                //Hide loading dialog.
                if(isGuessNumberRevealed == 0) {
                    showPleaseWaitDialog(false, true, "");
                }

                showGenerateNumberButton(isGuessNumberRevealed == 1);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        // The listener fires once with the current value and again on every change, so the layout
        // follows the node for as long as the screen is alive.
        guessAndWinUserQuery.addValueEventListener(guessAndWinUserListener);

        guessAndWinAnswerQuery = mFirebaseDatabase.child("guessNumberUserAnswers").child(userId);

        //Reading is done here, then enable the enter button.

        guessAndWinAnswerListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                //Show the results.

                resultsList.clear();
                // Each child's message field is read as text, and a missing field becomes the
                // string "null".
                for (DataSnapshot ds : dataSnapshot.getChildren()) {
                    DataSnapshot messageDs = ds.child("message");
                    String resultAnswer = String.valueOf(messageDs.getValue());
                    resultsList.add(resultAnswer);

                    tmpResultsList.add(resultAnswer);
                }

                tmpResultsSize = tmpResultsList.size();

                resultStr = "";
                if(tmpResultsSize > 0) {
                    // The newest message is the last child, for example the third of three
                    // messages.
                    resultStr = tmpResultsList.get(tmpResultsSize - 1);
                }

                textViewSecretNumber.setText("??????");

                if(tmpResultsSize == 0) {
                    textViewResults.setText("");
                } else {
                    // On the first snapshot, the loop assigns each message to the resultStr field
                    // before calling setTextViewResultText, because that method extracts the
                    // secret number from the field; since each call prepends, the newest message
                    // ends on top.
                    if(isInitial) {
                        isInitial = false;

                        for (int i = 0; i < tmpResultsSize; i++) {
                            resultStr = tmpResultsList.get(i);
                            setTextViewResultText(resultStr);
                        }

                    } else {
                        setTextViewResultText(resultStr);
                    }
                }

                // Passes false for the generate flag, so a ninth result without a win can show an
                // ad; the win check inside runs before isEnterButtonClicked is reset below.
                showPleaseWaitDialog(false, false, resultStr);

                // For example, 3 messages give "7 tries left" and 9 give "1 try left"; 10 give "0
                // try left" because the singular wording applies from 9 upwards.
                String prefix = String.valueOf(10 - tmpResultsSize);

                String triesLeft = prefix + " tries left";
                if(tmpResultsSize >= 9) {
                    triesLeft = prefix + " try left";
                }

                textViewTriesLeft.setText(triesLeft);

                isEnterButtonClicked = false;

                // Cleared so the next snapshot counts its messages from zero.
                tmpResultsList.clear();

                // The enter button is only bound here, so it does nothing until the first answers
                // snapshot arrives, and it is rebound on every snapshot.
                buttonEnter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //If the current guess is already in the resultsList, we wont write it in the user node.
                        boolean isAlreadyTried = false;
                        for(int i=0; i<resultsList.size(); i++) {
                            String result = resultsList.get(i);
                            int index = result.indexOf("than");
                            // Takes the text after "than " and drops the final character, for
                            // example "Higher than 4521." gives "4521"; the loop does not stop
                            // early, so every stored message is checked.
                            String triedNumber = result.substring(index + 5, result.length() - 1);

                            if(myGuessStr.equals(triedNumber)) {
                                isAlreadyTried = true;
                            }
                        }

                        if(!myGuessStr.isEmpty() && !isAlreadyTried) {
                            // Clearing the typed digits first is harmless, because the value
                            // written below is read from the text view, which still shows them.
                            myGuessStr = "";

                            showPleaseWaitDialog(true, false, "");

                            //Set the guessed number here on the node then listen to the new result #.
                            isEnterButtonClicked = true;
                            // This write is what the server answers; the reply arrives through the
                            // answers listener, which closes the dialog. An empty guess does
                            // nothing and shows no message.
                            mFirebaseDatabase.child("guessNumberUsers").child(userId).child("myGuess").setValue(textViewSecretNumber.getText().toString());
                        } else if(isAlreadyTried) {
                            Toast.makeText(GuessAndWinActivity.this, "You already tried that number.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };

        guessAndWinAnswerQuery.addValueEventListener(guessAndWinAnswerListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The banner is destroyed only while a view is held, because the banner listener clears
        // the field when the banner is unloaded or hidden.
        if(bannerView != null) {
            UnityBanners.destroy();
        }

        if(iUnityAdsListener != null) {
            UnityAds.removeListener(iUnityAdsListener);
        }

        // Detaching both listeners stops callbacks from touching the views of a destroyed screen.
        if(guessAndWinUserListener != null) {
            guessAndWinUserQuery.removeEventListener(guessAndWinUserListener);
        }

        if(guessAndWinAnswerListener != null) {
            guessAndWinAnswerQuery.removeEventListener(guessAndWinAnswerListener);
        }
    }

    private void setTextViewResultText(String resultStr) {
        if(resultStr.contains("The correct")) {
            // The number starts 22 characters after "The correct answer is", which skips the
            // phrase and its trailing space, and the last character is dropped; for example
            // "...The correct answer is 123456." gives "123456". It is read from the field, not
            // from the parameter.
            String secretNumber = this.resultStr.substring(this.resultStr.indexOf("The correct answer is") + 22, this.resultStr.length() - 1);
            if(resultStr.contains("You got it")) {
                textViewSecretNumber.setText(secretNumber);
            }

            // Messages with the answer get a blank line after them, others a single newline, and
            // each new message goes on top of the existing text.
            textViewResults.setText(resultStr + "\n\n" + textViewResults.getText().toString());
        } else {
            textViewResults.setText(resultStr + "\n" + textViewResults.getText().toString());
        }
    }

    private void showSucessfulDialog() {
        SuccessfulDialog successfulWonDialog = new SuccessfulDialog(this, "Congratulations! You win <big><b><font color=#e28c27>" + StringUtils.formatStr(pointsToWin, "#,###") + "</font></b></big> points!");
        // The dialog takes 90% of the screen width, for example 972 px on a 1080 px wide screen.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        successfulWonDialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        successfulWonDialog.show();
    }

    private void showGenerateNumberButton(boolean value) {
        if(!value) {
            textViewSecretNumber.setText("??????");
        }

        // true shows only the generate button and hides the numpad and the tries text; false does
        // the reverse. GONE removes the button from the layout, while INVISIBLE keeps the space of
        // the other views.
        textViewTriesLeft.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
        buttonGenerateSecretNumber.setVisibility(value ? View.VISIBLE : View.GONE);
        tableLayoutNumpad.setVisibility(!value ? View.VISIBLE : View.INVISIBLE);
    }

    private void fillUpAnswer(String s) {
        // Input stops at six digits; a guess that is exactly "0" is replaced by the next non-zero
        // digit, for example "0" then "7" gives "7", while pressing 0 again keeps "0".
        if(myGuessStr.length() < 6) {
            if(!myGuessStr.equals("0")) {
                myGuessStr += s;
            } else {
                if(!s.equals("0")) {
                    myGuessStr = s;
                }
            }

            textViewSecretNumber.setText(myGuessStr);
        }
    }

    private void reInitializeAds() {
        // Runs after an ad closes, or when no network is ready, so this is where the wait dialog
        // left open by showRotatingAd gets closed.
        dismissDialog(pleaseWaitDialog);

        incentivizedInterstitial.preload(new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd appLovinAd) {

            }

            @Override
            public void failedToReceiveAd(int i) {

            }
        });

        // AppLovin, AdColony and the AdDialog are reloaded here, while Unity Ads is not asked to
        // load again.
        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", adColonyInterstitialListener);

        adDialog = null;
        adDialog = new AdDialog(GuessAndWinActivity.this);
    }

    private void showPleaseWaitDialog(boolean value, boolean isResultFromGenerateButton, String resultStr) {
        // Opening only happens when the dialog is closed, and each opening starts a new 15-second
        // timer; closing only happens while it is showing, cancels the timer and hands over to
        // showAd.
        if(!pleaseWaitDialog.isShowing() && value) {
            pleaseWaitDialog.show();

            automaticDialogDismiss();
        } else if (pleaseWaitDialog.isShowing() && !value) {
            stopCountDownTimer();

            showAd(0, isResultFromGenerateButton, resultStr);
        }
    }

    private void showAd(int index, boolean isResultFromGenerateButton, String resultStr) {
        //After nine tries without a correct guess, show an ad; otherwise just dismiss the dialog.
        if(tmpResultsSize == 9) {
            if(!isResultFromGenerateButton && !resultStr.contains("You got it!")) {
                showRotatingAd(index);
            } else {
                dismissDialog(pleaseWaitDialog);
            }
        } else {
            dismissDialog(pleaseWaitDialog);
        }

        // The win check runs on every path, including while an ad is showing.
        showCorrectDialog();
    }

    private void showRotatingAd(int index) {
        // Walks GlobalVariables.adCounterList from index and shows the first listed network that
        // has an ad ready; unready networks and unknown names move on to the next entry. For
        // example, with [AppLovin, AdColony], AppLovin not ready and AdColony filled, AdColony is
        // shown from index 1. Past the end of the list, reInitializeAds closes the dialog.
        if(index < GlobalVariables.adCounterList.size()) {
            if("AdColony".equals(GlobalVariables.adCounterList.get(index).getAdName())) { //AdColony
                if(isAdAvailable) {
                    adColonyInterstitial.show();
                    isAdAvailable = false;
                } else {
                    showRotatingAd(index + 1);
                }
            } else if ("Unity Ads".equals(GlobalVariables.adCounterList.get(index).getAdName())) { //UnityAds
                if(UnityAds.isReady("video")) {
                    UnityAds.show(this, "video");
                } else {
                    showRotatingAd(index + 1);
                }
            } else if ("AppLovin".equals(GlobalVariables.adCounterList.get(index).getAdName())) { //AppLovin
                if(incentivizedInterstitial.isAdReadyToDisplay()) {
                    // No reward callback is passed; when playback ends, the ads are reloaded and
                    // the wait dialog is closed.
                    incentivizedInterstitial.show(GuessAndWinActivity.this, null, new AppLovinAdVideoPlaybackListener() {
                        @Override
                        public void videoPlaybackBegan(AppLovinAd appLovinAd) {

                        }

                        @Override
                        public void videoPlaybackEnded(AppLovinAd appLovinAd, double v, boolean b) {
                            reInitializeAds();
                        }
                    });
                } else {
                    showRotatingAd(index + 1);
                }
            } else if("Other Ads".equals(GlobalVariables.adCounterList.get(index).getAdName())) {
                if(adDialog != null && adDialog.isSuccess){
                    // The dismiss callback reloads the ads, which closes the wait dialog and
                    // replaces this AdDialog with a new one.
                    adDialog.setAdDismissListener(new OnDialogDismissListener() {
                        @Override
                        public void onDismiss(int index) {
                            reInitializeAds();
                        }
                    });

                    adDialog.show();
                }  else {
                    showRotatingAd(index + 1);
                }
            } else {
                showRotatingAd(index + 1);
            }
        } else {
            reInitializeAds();
        }
    }

    private void showCorrectDialog() {
        // All three conditions are needed: the newest message contains both "correct" and "You got
        // it!", and it follows a guess submitted from this screen.
        if(resultStr.contains("correct") && resultStr.contains("You got it!") && isEnterButtonClicked) {
            showSucessfulDialog();
        }
    }

    private void automaticDialogDismiss() {
        // The one-second tick does nothing; only onFinish matters, and it closes the dialog
        // without calling showAd, so no ad or win dialog follows a timeout.
        countDownTimer = new CountDownTimer(TIME_ENDS_IN_MILLISECONDS, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                stopCountDownTimer();

                if(pleaseWaitDialog.isShowing()) {
                    dismissDialog(pleaseWaitDialog);
                }
            }
        }.start();
    }

    //Stop countdown timer
    private void stopCountDownTimer() {
        // The timer is null until the dialog has been opened at least once.
        if(countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    //Dismissing
    private void dismissDialog(Dialog dialog) {
        if(dialog != null && dialog.isShowing()) {
            // The dialog is dismissed only when its base context is not an activity that is
            // finishing or, from API 17 where isDestroyed exists, already destroyed; other
            // contexts are dismissed directly.
            ContextWrapper contextWrapper = (ContextWrapper) dialog.getContext();
            Context baseContext = contextWrapper.getBaseContext();
            if(baseContext instanceof Activity)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Activity activity = (Activity) baseContext;
                    if(!activity.isFinishing() && !activity.isDestroyed()){
                        dismissWithExceptionHandling(dialog);
                    }
                } else
                {
                    if(!((Activity) baseContext).isFinishing()){
                        dismissWithExceptionHandling(dialog);
                    }
                }
            }
            else{
                dismissWithExceptionHandling(dialog);
            }
        }
    }

    public void dismissWithExceptionHandling(Dialog dialog) {
        try {
            // Dismissing a dialog whose window is no longer attached can throw
            // IllegalArgumentException; any exception is ignored, so the screen keeps running.
            dialog.dismiss();
        } catch (final IllegalArgumentException e) {
            // Do nothing.
        } catch (final Exception e) {
            // Do nothing.
        }
    }
}
