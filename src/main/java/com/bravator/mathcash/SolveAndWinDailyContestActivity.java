/*
 * Runs a timed arithmetic drill for a daily contest. The player answers sets of NO_OF_EQUATIONS
 * generated equations on an on-screen keypad, and each set solved without a miss adds entries
 * stored in Firebase under solveAndWinEntries. initialize reads the intent, loads ads and the
 * stored entry count, and pre-builds a set on a background task. initializeStartGame then runs a
 * three-second countdown and a per-equation timer, and checkAnswer and showResult continue until a
 * miss or timeout calls setLose or the last correct answer reaches finishGame. Entry counts are
 * held as negative numbers and shown negated, and interstitial ads from several providers restart
 * the game from their close callbacks.
 */
package com.bravator.mathcash;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.bravator.mathcash.datasource.TicketDatasource;
import com.bravator.mathcash.dialogs.ConfirmExitDialog;
import com.bravator.mathcash.dialogs.LoadingDialog;
import com.bravator.mathcash.dialogs.SuccessfulDialog;
import com.bravator.mathcash.receivers.ConnectivityReceiver;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.bravator.mathcash.utilities.StringUtils;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Acts as the connectivity listener that keeps isConnected current, and as a ReloadListener whose
 * onReload closes the screen.
 */
public class SolveAndWinDailyContestActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, ReloadListener {
    private final static int ADDITIONAL_ENTRIES = 15;
    private final static int BASE_ADDITIONAL_ENTRIES = 5;
    private final static int MAX_ADDITIONAL_ENTRIES = 35;
    private final static int ADDITIONAL_TICKETS = 2;
    private final static int TIMER = 7; //7 seconds
    /**
     * Once a streak reaches this many correct answers, mistakes and timeouts no longer reset it;
     * it then lasts until a finished set pays out EXTRA_ENTRIES and ADDITIONAL_TICKETS tickets.
     */
    private final static int CONSECUTIVE_CORRECT_ANSWERS = 20;
    /**
     * Starts from the intent's isEnabled extra and is overwritten by each solveAndWinAvailability
     * read; initializeStartGame starts a set only while it is true.
     */
    private boolean isEnabled;
    /**
     * Length of a set, the base number of entries a finished set earns, and the upper bound on the
     * positions loadEquation accepts.
     */
    private static final int NO_OF_EQUATIONS = 15;

    /**
     * Marker passed to finishGame when a streak bonus is due; checkSolveAndWinAvailability creates
     * tickets only when it receives exactly this value.
     */
    private static final int EXTRA_ENTRIES = 20;

    /**
     * Bonus added to a finished set's entries. It starts at -5 and each perfect set adds 5 while
     * it is below 50, so successive sets earn 15, 20, 25 and so on up to 65; any wrong answer or
     * timeout puts it back to -5.
     */
    private int incrementNoMistake = -1 * BASE_ADDITIONAL_ENTRIES;
    /**
     * Correct answers in a row, carried across sets; a miss resets it only while it is below
     * CONSECUTIVE_CORRECT_ANSWERS.
     */
    private int consecutiveCorrectAnswersCount = 0;

    Random randSets; //Random Generator for Numerical Sets
    Random randOperation; //Random Generator for Math Operations

    String str_my_answer; //Player's Answer
    int firstSet, secondSet; //First and Second Numerical Set

    String operation; //Mathematical Operation
    /**
     * Index of the equation on screen, used for all four lists; checkAnswer advances it and only
     * finishGame resets it to 0, so Try Again after a miss resumes at the missed equation.
     */
    int current_position; //Array Position
    /**
     * The four lists are parallel: index i of each holds the operation, top operand, bottom
     * operand and answer of equation i, all filled by InitializeEquationsAsyncTask.
     */
    ArrayList<String> operationSetList; //List of Math Operations
    ArrayList<Integer> topSetList; //List of First Set
    ArrayList<Integer> bottomSetList; //List of Second Set
    ArrayList<Integer> answerList; //List for the Answers

    String userId;
    /**
     * Entry total in the same negative form as in Firebase; the screen shows it multiplied by -1.
     */
    int myEntries;
    /**
     * Taken from the intent, shown in the rules text and passed on to the entries and offer
     * screens.
     */
    private int qualifiers;
    private int qualifierEntries;

    //FireBase
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;
    /**
     * Each query and listener pair holds the latest single read started on that node, so onStop
     * can detach it.
     */
    private Query solveAndWinEntriesQuery;
    private ValueEventListener solveAndWinEntriesListener;
    private Query singlePlayerAvailabilityQuery;
    private ValueEventListener singlePlayerAvailabilityListener;

    //Shown Views
    TextView textViewTopSet, textViewBottomSet, textViewItemNo, textViewAnswer, textViewStartMessage, textViewEntries, textViewCorrectAnswer, textViewEndMessage;
    Button button0, button1, button2, button3, button4, button5, button6, button7, button8, button9, buttonDel, buttonEnter, buttonContinue
            , buttonTryAgain, buttonEndGame, buttonEndGame2, buttonStart, buttonEntries, buttonWinners, buttonMoreEntries;
    ImageView imageViewOperation, imageViewResult, imageViewCountdown;
    LinearLayout linearLayoutFlashCards;
    /**
     * Panels the show methods switch between; each show method sets every one of them.
     */
    RelativeLayout relativeLayoutFlashCards, relativeLayoutCountdown, relativeLayoutNotEnabled, relativeLayoutFrontPage, relativeLayoutEndOfSet;
    TableLayout tableLayoutNumpad, tableLayoutFinishButtons;
    /**
     * Timer for the current equation; loadMyTimer replaces it and stopMyCountDownTimer cancels it,
     * so at most one is referenced.
     */
    CountDownTimer myCountDownTimer;
    ProgressBar progressBarTimer;

    /**
     * Dividends for division: the composite numbers from 4 to 100, each of which has a divisor
     * between 2 and 12.
     */
    private List<Integer> compositeNumbersList;

    /**
     * HTML rules text built in initialize and rendered with Html.fromHtml on the front page.
     */
    private String message;

    //Animations
    Animation slideUpFadeIn, slideUpFadeOut, zoomInFadeIn, fadeOut, zoomIn, zoomInFadeOut, fadeOutSlow;

    /**
     * Shown during the first entries read and dismissed from that read's callback.
     */
    private LoadingDialog loadingDialog;

    //AppLovin
    private boolean isAppLovinAvailable;
    /**
     * Ad delivered by the latest AppLovin load; it may be shown only while isAppLovinAvailable is
     * true.
     */
    private AppLovinAd loadedAd;
    /**
     * Created once in initialize to show loadedAd; its hide callback restarts the game.
     */
    AppLovinInterstitialAdDialog interstitialAd;

    //AdColony
    private static final String APP_ID = "YOUR_ADCOLONY_APP_ID";
    private static final String ZONE_ID = "YOUR_ADCOLONY_ZONE_ID";
    /**
     * Set when an AdColony request fills and cleared once that ad is shown.
     */
    private boolean isAdAvailable = false;
    private AdColonyInterstitial adColonyInterstitial;

    //check connection
    private boolean isConnected;

    //Ads
    private static final String START_APP_ID = "YOUR_STARTAPP_APP_ID";

    /**
     * Counts Continue presses from 0 to 3; an ad is attempted only when it is 0.
     */
    private int adCycle;

    /**
     * Window features must be requested before setContentView. initialize runs only after every
     * view is looked up because it sets their text and visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Full Screen and Remove Title Bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_fun_with_math_single_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Create a reference of the views
        button1 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_1);
        button2 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_2);
        button3 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_3);
        button4 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_4);
        button5 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_5);
        button6 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_6);
        button7 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_7);
        button8 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_8);
        button9 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_9);
        button0 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_0);
        buttonDel = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_del);
        buttonEnter = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_enter);
        textViewTopSet = (TextView) findViewById(R.id.activity_fun_with_math_single_player_tv_top_set);
        textViewBottomSet = (TextView) findViewById(R.id.activity_fun_with_math_single_player_tv_bottom_set);
        imageViewOperation = (ImageView) findViewById(R.id.activity_fun_with_math_single_player_tv_operation);
        textViewItemNo = (TextView) findViewById(R.id.activity_fun_with_math_single_player_tv_item_no);
        textViewAnswer = (TextView) findViewById(R.id.activity_fun_with_math_single_player_tv_answer);
        textViewStartMessage = (TextView) findViewById(R.id.activity_fun_with_math_single_player_start_message);
        linearLayoutFlashCards = (LinearLayout) findViewById(R.id.activity_fun_with_math_single_player_ll_flash_cards);
        imageViewResult = (ImageView) findViewById(R.id.activity_fun_with_math_single_player_img_result);
        imageViewCountdown = (ImageView) findViewById(R.id.activity_fun_with_math_single_player_img_countdown);
        relativeLayoutFlashCards = (RelativeLayout) findViewById(R.id.activity_fun_with_math_single_player_rl_flash_cards_with_results);
        relativeLayoutCountdown = (RelativeLayout) findViewById(R.id.activity_fun_with_math_single_player_rl_countdown);
        relativeLayoutNotEnabled = (RelativeLayout) findViewById(R.id.activity_fun_with_math_single_player_rl_not_enabled);
        buttonTryAgain = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_try_again);
        buttonContinue = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_continue);
        buttonEndGame = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_end_game);
        buttonEndGame2 = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_end_game_2);
        buttonStart = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_start);
        buttonEntries = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_entries);
        buttonWinners = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_winners);
        buttonMoreEntries = (Button) findViewById(R.id.activity_fun_with_math_single_player_btn_more_entries);
        tableLayoutNumpad = (TableLayout) findViewById(R.id.activity_fun_with_math_single_player_numpad);
        tableLayoutFinishButtons = (TableLayout) findViewById(R.id.activity_fun_with_math_single_player_finish_buttons);
        relativeLayoutFrontPage = (RelativeLayout) findViewById(R.id.activity_fun_with_math_single_player_rl_front_page);
        relativeLayoutEndOfSet = (RelativeLayout) findViewById(R.id.activity_fun_with_math_single_player_rl_end_of_set);
        textViewEntries = (TextView) findViewById(R.id.activity_fun_with_math_single_player_tv_entries);
        textViewCorrectAnswer = (TextView) findViewById(R.id.activity_fun_with_math_single_player_tv_correct_answer);
        textViewEndMessage = (TextView) findViewById(R.id.activity_fun_with_math_single_player_tv_end_message);
        progressBarTimer = (ProgressBar) findViewById(R.id.activity_fun_with_math_single_player_pb_timer);

        // initialize touches the views found above, so it must follow the lookups; the click
        // listeners are wired after it.
        initialize();

        //Device buttons tap
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Removes the last typed digit; an empty answer is left unchanged.
                if (str_my_answer.length() > 0) {
                    str_my_answer = str_my_answer.substring(0, str_my_answer.length() - 1);
                    textViewAnswer.setText(str_my_answer);
                }
            }
        });

        buttonEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the typed answer against the equation at current_position; checkAnswer
                // ignores an empty answer.
                checkAnswer(current_position);
            }
        });

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initializeStartGame();
            }
        });

        buttonEntries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SolveAndWinDailyContestActivity.this, FunWithMathSolveAndWinEntriesActivity.class);
                intent.putExtra("entries", myEntries);
                intent.putExtra("qualifierEntries", qualifierEntries);
                intent.putExtra("qualifiers", qualifiers);
                startActivity(intent);
            }
        });

        buttonMoreEntries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SolveAndWinDailyContestActivity.this, FunWithMathOfferActivity.class);
                intent.putExtra("userId", userId);
                intent.putExtra("entries", myEntries);
                intent.putExtra("qualifierEntries", qualifierEntries);
                intent.putExtra("qualifiers", qualifiers);
                startActivity(intent);
            }
        });

        buttonWinners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SolveAndWinDailyContestActivity.this, FunWithMathSolveAndWinWinnersActivity.class);
                intent.putExtra("userId", userId);
                startActivity(intent);
            }
        });

        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new set starts only while online. With adCycle at 0 an ad is attempted and the
                // game restarts from that ad's close callback; otherwise the set starts at once.
                // The counter runs 0, 1, 2, 3, 0, so the first, fifth, ninth and later such
                // presses try an ad.
                if (isConnected) {
                    if (adCycle == 0) {
                        showAd(0);
                    } else {
                        initializeStartGame();
                    }

                    if (adCycle == 3) {
                        adCycle = 0;
                    } else {
                        adCycle++;
                    }
                } else {
                    Toast.makeText(SolveAndWinDailyContestActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        buttonTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts at current_position, which setLose leaves on the missed equation; the
                // set bonus has already been reset by the miss.
                if (isConnected) {
                    initializeStartGame();
                } else {
                    Toast.makeText(SolveAndWinDailyContestActivity.this, "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Both End Game buttons, like Back, go through the same exit confirmation.
        buttonEndGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        buttonEndGame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    /**
     * The dialog is widened to 90% of the screen width, for example 972 pixels on a display 1080
     * pixels wide.
     */
    private void confirmExit() {
        ConfirmExitDialog dialog = new ConfirmExitDialog(SolveAndWinDailyContestActivity.this, SolveAndWinDailyContestActivity.this, "This will reset your additional entries to 0. Continue?");
        // provide custom dimensions for the dialog
        double width = getResources().getDisplayMetrics().widthPixels*0.90;
        dialog.getWindow().setLayout((int)width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Registers this activity for connectivity callbacks and samples the current state, so
     * isConnected is current before any button press.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MathCashApplication.getInstance().setConnectivityListener(this);
        isConnected = isConnected();
    }

    /**
     * Detaches the latest listener of each Firebase query. The null checks cover the case where no
     * read has started, and each listener is created together with its query, so the query is set
     * whenever the listener is.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (solveAndWinEntriesListener != null) { solveAndWinEntriesQuery.removeEventListener(solveAndWinEntriesListener); }
        if (singlePlayerAvailabilityListener != null) { singlePlayerAvailabilityQuery.removeEventListener(singlePlayerAvailabilityListener); }
    }

    /**
     * A network that is still connecting counts as connected; no active network gives false.
     */
    public boolean isConnected(){
        ConnectivityManager connectivityManager
                = (ConnectivityManager) MathCashApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Starts a set at current_position. It clears the answer, runs the countdown and loads the
     * equation behind it, then requests fresh AppLovin and AdColony ads so that one may be ready
     * for the next showAd.
     */
    private void initializeStartGame() {
        // This read changes isEnabled only from its callback, which the check below does not wait
        // for, so this call uses the value already held and the fresh value applies to the next
        // start.
        checkSolveAndWinEnabled();

        if (isEnabled) {
            enableControls(true);
            textViewAnswer.setText("");
            str_my_answer = "";
            progressBarTimer.setVisibility(View.VISIBLE);
            textViewCorrectAnswer.setText("");
            showCountDown();
            startCountDown();
            // The flash cards are filled now but stay hidden until startCountDown's onFinish shows
            // them.
            loadEquation(current_position);

            AppLovinSdk.getInstance( this ).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived( final AppLovinAd ad ) {
                    isAppLovinAvailable = true;
                    Log.i("tags", "AppLovin Receive");
                    loadedAd = ad;
                }

                @Override
                public void failedToReceiveAd( final int errorCode ) {
                    isAppLovinAvailable = false;
                    Log.i("tags", "AppLovin Receive Failed");
                }
            } );

            // Uses the same listener as initialize, so a filled request makes an AdColony ad
            // available again.
            AdColony.requestInterstitial(ZONE_ID, adColonyInterstitialListener);
        } else {
            showNotEnabled();
        }
    }

    //Global Initialize
    private void initialize() {
        // Sets up ads, Firebase, animations, random generators and lists, reads the launch extras,
        // starts the entries read behind a loading dialog, builds the rules text and pre-generates
        // the first set before showing the front page.
        isEnabled = true;

        //AppLovin
        AppLovinSdk.initializeSdk(this);
        AppLovinSdk.getInstance( this ).getAdService().loadNextAd( AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
            @Override
            public void adReceived( final AppLovinAd ad ) {
                isAppLovinAvailable = true;
                Log.i("tags", "AppLovin Receive");
                loadedAd = ad;
            }

            @Override
            public void failedToReceiveAd( final int errorCode ) {
                isAppLovinAvailable = false;
                Log.i("tags", "AppLovin Receive Failed");
            }
        } );

        // The dialog is created once, and showAd reuses it for every AppLovin ad.
        interstitialAd = AppLovinInterstitialAd.create( AppLovinSdk.getInstance( this ), this );
        // Hidden is reported for every interstitial, video or not, once the player closes it.
        interstitialAd.setAdDisplayListener( new AppLovinAdDisplayListener() {
            @Override
            public void adDisplayed(AppLovinAd appLovinAd) { }

            @Override
            public void adHidden(AppLovinAd appLovinAd) {
                // Restarts the game after the AppLovin ad closes, completing the Continue press
                // that showed it.
                initializeStartGame();
            }
        });

        // Request configuration before making any other AdColony API calls
        AdColony.configure(this, APP_ID, ZONE_ID);
        AdColony.requestInterstitial(ZONE_ID, adColonyInterstitialListener);

        //FireBase
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();

        //Load animations
        slideUpFadeIn = AnimationUtils.loadAnimation(SolveAndWinDailyContestActivity.this, R.anim.slide_up_fade_in);
        slideUpFadeOut = AnimationUtils.loadAnimation(SolveAndWinDailyContestActivity.this, R.anim.slide_up_fade_out);

        //Initially hide countdown relative layout
        relativeLayoutCountdown.setVisibility(View.GONE);

        //Initially hide result image
        imageViewResult.setVisibility(View.INVISIBLE);

        //Generate Random Values
        randOperation = new Random();
        randSets = new Random();

        loadAnimations();

        adCycle = 0;

        //Initially empty
        str_my_answer = "";

        //initialize values
        firstSet = 0;
        secondSet = 0;
        current_position = 0;
        operation = "";

        //initialize lists
        topSetList = new ArrayList<Integer>();
        bottomSetList = new ArrayList<Integer>();
        operationSetList = new ArrayList<String>();
        answerList = new ArrayList<Integer>();

        //Retrieve composite numbers for divisor (2-101)
        compositeNumbersList = new ArrayList<Integer>();
        // The range 2 to 101 holds composites from 4 to 100 only, 74 values, because 2, 3 and 101
        // are prime.
        compositeNumbersList.addAll(getCompositeNumbers());

        //Get user ID
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry extras, as getExtras is used without a null check; each
        // missing key falls back to the default given.
        userId = bundle.getString("userId", "");
        myEntries = bundle.getInt("entries", 0);
        qualifierEntries = bundle.getInt("qualifierEntries", 0);
        qualifiers = bundle.getInt("qualifiers", 0);
        // The contest is enabled only when the extra is exactly 1.
        isEnabled = bundle.getInt("isEnabled", 0) == 1;

        // The dialog stays up until getEntries' read returns and dismisses it.
        loadingDialog = new LoadingDialog(SolveAndWinDailyContestActivity.this, "Updating entries...");
        loadingDialog.show();
        getEntries(userId, loadingDialog);

        //get additional info from the intent
        String prize = bundle.getString("prize", "");
        int firstPlace = bundle.getInt("firstPlace", 0);

        // The figures in the rules come from the constants, so they follow any change to them; for
        // example, the stated maximum is BASE_ADDITIONAL_ENTRIES*10, which is 50.
        message = "There will be " + String.valueOf(NO_OF_EQUATIONS) + " expressions that you need to solve in each set using operations: " +
                "Addition, Subtraction, Multiplication, and Division.<p>For every " + String.valueOf(NO_OF_EQUATIONS) + " correct answers, you will get " +
                String.valueOf(NO_OF_EQUATIONS) + " entries. If you solve " + String.valueOf(NO_OF_EQUATIONS) + " expressions correctly for the next set without a mistake," +
                " you will get " + String.valueOf(BASE_ADDITIONAL_ENTRIES) + " additional entries." + " For the next sets your additional entries will increase by " + String.valueOf(BASE_ADDITIONAL_ENTRIES*2) + ", and then by " + String.valueOf(BASE_ADDITIONAL_ENTRIES*3) + ", and so" +
                " on until you reach the maximum of " + String.valueOf(BASE_ADDITIONAL_ENTRIES*10) + " entries to claim for each set. If you get a mistake, your additional entries will reset to 0." +
                " For every at least " + String.valueOf(CONSECUTIVE_CORRECT_ANSWERS) + " consecutive correct answers you solve, you get extra " + String.valueOf(ADDITIONAL_TICKETS) + " tickets." +
                "</p><p>The system will pick the winner(s) randomly " +
                "from the <b>Top " + String.valueOf(qualifiers) + " Players</b> who get at least <b><font color=#0f538c>" + StringUtils.formatStr(qualifierEntries, "#,###") + " entries</font></b> so make sure that you are among the top " + String.valueOf(qualifiers) + " qualifiers. " +
                "There will be:</p>";
        // parsePrize appends one line per distinct prize amount.
        message = message + parsePrize(prize);

        String winnerEntriesString;
        // A first-place award is mentioned only when the extra is positive.
        if (firstPlace > 0) {
            winnerEntriesString = "<p>The player who has the highest number of entries will automatically get <big><b><font color=#e28c27>" +
                    StringUtils.formatStr(firstPlace, "#,###") + " points</font></b></big>.</p>";
        } else {
            winnerEntriesString = "";
        }
        message = message + winnerEntriesString;

        message = message + "<p>There are also some other ways to collect entries:</p><p>1. Get " + String.valueOf(GlobalVariables.ENTRIES_FROM_DAILY_COMPETITION) + " entries from our daily" +
                " challenge (Addition #1, Addition #2, etc.) if you solve at least " + String.valueOf(NO_OF_EQUATIONS) + " correct answers.</p><p>2. Get " +
                String.valueOf(GlobalVariables.ENTRIES_FROM_DUAL_MATCH) + " entries from our Math Cash Duel if you solve at least " + String.valueOf(NO_OF_EQUATIONS) + " correct answers.</p><p>3. For every friend you refer, you get "
                + String.valueOf(GlobalVariables.ENTRIES_FROM_REFERRALS) + " entries.</p><p>4. You can also earn entries from completing offers and tasks. " +
                "For every 1 point, you will get " + String.valueOf(GlobalVariables.ENTRIES_FROM_OFFERS_MULTIPLE_OF) + " entries. Tap the MORE ENTRIES button below to show offers." +
                "</p><p>Winner(s) will be declared daily. After declaring the winner(s), your entries will reset to 0.</p>";

        textViewStartMessage.setText(Html.fromHtml(message));
        // Entries are stored negative, so -120 displays as 120. This shows the intent's value;
        // getEntries' callback updates only myEntries.
        textViewEntries.setText(String.valueOf(myEntries * -1));

        textViewTopSet.setText("");
        textViewBottomSet.setText("");
        textViewItemNo.setText("0 of " + String.valueOf(NO_OF_EQUATIONS));
        textViewAnswer.setText("");

        //initialize Equations
        new InitializeEquationsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NO_OF_EQUATIONS);

        // The front page waits for Start while the task above fills the first set on a pool
        // thread.
        showFrontPage();
    }

    /**
     * Reads the stored count once from solveAndWinEntries/<userId> and closes the dialog. A
     * missing or non-numeric value leaves myEntries at 0, because String.valueOf(null) gives
     * "null", which fails parseInt.
     */
    private void getEntries(String userId, Dialog dialog) {
        solveAndWinEntriesQuery = mFirebaseDatabase.child("solveAndWinEntries").child(userId);

        // Attach a listener to read the data at this reference
        solveAndWinEntriesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                myEntries = 0;

                try {
                    myEntries = Integer.parseInt(String.valueOf(dataSnapshot.child("entries").getValue()));
                } catch (NumberFormatException nfe) { }

                dismissDialog(dialog);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        solveAndWinEntriesQuery.addListenerForSingleValueEvent(solveAndWinEntriesListener);
    }

    /**
     * Dismisses the dialog only while its activity is neither finishing nor destroyed. The
     * dialog's context is unwrapped to its base context, and isDestroyed is checked only on API 17
     * and up, where that method exists.
     */
    private void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                        dismissWithExceptionHandling(dialog);
                    }
                } else {
                    if (!((Activity) context).isFinishing()){
                        dismissWithExceptionHandling(dialog);
                    }
                }
            } else
                dismissWithExceptionHandling(dialog);
        }
    }

    /**
     * Swallows any exception from dismiss, such as the IllegalArgumentException that dismiss can
     * throw when the dialog's view is no longer attached.
     */
    public void dismissWithExceptionHandling(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (final IllegalArgumentException e) {
            // Do nothing.
        } catch (final Exception e) {
            // Do nothing.
        }
    }

    /**
     * Turns a comma-separated list of prize amounts into HTML lines that count the winners per
     * amount. For example, "5000,1000,1000" gives amounts [5000, 1000] with counts [1, 2],
     * producing "1 winner of" 5000 and "2 winners of" 1000, each amount formatted with the #,###
     * pattern.
     */
    private String parsePrize(String prize) {
        String finalString = "";

        String[] pointsArray = prize.split(",");
        int[] intArray = new int[pointsArray.length];
        List<Integer> uniquePointsList = new ArrayList<>();
        List<Integer> winnersCountList = new ArrayList<>();

        int prevPoints = 0;
        for (int i = 0; i < pointsArray.length; i++) {
            // Each piece must parse as an int, otherwise parseInt throws NumberFormatException;
            // the empty default from the intent splits into one empty piece. A value is recorded
            // as new only when it differs from the one before it, so equal amounts merge only when
            // adjacent, and a leading 0 is never recorded because prevPoints starts at 0.
            int currPoints = Integer.parseInt(pointsArray[i]);
            if (prevPoints != currPoints) {
                uniquePointsList.add(currPoints);
            }
            intArray[i] = Integer.parseInt(pointsArray[i]);
            prevPoints = currPoints;
        }

        for (int i = 0; i < uniquePointsList.size(); i++) {
            int winnerCount = 0;

            // Counts every occurrence of the amount across the whole list, not only its adjacent
            // run.
            for (int j = 0; j < pointsArray.length; j++) {
                if (uniquePointsList.get(i) == intArray[j]) {
                    winnerCount++;
                }
            }

            winnersCountList.add(winnerCount);
        }

        for (int i = 0; i < uniquePointsList.size(); i++) {
            finalString = finalString + String.valueOf(winnersCountList.get(i)) + (winnersCountList.get(i) > 1 ? " winners of " : " winner of ") + "<big><b><font color=#e28c27>" +
                    StringUtils.formatStr(uniquePointsList.get(i), "#,###") + " points</font></b></big><br/>";
        }

        return finalString;
    }

    /**
     * Walks GlobalVariables.adCounterList from adPosition and shows the first entry whose provider
     * has an ad ready. It recurses with the next index for a provider that is not ready or a name
     * it does not know. Past the end of the list it starts the set directly; otherwise the shown
     * ad's close callback starts it.
     */
    private void showAd(int adPosition) {
        if (adPosition < GlobalVariables.adCounterList.size()) {
            if ("AdColony".equals(GlobalVariables.adCounterList.get(adPosition).getAdName())) {
                if (isAdAvailable) {
                    adColonyInterstitial.show();
                    // Cleared so the same AdColony ad is not shown twice; initializeStartGame
                    // requests the next one.
                    isAdAvailable = false;
                } else {
                    showAd(adPosition+1);
                }
            } else if ("Unity Ads".equals(GlobalVariables.adCounterList.get(adPosition).getAdName())) {
                if (UnityAds.isReady("video")) {
                    // The game starts again once the ad has finished or failed to show.
                    UnityAds.addListener(new IUnityAdsListener() {
                        @Override
                        public void onUnityAdsReady(String placementId) { }

                        @Override
                        public void onUnityAdsStart(String placementId) { }

                        @Override
                        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                            UnityAds.removeListener(this);
                            initializeStartGame();
                        }

                        @Override
                        public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                            UnityAds.removeListener(this);
                            initializeStartGame();
                        }
                    });
                    UnityAds.show(this, "video");
                } else {
                    showAd(adPosition+1);
                }
            } else if ("AppLovin".equals(GlobalVariables.adCounterList.get(adPosition).getAdName())) {
                if (isAppLovinAvailable) {
                    interstitialAd.showAndRender(loadedAd);
                    // Cleared after showing; the next loadNextAd in initializeStartGame sets it
                    // again when an ad arrives.
                    isAppLovinAvailable = false;
                } else {
                    showAd(adPosition+1);
                }
            } else {
                showAd(adPosition+1);
            }
        } else {
            initializeStartGame();
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Ends the set on a wrong answer or a timeout. It hides the timer bar, shows the right answer,
     * stops the countdown and shows the finish buttons; current_position stays on the missed
     * equation.
     */
    private void setLose(int correctAnswer) {
        progressBarTimer.setVisibility(View.GONE);
        textViewCorrectAnswer.setText("Correct answer is: " + String.valueOf(correctAnswer));
        stopMyCountDownTimer();
        showFinishButtons();
    }

    /**
     * Shows a count that starts at 1: checkAnswer passes pos + 1, so pos 13 reads "14 of 15".
     */
    private void setItemNo(int pos) {
        textViewItemNo.setText(String.valueOf(pos) + " of " + String.valueOf(NO_OF_EQUATIONS));
    }

    /**
     * Each show method sets all seven panels, so nothing from an earlier state stays visible.
     */
    private void showNotEnabled() {
        relativeLayoutFrontPage.setVisibility(View.GONE);
        relativeLayoutCountdown.setVisibility(View.GONE);
        relativeLayoutFlashCards.setVisibility(View.GONE);
        relativeLayoutEndOfSet.setVisibility(View.GONE);
        tableLayoutFinishButtons.setVisibility(View.GONE);
        tableLayoutNumpad.setVisibility(View.GONE);
        relativeLayoutNotEnabled.setVisibility(View.VISIBLE);
    }

    private void showFrontPage() {
        relativeLayoutFrontPage.setVisibility(View.VISIBLE);
        relativeLayoutCountdown.setVisibility(View.GONE);
        relativeLayoutFlashCards.setVisibility(View.GONE);
        relativeLayoutEndOfSet.setVisibility(View.GONE);
        tableLayoutFinishButtons.setVisibility(View.GONE);
        tableLayoutNumpad.setVisibility(View.GONE);
        relativeLayoutNotEnabled.setVisibility(View.GONE);
    }

    private void showCountDown() {
        relativeLayoutFrontPage.setVisibility(View.GONE);
        relativeLayoutCountdown.setVisibility(View.VISIBLE);
        relativeLayoutFlashCards.setVisibility(View.GONE);
        relativeLayoutEndOfSet.setVisibility(View.GONE);
        tableLayoutFinishButtons.setVisibility(View.GONE);
        tableLayoutNumpad.setVisibility(View.GONE);
        relativeLayoutNotEnabled.setVisibility(View.GONE);
    }

    private void showFlashCards() {
        relativeLayoutFrontPage.setVisibility(View.GONE);
        relativeLayoutCountdown.setVisibility(View.GONE);
        relativeLayoutFlashCards.setVisibility(View.VISIBLE);
        relativeLayoutEndOfSet.setVisibility(View.GONE);
        tableLayoutFinishButtons.setVisibility(View.GONE);
        tableLayoutNumpad.setVisibility(View.VISIBLE);
        relativeLayoutNotEnabled.setVisibility(View.GONE);
    }

    private void showEndOfSet() {
        relativeLayoutFrontPage.setVisibility(View.GONE);
        relativeLayoutCountdown.setVisibility(View.GONE);
        relativeLayoutFlashCards.setVisibility(View.GONE);
        relativeLayoutEndOfSet.setVisibility(View.VISIBLE);
        tableLayoutFinishButtons.setVisibility(View.GONE);
        tableLayoutNumpad.setVisibility(View.GONE);
        relativeLayoutNotEnabled.setVisibility(View.GONE);
    }

    private void showFinishButtons() {
        relativeLayoutFrontPage.setVisibility(View.GONE);
        relativeLayoutCountdown.setVisibility(View.GONE);
        relativeLayoutFlashCards.setVisibility(View.VISIBLE);
        relativeLayoutEndOfSet.setVisibility(View.GONE);
        tableLayoutFinishButtons.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the keypad's space in the layout while the finish
        // buttons are shown.
        tableLayoutNumpad.setVisibility(View.INVISIBLE);
        relativeLayoutNotEnabled.setVisibility(View.GONE);
    }

    /**
     * Appends a digit, up to 6 characters, and allows no leading zero: "0" followed by 5 becomes
     * "5", while another 0 leaves "0". Six digits stay within int range for the parseInt in
     * checkAnswer.
     */
    private void fillUpAnswer(String val) {
        if (str_my_answer.length() < 6) {
            if (!str_my_answer.equals("0")) {
                str_my_answer = str_my_answer + val;
            } else {
                if (!val.equals("0")) {
                    str_my_answer = val;
                }
            }

            textViewAnswer.setText(str_my_answer);
        }
    }

    /**
     * Compares the typed number with answerList at pos; an empty answer does nothing. A correct
     * answer before the last advances current_position, clears the input and restarts the timer. A
     * correct last answer only sets isFinish, which leaves showResult's animation to finish the
     * set. A wrong answer goes to setLose.
     */
    private void checkAnswer(int pos) {
        boolean isFinish;

        if (str_my_answer.length() > 0) {
            int iAns = Integer.parseInt(str_my_answer);
            boolean val = (iAns == answerList.get(pos)) ? true : false;

            // Shows the item just answered, so pos 0 shows "1 of 15".
            setItemNo(pos + 1);

            if (pos == NO_OF_EQUATIONS-1 && val) {
                isFinish = true;
            } else {
                isFinish = false;
            }
            // showResult runs before the position moves, so its streak and bonus updates count
            // this answer.
            showResult(val, isFinish);

            if (val) {
                if (pos != NO_OF_EQUATIONS-1) {
                    loadEquation(++current_position); //Process
                    textViewAnswer.setText(""); //Clear Answer
                    str_my_answer = "";
                    loadMyTimer();
                }
            } else {
                setLose(answerList.get(pos));
            }
        }
    }

    /**
     * Toggles only the digit keys, Delete and Enter; finishGame disables them at the end of a set
     * and initializeStartGame enables them again.
     */
    private void enableControls(boolean enable) {
        button0.setEnabled(enable);
        button1.setEnabled(enable);
        button2.setEnabled(enable);
        button3.setEnabled(enable);
        button4.setEnabled(enable);
        button5.setEnabled(enable);
        button6.setEnabled(enable);
        button7.setEnabled(enable);
        button8.setEnabled(enable);
        button9.setEnabled(enable);
        buttonDel.setEnabled(enable);
        buttonEnter.setEnabled(enable);
    }

    /**
     * Rebuilds all four lists on a pool thread with NO_OF_EQUATIONS random equations, clearing
     * them first so that the new equations start at index 0.
     */
    private class InitializeEquationsAsyncTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            int numberOfEquations = params[0];
            int topSet;
            int bottomSet;
            int answerSet;

            operationSetList.clear();
            topSetList.clear();
            bottomSetList.clear();
            answerList.clear();

            for (int i = 0; i < numberOfEquations; i++) {
                // nextInt(4) picks each of the four operations with equal chance. The operands
                // follow from the operation, and the bottom operand for subtraction and division
                // also depends on the top one.
                String operation = getOperation(randOperation.nextInt(4));
                topSet = getTopSet(operation);
                bottomSet = getBottomSet(operation, topSet);
                answerSet = getAnswerSet(topSet, bottomSet, operation);

                operationSetList.add(operation);
                topSetList.add(topSet);
                bottomSetList.add(bottomSet);
                answerList.add(answerSet);
            }

            return null;
        }
    }

    /**
     * Positions at or past NO_OF_EQUATIONS are ignored.
     */
    private void loadEquation(int position) {
        if (position < NO_OF_EQUATIONS) {
            textViewTopSet.setText(String.valueOf(topSetList.get(position)));
            textViewBottomSet.setText(String.valueOf(bottomSetList.get(position)));
            setOperation(operationSetList.get(position));
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        this.isConnected = isConnected;
    }

    /**
     * Any reload reason closes the screen.
     */
    @Override
    public void onReload(String reason) {
        finish();
    }

    /**
     * Created as a field initializer, so it exists before initialize, called from onCreate, passes
     * it to requestInterstitial. A filled request marks an ad ready for showAd, and closing the ad
     * starts the next set.
     */
    AdColonyInterstitialListener adColonyInterstitialListener = new AdColonyInterstitialListener() {
        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            // Ad passed back in request filled callback, ad can now be shown
            isAdAvailable = true;
            adColonyInterstitial = ad;
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            super.onClosed(ad);
            initializeStartGame();
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            super.onExpiring(ad);
        }
    };

    /**
     * Any value other than +, - and X shows the divide image.
     */
    private void setOperation(String ope) {
        int opeResId = -1;

        if (ope.equals("+")) {
            opeResId = R.drawable.plus;
        } else if (ope.equals("-")) {
            opeResId = R.drawable.minus;
        } else if (ope.equals("X")) {
            opeResId = R.drawable.times;
        } else {
            opeResId = R.drawable.divide;
        }
        imageViewOperation.setImageResource(opeResId);
    }

    /**
     * Starts a fresh 7-second limit for the current equation. The bar animates linearly from
     * 100000 to 0, and the large maximum gives fine steps; a CountDownTimer of the same length
     * ends the set on timeout. The old timer is cancelled first, so only one timer can end the
     * set.
     */
    private void loadMyTimer() {
        progressBarTimer.setMax(100000);
        ObjectAnimator anim = ObjectAnimator.ofInt(progressBarTimer, "progress", 100000, 0);
        anim.setDuration(TIMER * 1000);
        anim.setInterpolator(new LinearInterpolator());
        // Ends the bar's animation for the previous equation.
        anim.setAutoCancel(true);
        anim.start();

        stopMyCountDownTimer();
        myCountDownTimer = null;
        myCountDownTimer = new CountDownTimer(TIMER * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Running out of time is a mistake, as a wrong answer is in showResult.
                if (consecutiveCorrectAnswersCount < CONSECUTIVE_CORRECT_ANSWERS) {
                    consecutiveCorrectAnswersCount = 0;
                }
                // The set bonus goes back to -5, so the next finished set earns 15.
                incrementNoMistake = -1 * BASE_ADDITIONAL_ENTRIES;
                // current_position still points at the unanswered equation, so its answer is the
                // one shown.
                setLose(answerList.get(current_position));
            }
        }.start();
    }

    private void stopMyCountDownTimer() {
        if (myCountDownTimer != null) {
            myCountDownTimer.cancel();
        }
    }

    /**
     * Closes a completed set. It starts the availability check that writes the entries and any
     * tickets, shows the streak dialog when a bonus is due, resets to the first equation, builds
     * the next set and shows the end screen. entries arrives negative, for example -20 with a
     * bonus of 5, and is displayed as 20.
     */
    private void finishGame(int entries, int extraEntries) {
        checkSolveAndWinAvailability(userId, extraEntries);
        if (extraEntries > 0) {
            // The dialog is shown at once, before the availability read decides whether the
            // tickets are created.
            showSucessfulDialog();
        }
        current_position = 0;
        textViewEndMessage.setText("You earned " + String.valueOf(entries*-1) + " entries!");
        new InitializeEquationsAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, NO_OF_EQUATIONS);
        showEndOfSet();
        stopMyCountDownTimer();
        enableControls(false);
    }

    /**
     * The figures come from ADDITIONAL_TICKETS and CONSECUTIVE_CORRECT_ANSWERS, giving "+2
     * tickets" for at least 20 answers in a row.
     */
    private void showSucessfulDialog() {
        String finalMessage = "You earned <big><b><font color=#e28c27>+" + String.valueOf(ADDITIONAL_TICKETS) + " tickets</font></b></big> for solving at least " + String.valueOf(CONSECUTIVE_CORRECT_ANSWERS) +
                " consecutive correct answers!";
        SuccessfulDialog dialog = new SuccessfulDialog(SolveAndWinDailyContestActivity.this, finalMessage);
        // provide custom dimensions for the dialog
        double width = getResources().getDisplayMetrics().widthPixels*0.90;
        dialog.getWindow().setLayout((int)width, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Cancels a running equation timer so that its onFinish does not act after the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        stopMyCountDownTimer();
    }

    private void loadAnimations() {
        zoomInFadeIn = AnimationUtils.loadAnimation(SolveAndWinDailyContestActivity.this, R.anim.zoom_in_fade_in);
        fadeOut = AnimationUtils.loadAnimation(SolveAndWinDailyContestActivity.this, R.anim.fade_out);
        fadeOutSlow = AnimationUtils.loadAnimation(SolveAndWinDailyContestActivity.this, R.anim.fade_out_slow);
        zoomIn = AnimationUtils.loadAnimation(SolveAndWinDailyContestActivity.this, R.anim.zoom_in);
        zoomInFadeOut = AnimationUtils.loadAnimation(SolveAndWinDailyContestActivity.this, R.anim.zoom_in_fade_out);
    }

    /**
     * Updates the streak and the set bonus for one answer, then plays the correct or wrong image:
     * zoomInFadeIn, then fadeOut. When fadeOut ends it hides the image and, after the last correct
     * answer, totals the set. The bonus rises only for a correct final answer, so it grows once
     * per perfect set.
     */
    private void showResult(boolean result, final boolean isFinish) {
        //update consecutive correct answers
        if (result) {
            consecutiveCorrectAnswersCount++;
        } else {
            if (consecutiveCorrectAnswersCount < CONSECUTIVE_CORRECT_ANSWERS) {
                if (!result) {
                    consecutiveCorrectAnswersCount = 0;
                }
            }
        }

        if (result) {
            // Example: starting at -5, perfect sets give 0, 5, 10 and so on up to 50. At 50 the
            // check fails and the bonus stays, capping a set at 15 + 50 = 65 entries.
            if (isFinish && incrementNoMistake < BASE_ADDITIONAL_ENTRIES * 10) {
                incrementNoMistake = incrementNoMistake + BASE_ADDITIONAL_ENTRIES;
            }
        } else {
            incrementNoMistake = -1 * BASE_ADDITIONAL_ENTRIES;
        }

        imageViewResult.setImageResource(result ? R.drawable.correct : R.drawable.wrong);

        Animation.AnimationListener zoomInFadeInListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewResult.startAnimation(fadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                imageViewResult.setVisibility(View.VISIBLE);
            }
        };

        Animation.AnimationListener fadeOutListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewResult.setVisibility(View.INVISIBLE);

                if (isFinish) {
                    int extraEntries;
                    // A streak of 20 or more pays the extra marker and restarts the count. For
                    // example, a perfect set of 15 followed by 5 correct answers in the next set
                    // reaches 20, and the streak then survives a later miss until the next
                    // finished set.
                    if (consecutiveCorrectAnswersCount >= CONSECUTIVE_CORRECT_ANSWERS) {
                        extraEntries = EXTRA_ENTRIES;
                        consecutiveCorrectAnswersCount = 0;
                    } else {
                        extraEntries = 0;
                    }

                    // The local total moves down by 15 plus the bonus, so -100 with a bonus of 5
                    // becomes -120; checkSolveAndWinEntries applies the same step to the stored
                    // value.
                    myEntries = myEntries - NO_OF_EQUATIONS - incrementNoMistake;
                    finishGame(-NO_OF_EQUATIONS - incrementNoMistake, extraEntries);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };

        // The listeners are set on Animation objects that every call reuses, so each call replaces
        // the listeners of the previous answer.
        imageViewResult.startAnimation(zoomInFadeIn);
        zoomInFadeIn.setAnimationListener(zoomInFadeInListener);
        fadeOut.setAnimationListener(fadeOutListener);
    }

    /**
     * Shows the image for 3, 2 or 1, zooms it in, then zooms it out and leaves it invisible; any
     * other number keeps the previous image.
     */
    private void flashCountDown(int number) {
        imageViewCountdown.setVisibility(View.INVISIBLE);
        if (number == 3) {
            imageViewCountdown.setImageResource(R.drawable.three);
        } else if (number == 2) {
            imageViewCountdown.setImageResource(R.drawable.two);
        } else if (number == 1) {
            imageViewCountdown.setImageResource(R.drawable.one);
        }

        Animation.AnimationListener zoomInListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewCountdown.startAnimation(zoomInFadeOut);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                imageViewCountdown.setVisibility(View.VISIBLE);
            }
        };

        Animation.AnimationListener zoomInFadeOutListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                imageViewCountdown.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        };

        imageViewCountdown.startAnimation(zoomIn);
        zoomIn.setAnimationListener(zoomInListener);
        zoomInFadeOut.setAnimationListener(zoomInFadeOutListener);
    }

    /**
     * Runs for four seconds with one-second ticks. Integer division of the remaining milliseconds
     * gives whole seconds, and only 3, 2 and 1 flash an image. onFinish reveals the cards and
     * starts the first equation timer, so the 7 seconds begin after the countdown.
     */
    private void startCountDown() {
        new CountDownTimer(4000, 1000) {
            public void onTick(long millisUntilFinished) {
                long millisUntilSeconds = millisUntilFinished / 1000;

                if (millisUntilSeconds == 3) {
                    flashCountDown(3);
                } else if (millisUntilSeconds == 2) {
                    flashCountDown(2);
                } else if (millisUntilSeconds == 1) {
                    flashCountDown(1);
                }
            }

            public void onFinish() {
                relativeLayoutCountdown.startAnimation(fadeOutSlow);
                showFlashCards();
                //set timer
                loadMyTimer();
            }
        }.start();
    }

    /**
     * Addition and subtraction use 1 to 100 and multiplication 2 to 13; division picks a composite
     * dividend from compositeNumbersList.
     */
    private int getTopSet(String operation) {
        if (operation.equals("+")) {
            return (randSets.nextInt(100) + 1);
        } else if (operation.equals("-")) {
            return (randSets.nextInt(100) + 1);
        } else if (operation.equals("X")) {
            return (randSets.nextInt(12) + 2);
        } else  {
            int index = randSets.nextInt(compositeNumbersList.size());
            return compositeNumbersList.get(index);
        }
    }

    private int getBottomSet(String operation, int topSet) {
        int bottomSet;

        if (operation.equals("+")) {
            return (randSets.nextInt(100) + 1);
        } else if (operation.equals("-")) {
            // nextInt(topSet) + 1 gives 1 to topSet, so the difference is 0 to topSet - 1 and
            // never negative; a topSet of 1 forces 1 - 1 = 0.
            return (randSets.nextInt((topSet-1 - 0) + 1) + 1);
        } else if (operation.equals("X")) {
            // Both factors are 2 to 13, so products range from 4 to 169.
            return (randSets.nextInt(12) + 2);
        } else  {
            // Retries divisors from 2 to 12 until one divides the dividend exactly and differs
            // from it. Every composite up to 100 has a prime factor of at most 10, so the loop
            // ends; for example, 91 accepts only 7, giving 13.
            bottomSet = randSets.nextInt(11) + 2;

            while (topSet % bottomSet > 0 || topSet == bottomSet) {
                bottomSet = randSets.nextInt(11) + 2;
            }

            return bottomSet;
        }
    }

    /**
     * Division is exact here because getBottomSet returns only divisors of the dividend.
     */
    private int getAnswerSet(int topSet, int bottomSet, String operation) {
        int answerSet = 0;

        if (operation.equals("+")) {
            answerSet = topSet+bottomSet;
        } else if (operation.equals("-")) {
            answerSet = topSet-bottomSet;
        } else if (operation.equals("X")) {
            answerSet = topSet*bottomSet;
        } else  {
            answerSet = topSet/bottomSet;
        }

        return answerSet;
    }

    /**
     * Trial division: i is kept when any j from 2 to i - 1 divides it, which yields 4, 6, 8, 9 and
     * so on up to 100.
     */
    private List<Integer> getCompositeNumbers() {
        List<Integer> compositeNumbersList = new ArrayList<Integer>();

        for (int i = 2; i <= 101; i++) {
            int count = 0;
            for (int j = 2; j < i; j++) {
                if (i % j == 0) {
                    count++;
                }
            }

            if (count > 0) {
                compositeNumbersList.add(i);
            }
        }

        return compositeNumbersList;
    }

    /**
     * Reads solveAndWinAvailability once and sets isEnabled when the node exists. A missing or
     * non-numeric isEnabled counts as 0 and disables the contest. A missing node leaves isEnabled
     * unchanged.
     */
    private void checkSolveAndWinEnabled() {
        singlePlayerAvailabilityQuery = mFirebaseDatabase.child("solveAndWinAvailability");

        // Attach a listener to read the data at this reference
        singlePlayerAvailabilityListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int isEnabled = 0;

                    try {
                        isEnabled = Integer.parseInt(String.valueOf(dataSnapshot.child("isEnabled").getValue()));
                    } catch (NumberFormatException nfe) { }

                    SolveAndWinDailyContestActivity.this.isEnabled = isEnabled == 1;
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        singlePlayerAvailabilityQuery.addListenerForSingleValueEvent(singlePlayerAvailabilityListener);
    }

    /**
     * Re-reads availability after a finished set. Only when isAvailable and isEnabled are both 1
     * are tickets created (if the streak bonus was earned) and the entries written; otherwise a
     * toast tells the player and nothing is stored. The query and listener fields are replaced, so
     * onStop detaches this read.
     */
    private void checkSolveAndWinAvailability(String userId, int extraEntries) {
        singlePlayerAvailabilityQuery = mFirebaseDatabase.child("solveAndWinAvailability");

        // Attach a listener to read the data at this reference
        singlePlayerAvailabilityListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    int isAvailable = 0;

                    try {
                        isAvailable = Integer.parseInt(String.valueOf(dataSnapshot.child("isAvailable").getValue()));
                    } catch (NumberFormatException nfe) { }

                    int isEnabled = 0;

                    try {
                        isEnabled = Integer.parseInt(String.valueOf(dataSnapshot.child("isEnabled").getValue()));
                    } catch (NumberFormatException nfe) { }

                    SolveAndWinDailyContestActivity.this.isEnabled = isEnabled == 1;

                    if (isAvailable == 1 && isEnabled == 1){
                        // Tickets are created only when finishGame passed the streak marker
                        // EXTRA_ENTRIES.
                        if (extraEntries == EXTRA_ENTRIES) {
                            new TicketDatasource(SolveAndWinDailyContestActivity.this, mFirebaseDatabase).createTicket(userId,
                                    "Tickets from Solve and Win", ADDITIONAL_TICKETS);
                        }
                        checkSolveAndWinEntries(userId);
                    } else {
                        //game not available
                        Toast.makeText(SolveAndWinDailyContestActivity.this, "This game is currently not available. Please try again some other time.", Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        singlePlayerAvailabilityQuery.addListenerForSingleValueEvent(singlePlayerAvailabilityListener);
    }

    /**
     * Read, modify and write on solveAndWinEntries/<userId>/entries: the stored value minus 15
     * minus the current bonus becomes the new total. For example, -100 with a bonus of 5 gives
     * -120, shown as 120. A missing value counts as 0, so a first set with bonus 0 stores -15.
     */
    private void checkSolveAndWinEntries(String userId) {
        solveAndWinEntriesQuery = mFirebaseDatabase.child("solveAndWinEntries").child(userId);

        // Attach a listener to read the data at this reference
        solveAndWinEntriesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int entries = 0;

                try {
                    entries = Integer.parseInt(String.valueOf(dataSnapshot.child("entries").getValue()));
                } catch (NumberFormatException nfe) {}

                entries = entries - NO_OF_EQUATIONS;
                myEntries = entries - incrementNoMistake;

                mFirebaseDatabase.child("solveAndWinEntries").child(userId).child("entries").setValue(myEntries);
                textViewEntries.setText(String.valueOf(myEntries * -1));
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        solveAndWinEntriesQuery.addListenerForSingleValueEvent(solveAndWinEntriesListener);
    }

    /**
     * Maps 0 to +, 1 to -, 2 to X and any other value to /, the same strings that getTopSet,
     * getBottomSet, getAnswerSet and setOperation compare against.
     */
    private String getOperation(int i) {
        String ope = "";

        if (i == 0) {
            ope = "+";
        } else if (i == 1) {
            ope = "-";
        } else if (i == 2) {
            ope = "X";
        } else {
            ope = "/";
        }

        return ope;
    }
}
