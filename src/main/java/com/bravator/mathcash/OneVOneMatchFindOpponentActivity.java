/*
 * Runs matchmaking for a two-player math duel on Firebase Realtime Database, then hands the shared
 * problem set to OneVOneMatchGameplayActivity. A click fetches server time over HTTP with Volley.
 * From there the player either publishes its own node under the game-mode path, with a randomly
 * built 20-problem set, and waits for someone to claim it, or searches recent unclaimed nodes,
 * writes its id into one node's opponent field and waits for that node's isMatchStarted to become
 * 1. Short CountDownTimers switch the player between these host and joiner roles when nothing
 * happens, while a 60-second timer and the isTimerStopped flag end the whole search. Query and
 * listener fields are reassigned at each step, and most steps begin by calling
 * killFirebaseListeners to detach whatever was attached before.
 */
package com.bravator.mathcash;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.bravator.mathcash.dialogs.LoadingDialog;
import com.bravator.mathcash.dialogs.NotEnoughSpecialTicketsDialog;
import com.bravator.mathcash.dialogs.RateApp2Dialog;
import com.bravator.mathcash.models.FunWithMathPlayers;
import com.bravator.mathcash.models.MatchGame;
import com.bravator.mathcash.models.OneVOneMatch;
import com.bravator.mathcash.receivers.OnDialogDismissListener;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class OneVOneMatchFindOpponentActivity extends AppCompatActivity {

    /**
     * Used both as the limitToFirst size of each opponent search and as the number of problems
     * getMatchGame builds, which is also passed to gameplay as the card count.
     */
    private static final int OPPONENTS_SELECTION_LIMIT = 20;
    /**
     * Overall search budget. When it runs out, countDownWholeProcess sets isTimerStopped, which
     * keeps waitForOpponent and searchForOpponent from attaching new listeners.
     */
    private static final int WHOLE_PROCESS_IN_SECONDS = 60;
    /**
     * searchForOpponent only considers nodes whose createDate lies within this many seconds before
     * the estimated server time.
     */
    private static final int SEARCH_FOR_OPPONENT_IN_SECONDS = 8;
    /**
     * Delay between showing the found-a-match status and launching the gameplay activity.
     */
    private static final int START_MATCH_IN_SECONDS = 3;
    /**
     * How long a host waits for its node to be claimed before it switches to searching for other
     * nodes.
     */
    private static final int WAIT_FOR_OPPONENT_IN_SECONDS = 12;
    /**
     * How long a joiner waits for the claimed node's isMatchStarted to turn 1 before it searches
     * again.
     */
    private static final int WAIT_FOR_MATCH_START_IN_SECONDS = 5;
    /**
     * If the player's own node is younger than this and its match has started,
     * checkTimeDiffCreateNode searches instead of overwriting that node.
     */
    private static final int WAIT_BEFORE_CREATE_NODE_IN_SECONDS = 180;
    private ImageView imageViewYou;
    private ImageView imageViewOpponent;
    private TextView textViewFoundAMatch;
    /**
     * Composite numbers from 4 to 81, used as dividends so that every division problem has a
     * whole-number answer.
     */
    private List<Integer> compositeNumbersList;
    Random randOperation, randSets;
    private String appUrl;
    private int premiumPrize;
    private int regularPrize;
    private int prize;
    private Button buttonFindOpponent;
    /**
     * Each Query and listener pair is kept so that killFirebaseListeners can detach it. Some pairs
     * hold different targets over time; userMembershipQuery points at the player's own profile
     * first and at the opponent's later.
     */
    private ValueEventListener oneVoneMatchQueryListener;
    private ValueEventListener oneVoneMatch2QueryListener;
    private ValueEventListener oneVoneMatchCheckTimeQueryListener;
    private ValueEventListener opponentQueryListener;
    private ValueEventListener opponent2QueryListener;
    private ValueEventListener userMembershipQueryListener;
    /**
     * Set when the host's node gets an opponent and read when the wait-for-opponent timer ends.
     * Only initialize resets it.
     */
    private boolean isOpponentEntered;
    RequestQueue queue;
    private CountDownTimer countDownTimerWaitForMatchStart;
    private CountDownTimer countDownTimerProcessing;
    private CountDownTimer countDownTimerWaitForOpponent;
    private TextView textViewOpponentName;
    private TextView textViewMessage;
    private FirebaseDatabase mFirebaseInstance;
    private ValueEventListener userListener;
    private DatabaseReference mFirebaseDatabase;
    private SharedPreferences pref;
    private SharedPreferences.Editor editor;
    LoadingDialog loadingDialog;
    private String mathCashDuelGameMode;
    private boolean isPremiumSelected;
    /**
     * While true, the search steps do nothing. It is set true by initialize, by onStop and when
     * the 60-second budget ends, and set false by the find-opponent click.
     */
    private boolean isTimerStopped;
    /**
     * Set by prepareForStart so that the end of the 60-second budget does not show the failure
     * toast after a match was found.
     */
    private boolean isMatchFound;
    private String userId;
    /**
     * Set by the joiner's isMatchStarted listener so that the wait-for-match-start timer does not
     * restart the search once the match began.
     */
    private boolean isMatchStartedChanged;
    private Query oneVoneMatchQuery;
    private Query oneVoneMatch2Query;
    private Query oneVoneMatchCheckTimeQuery;
    private Query opponentQuery;
    private Query opponent2Query;
    private Query userMembershipQuery;
    private Query userQuery;
    private Query userTicketQuery;
    private ValueEventListener userTicketQueryListener;
    /**
     * Turned off in prepareForStart, so back is blocked from the moment a match is found until
     * gameplay starts.
     */
    private boolean isBackPressEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_1v1_match_find_opponent);

        //Disable sleep mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        buttonFindOpponent = findViewById(R.id.activity_1v1_match_find_opponent_btn_find_opponent);
        textViewFoundAMatch = findViewById(R.id.activity_1v1_match_find_opponent_tv_found_a_match);
        textViewOpponentName = findViewById(R.id.activity_1v1_match_find_opponent_tv_opponent);
        textViewMessage = findViewById(R.id.activity_1v1_match_find_opponent_tv_message);
        imageViewOpponent = findViewById(R.id.activity_1v1_match_find_opponent_imageview_opponent);
        imageViewYou = findViewById(R.id.activity_1v1_match_find_opponent_imageview_you);

        queue = Volley.newRequestQueue(this);

        // Starts one matchmaking attempt. Premium mode first checks that the player can afford a
        // match; tickets are only deducted later, in prepareForStart.
        buttonFindOpponent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // Flags are reset so that a new attempt is not blocked by a previous timeout or a
                // previous match.
                isMatchFound=false;
                isTimerStopped=false;
                if(isPremiumSelected) {
                    userQuery = mFirebaseDatabase.child("users")
                            .child(userId);
                    userListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            int userTickets;
                            try {
                                // A missing or non-numeric premiumTickets value makes parseInt
                                // throw, because String.valueOf(null) yields "null", and it counts
                                // as 0 tickets.
                                userTickets = Integer.parseInt(String.valueOf(dataSnapshot
                                        .child("premiumTickets").getValue()));
                            } catch (NumberFormatException ex) {
                                userTickets = 0;
                            }

                            // The cost of a match is premiumPrize/2 tickets. For example, with
                            // premiumPrize 10 the cost is 5: 7 tickets gives 7/5 = 1 and the
                            // search starts, while 4 tickets gives 0 and the not-enough dialog
                            // opens instead.
                            if (userTickets/(premiumPrize/2) > 0) {
                                // The 60-second budget starts before the server-time request, so a
                                // slow HTTP reply counts against it.
                                countDownWholeProcess();
                                checkCurrentServerTime();
                            } else {
                                dismissDialog(loadingDialog);
                                NotEnoughSpecialTicketsDialog notEnoughSpecialTicketsDialog = new NotEnoughSpecialTicketsDialog(OneVOneMatchFindOpponentActivity.this, userId,premiumPrize/2);
                                notEnoughSpecialTicketsDialog.show();
                            }
                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            dismissDialog(loadingDialog);
                        }
                    };
                    userQuery.addListenerForSingleValueEvent(userListener);
                } else {
                    countDownWholeProcess();
                    checkCurrentServerTime();
                }
            }
        });

    }

    @Override
    protected void onStart() {
        // initialize runs on every start, not only on create. Coming back after onStop therefore
        // resets all flags, recreates the loading dialog and reattaches the ticket listener that
        // onStop removed.
        super.onStart();

        initialize();

    }

    private void showRateDialog() {
        // The dialog only appears when isAppRated is exactly 0. The default of -1 means a missing
        // preference never shows it.
        if(pref.getInt("isAppRated",-1)==0) {
            RateApp2Dialog rate2Dialog = new RateApp2Dialog(OneVOneMatchFindOpponentActivity.this, appUrl, new OnDialogDismissListener() {
                @Override
                public void onDismiss(int requestCode) {
                    // Request codes 1 and 2 mark the app as rated both in the user's membership
                    // node and in local preferences, so the dialog is not offered again.
                    if (requestCode == 1 || requestCode == 2) {
                        mFirebaseDatabase.child("userMembership").child(userId).child("isAppRated").setValue(1);
                        editor.putInt("isAppRated", 1);
                        editor.commit();
                    }
                }
            });
            Window window = rate2Dialog.getWindow();
            // The dialog is sized to 90% of the screen width; its height wraps its content.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
            window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            rate2Dialog.show();
            // Clearing isWinner right after showing keeps the same win from opening the dialog
            // again on the next start.
            editor.putInt("rotationCount",7);
            editor.putBoolean("isWinner",false);
            editor.commit();
        }
    }

    private void initialize() {

        pref = getSharedPreferences("SolveAndEarn", Context.MODE_PRIVATE);
        editor = pref.edit();

        // The flag starts true so that search steps do nothing until the button click sets it
        // false.
        isTimerStopped = true;
        showOpponent(false);
        showStatus(false,"");
        isOpponentEntered = false;
        isMatchStartedChanged = false;
        isBackPressEnabled = true;
        isMatchFound=false;
        // A new loading dialog is built on each start; dismissDialog checks isShowing before
        // closing it.
        loadingDialog = new LoadingDialog(this, "Searching for opponent...");

        // Get reference of Firebase DB.
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();
        // The extras bundle must be present, since getExtras() is dereferenced directly.
        userId = getIntent().getExtras().getString("userId", "");
        appUrl = getIntent().getExtras().getString("appUrl", "");
        regularPrize = getIntent().getExtras().getInt("1v1MatchPrize", 0);
        premiumPrize = getIntent().getExtras().getInt("mathCashDuelPremium", 0);
        isPremiumSelected = getIntent().getExtras().getBoolean("isPremiumSelected", false);

        // Premium and regular matches live under different root nodes, so searches only ever find
        // opponents in the same mode.
        mathCashDuelGameMode = isPremiumSelected ? "oneVoneMatch4" : "oneVoneMatch";
        prize = isPremiumSelected ? premiumPrize : regularPrize;
        randOperation = new Random();
        randSets = new Random();
        compositeNumbersList = new ArrayList<Integer>();
        // The list is refilled on every start because initialize creates a new one each time.
        compositeNumbersList.addAll(getCompositeNumbers());
        textViewMessage.setText("Defeat opponent to get " + String.valueOf(prize) + " points");


        if (pref.getBoolean("isWinner", false)) {
            showRateDialog();
        }

        // Load the user's photo
        userMembershipQuery = mFirebaseDatabase.child("userMembership").child(userId);
        // Picasso uses the placeholder and error image for load failures. The catch handles
        // Picasso rejecting the path synchronously, for example an empty one, and shows the same
        // default image.
        userMembershipQueryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Picasso.with(OneVOneMatchFindOpponentActivity.this)
                            .load(String.valueOf(dataSnapshot.child("photoUri").getValue()))
                            .placeholder(R.mipmap.current_membership_type)
                            .error(R.mipmap.current_membership_type)
                            .into(imageViewYou);
                } catch(Exception e) {
                    imageViewYou.setImageResource(R.mipmap.current_membership_type);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userMembershipQuery.addListenerForSingleValueEvent(userMembershipQueryListener);

        // The ticket count listener stays attached after this, unlike the single-value reads.
        displayAvailableTickets();

    }

    /**
     * Uses a persistent listener so the title follows ticket changes. This stops once
     * killFirebaseListeners removes it, which the first search step does.
     */
    private void displayAvailableTickets() {
        userTicketQuery = mFirebaseDatabase.child("users").child(userId);
        userTicketQueryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                int userTickets;
                try {
                    userTickets = Integer.parseInt(String.valueOf(dataSnapshot
                            .child("premiumTickets").getValue()));
                } catch (NumberFormatException ex) {
                    userTickets = 0;
                }


                if(isPremiumSelected) {
                    // Shows how many matches the balance covers. For example, 12 tickets with
                    // premiumPrize 10 gives 12/5 = 2.
                    int match4Tickets = userTickets/(premiumPrize/2);
                    setTitle("Available Tickets: " + String.valueOf(match4Tickets));
                } else {
                    setTitle("No Tickets Required");
                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userTicketQuery.addValueEventListener(userTicketQueryListener);
    }

    /**
     * Always resets the opponent image to the unknown picture; displayOpponentDetails replaces it
     * when the opponent's photo loads.
     */
    private void showOpponent(boolean isOpponentFound) {
        imageViewOpponent.setImageResource(R.mipmap.unknown);
        textViewOpponentName.setVisibility(isOpponentFound?View.VISIBLE:View.GONE);
    }

    /**
     * The find button and the status text are shown one at a time: when a status is shown the
     * button is hidden, and the other way round.
     */
    private void showStatus(boolean isMatchFound,String status) {

        buttonFindOpponent.setVisibility(isMatchFound?View.GONE:View.VISIBLE);
        textViewFoundAMatch.setText(status);
        textViewFoundAMatch.setVisibility(isMatchFound?View.VISIBLE:View.GONE);
    }


    /**
     * Makes the player a host. The old node is deleted first, and the new match is written only in
     * that removal's callback. waitForOpponent starts only after the write completes, and both
     * callbacks ignore databaseError.
     */
    private void createChildNode(final String userId) {

        mFirebaseDatabase.child(mathCashDuelGameMode).child(userId)
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        OneVOneMatch oneVOneMatch = new OneVOneMatch();
                        // The server fills in createDate, so it can be compared with the
                        // server-time estimates built from GlobalVariables.timeDiff.
                        oneVOneMatch.setCreateDate(ServerValue.TIMESTAMP);
                        oneVOneMatch.setIsMatchStarted(0);
                        // "0" marks the node as unclaimed; searchForOpponent only picks nodes
                        // whose opponent is "0".
                        oneVOneMatch.setOpponent("0");
                        oneVOneMatch.setMatchGame(getMatchGame());
                        mFirebaseDatabase.child(mathCashDuelGameMode).child(userId).setValue(oneVOneMatch,
                                new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        waitForOpponent();
                                    }
                                });
                    }
                });
    }

    /**
     * The host listens continuously on its own node. If the 60-second budget has already ended,
     * nothing is attached and the chain stops.
     */
    private void waitForOpponent() {
        killFirebaseListeners();

        if(!isTimerStopped) {
            oneVoneMatchQuery = mFirebaseDatabase.child(mathCashDuelGameMode).child(userId);
            oneVoneMatchQueryListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {

                    final String opponent = String.valueOf(dataSnapshot.child("opponent").getValue());
                    final String topSet = String.valueOf(dataSnapshot.child("matchGame").child("firstSet").getValue());
                    final String bottomSet = String.valueOf(dataSnapshot.child("matchGame").child("secondSet").getValue());
                    final String operation = String.valueOf(dataSnapshot.child("matchGame").child("operationSet").getValue());

                    // The listener fires at once with the current state and again on every change.
                    // Any value other than "0" is the joiner's userId, written by
                    // searchForOpponent.
                    if (!opponent.equals("0")) {

                        isOpponentEntered = true;
                        // After one second the host sets isMatchStarted to 1, which the joiner's
                        // waitForMatchStart is listening for, and then enters the found state
                        // itself.
                        new CountDownTimer(1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                            }

                            @Override
                            public void onFinish() {
                                mFirebaseDatabase.child(mathCashDuelGameMode).child(userId).child("isMatchStarted").setValue(1);
                                prepareForStart(userId, userId, opponent, topSet,
                                        bottomSet, operation);

                            }
                        }.start();


                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };

            oneVoneMatchQuery.addValueEventListener(oneVoneMatchQueryListener);
            // Starts the 12-second timer that moves the host to searching if no one claims the
            // node.
            countDownWaitingForOpponent();
        }
    }

    /**
     * Shared by both roles. The host passes its own userId as matchKey and playerId, while the
     * joiner passes the host's key as both matchKey and opponentId. Either way, both players write
     * under the same match node.
     */
    private void prepareForStart(String matchKey, String playerId, String opponentId, String topSet, String bottomSet, String operation) {
        isMatchFound=true;

        // Both the budget and the step timers are cancelled, so none of their onFinish handlers
        // can restart a search after the match is found.
        stopCountDownWholeProcess();
        stopCountDownTimers();
        dismissDialog(loadingDialog);
        isBackPressEnabled = false;
        FunWithMathPlayers funWithMathPlayers = new FunWithMathPlayers();
        funWithMathPlayers.setReversedScoreTime((long) 0);
        funWithMathPlayers.setIsPrizeGiven(false);
        funWithMathPlayers.setScore(0);
        funWithMathPlayers.setTimeLeft((long) 0);
        // Adds this player's entry, with zeroed score and times, under the shared match's players.
        mFirebaseDatabase.child(mathCashDuelGameMode).child(matchKey).child("matchGame").child("players")
                .child(playerId)
                .setValue(funWithMathPlayers);
        displayOpponentDetails(opponentId);
        showStatus(true,"Found a match! Game will start soon...");

        // Tickets are only charged once a match is actually found, never for a failed search.
        if(isPremiumSelected) {
            deductTickets(premiumPrize/2);
        }

        // The sets are still comma-joined strings here; launchGame splits them after the start
        // delay.
        startMatchGameTimer(matchKey,topSet,bottomSet,operation);


    }

    /**
     * Removes the search listeners, then reads the opponent's membership node once for the name
     * and photo.
     */
    private void displayOpponentDetails(String opponentId) {
        killFirebaseListeners();

        userMembershipQuery = mFirebaseDatabase.child("userMembership").child(opponentId);
        userMembershipQueryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                textViewOpponentName.setText(String.valueOf(dataSnapshot.child("displayName").getValue()));
                try {
                    Picasso.with(OneVOneMatchFindOpponentActivity.this)
                            .load(String.valueOf(dataSnapshot.child("photoUri").getValue()))
                            .placeholder(R.mipmap.current_membership_type)
                            .error(R.mipmap.current_membership_type)
                            .into(imageViewOpponent);
                } catch (Exception e) {
                    imageViewOpponent.setImageResource(R.mipmap.current_membership_type);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userMembershipQuery.addListenerForSingleValueEvent(userMembershipQueryListener);
        // The name view is made visible right away; its text is filled in when the read above
        // returns.
        showOpponent(true);
    }

    /**
     * Waits START_MATCH_IN_SECONDS, then splits the comma-joined sets into arrays for launchGame.
     */
    private void startMatchGameTimer(String matchKey,String topSet,String bottomSet,String operation) {
        CountDownTimer countDownTimer = new CountDownTimer(START_MATCH_IN_SECONDS*1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // getMatchGame puts a comma after every value, including the last. String.split
                // drops the trailing empty piece, so each array holds 20 entries.
                launchGame(matchKey,topSet.split(","),bottomSet.split(","),operation.split(","));
            }
        };
        countDownTimer.start();
    }

    /**
     * Parses each problem and computes its answer from the operation. Any operation other than +,
     * - and X is treated as division, which is exact because getBottomSet only picks divisors of
     * the top number, for example 48 and 6 give 8.
     */
    private void launchGame(String matchKey,String[] topSet, String[] bottomSet,String[] operation) {

        ArrayList<Integer> topSetArrayList = new ArrayList<Integer>();
        ArrayList<Integer> bottomSetArrayList= new ArrayList<Integer>();
        ArrayList<Integer> answerSetArrayList= new ArrayList<Integer>();
        ArrayList<String> operationSetArrayList = new ArrayList<String>();
        for(int x=0; x<topSet.length;x++) {
            int top = Integer.parseInt(topSet[x]);
            int bottom = Integer.parseInt(bottomSet[x]);
            topSetArrayList.add(top);
            bottomSetArrayList.add(bottom);
            operationSetArrayList.add(operation[x]);
            if (operation[x].equals("+")) {
                answerSetArrayList.add(top + bottom);
            } else if (operation[x].equals("-")) {
                answerSetArrayList.add(top - bottom);
            } else if (operation[x].equals("X")) {
                answerSetArrayList.add(top * bottom);
            } else {
                answerSetArrayList.add(top / bottom);
            }
        }


        Intent intent = new Intent(OneVOneMatchFindOpponentActivity.this, OneVOneMatchGameplayActivity.class);
        intent.putExtra("appUrl",appUrl);
        // The gameplay timer length is passed as 1 minute.
        intent.putExtra(getString(R.string.extra_timer_in_minutes),1);
        intent.putExtra("userId", userId);
        intent.putExtra("matchKey", matchKey);
        intent.putExtra("1v1MatchPrize", prize);
        intent.putExtra("mathCashDuelGameMode", mathCashDuelGameMode);
        intent.putExtra("isPremiumSelected", isPremiumSelected);
        intent.putExtra(getString(R.string.extra_no_of_cards), OPPONENTS_SELECTION_LIMIT);
        intent.putIntegerArrayListExtra(getString(R.string.extra_top_set_list),
                topSetArrayList);
        intent.putIntegerArrayListExtra(getString(R.string.extra_bottom_set_list),
                bottomSetArrayList);
        intent.putIntegerArrayListExtra(getString(R.string.extra_answer_set_list),
                answerSetArrayList);
        intent.putStringArrayListExtra(getString(R.string.extra_operation_set_list),
                operationSetArrayList);

        startActivity(intent);
    }


    /**
     * The tick interval of 10 ms has no effect, since onTick is empty; only onFinish matters.
     */
    private void countDownWaitingForMatchStart() {
        stopCountDownTimers();
        countDownTimerWaitForMatchStart = null;
        countDownTimerWaitForMatchStart = new CountDownTimer(WAIT_FOR_MATCH_START_IN_SECONDS*1000, 10) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                stopCountDownTimers();

                // If isMatchStarted did not turn 1 within the wait, the joiner gives up on that
                // node and searches again with a fresh time window.
                if(!isMatchStartedChanged) {
                    killFirebaseListeners();

                    checkTimeDiffSearchOpponent();
                }

            }

        };

        countDownTimerWaitForMatchStart.start();

    }

    /**
     * The 12-second host wait. Both step timers share stopCountDownTimers, so starting one cancels
     * the other.
     */
    private void countDownWaitingForOpponent() {
        stopCountDownTimers();
        countDownTimerWaitForOpponent = null;
        countDownTimerWaitForOpponent = new CountDownTimer(WAIT_FOR_OPPONENT_IN_SECONDS*1000, 1000) {

            public void onTick(long millisUntilFinished) {

                Log.i("onevone","countDownWaitingForOpponent");
            }

            public void onFinish() {
                stopCountDownTimers();
                // If nobody claimed the node within 12 seconds, the host switches to joining other
                // players' nodes. Its own node stays in place with opponent "0".
                if(!isOpponentEntered) {
                    killFirebaseListeners();

                    checkTimeDiffSearchOpponent();
                }

            }

        };

        countDownTimerWaitForOpponent.start();

    }

    /**
     * Any earlier budget timer is cancelled first, so repeated clicks do not stack 60-second
     * timers.
     */
    private void countDownWholeProcess() {
        stopCountDownWholeProcess();
        countDownTimerProcessing = null;
        countDownTimerProcessing = new CountDownTimer(WHOLE_PROCESS_IN_SECONDS*1000, 1000) {

            public void onTick(long millisUntilFinished) {


            }

            public void onFinish() {
                stopCountDownWholeProcess();
                Log.i("onevone","is timer stopped");
                // Setting this flag is what stops searchForOpponent and waitForOpponent from
                // continuing, even when an asynchronous callback arrives after the timeout.
                isTimerStopped=true;
                // After a found match only the flag is set; the failure toast and cleanup are
                // skipped.
                if(!isMatchFound) {
                    killFirebaseListeners();
                    stopCountDownTimers();
                    dismissDialog(loadingDialog);
                    Toast.makeText(OneVOneMatchFindOpponentActivity.this,"Unable to find match. Please try again.",Toast.LENGTH_LONG).show();
                }

            }

        };

        countDownTimerProcessing.start();

    }

    /**
     * Cancels and clears both step timers. The 60-second budget is left running;
     * stopCountDownWholeProcess handles that one.
     */
    private void stopCountDownTimers() {
        if(countDownTimerWaitForOpponent!=null) {
            countDownTimerWaitForOpponent.cancel();
            countDownTimerWaitForOpponent=null;
        }

        if(countDownTimerWaitForMatchStart!=null) {
            countDownTimerWaitForMatchStart.cancel();
            countDownTimerWaitForMatchStart=null;
        }
    }

    private void stopCountDownWholeProcess() {
        if(countDownTimerProcessing!=null) {
            countDownTimerProcessing.cancel();
            countDownTimerProcessing=null;
        }

    }

    /**
     * Besides stopping timers and listeners, setting isTimerStopped makes any in-flight callback,
     * such as a pending HTTP reply, end without attaching new listeners.
     */
    @Override
    protected void onStop() {
        super.onStop();
        isTimerStopped = true;
        dismissDialog(loadingDialog);
        stopCountDownWholeProcess();
        stopCountDownTimers();
        killFirebaseListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        queue.stop();
        stopCountDownWholeProcess();
        stopCountDownTimers();
        killFirebaseListeners();
    }

    /**
     * The fields are not cleared after removal, so later calls remove the same listeners again. It
     * also detaches the ticket title listener, so the title stops updating once the search begins.
     */
    private void killFirebaseListeners() {
        if(oneVoneMatchQueryListener!=null) {
            oneVoneMatchQuery.removeEventListener(oneVoneMatchQueryListener);
        }

        if(oneVoneMatch2QueryListener!=null) {
            oneVoneMatch2Query.removeEventListener(oneVoneMatch2QueryListener);
        }

        if(oneVoneMatchCheckTimeQueryListener!=null) {
            oneVoneMatchCheckTimeQuery.removeEventListener(oneVoneMatchCheckTimeQueryListener);
        }

        if(opponentQueryListener!=null) {
            opponentQuery.removeEventListener(opponentQueryListener);
        }

        if(opponent2QueryListener!=null) {
            opponent2Query.removeEventListener(opponent2QueryListener);
        }

        if(userMembershipQueryListener!=null) {
            userMembershipQuery.removeEventListener(userMembershipQueryListener);
        }

        if(userListener!=null) {
            userQuery.removeEventListener(userListener);
        }

        if(userTicketQueryListener!=null) {
            userTicketQuery.removeEventListener(userTicketQueryListener);
        }

    }

    /**
     * Fetches the server clock through Volley and stores the offset in GlobalVariables.timeDiff,
     * which all later createDate comparisons rely on. A network error ends the attempt.
     */
    private void checkCurrentServerTime() {
        String url = GlobalVariables.GET_TIME_URL;

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Long serverTime;
                        try
                        {
                            // Quotes are stripped so that a body sent as a JSON string still
                            // parses. If the body is not a number, serverTime is 0, timeDiff
                            // becomes the whole local clock, and later server-time estimates come
                            // out near zero.
                            serverTime = Long.parseLong(response.replaceAll("\"",""));
                        }
                        catch (NumberFormatException e)
                        {
                            serverTime = 0L;
                        }

                        // timeDiff is local time minus server time. For example, local 1,000,500
                        // and server 1,000,000 give 500, and later code subtracts it from
                        // System.currentTimeMillis() to estimate the current server time.
                        GlobalVariables.timeDiff = System.currentTimeMillis() - serverTime;

                        checkTimeDiffCreateNode();
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                stopCountDownWholeProcess();
                dismissDialog(loadingDialog);
                Toast.makeText(OneVOneMatchFindOpponentActivity.this,"Unable to find match. Please try again.",Toast.LENGTH_LONG).show();
            }
        });

// Add the request to the RequestQueue.
        queue.add(stringRequest);
    }

    /**
     * Decides whether to publish a fresh node or join someone else. The threshold is the estimated
     * server time minus 180 seconds. For example, with a server estimate of 1,000,000 ms it is
     * 820,000.
     */
    private void checkTimeDiffCreateNode() {
        final Long minimumValidCreateNode = System.currentTimeMillis() - GlobalVariables.timeDiff - (WAIT_BEFORE_CREATE_NODE_IN_SECONDS*1000);
        Log.i("onevone",String.valueOf(GlobalVariables.timeDiff));
        oneVoneMatchCheckTimeQuery = mFirebaseDatabase.child(mathCashDuelGameMode)
                .child(userId);
        oneVoneMatchCheckTimeQueryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Long dataMilis;
                try
                {
                    // A missing node or missing createDate gives 0, which is below any positive
                    // threshold, so a new node is created.
                    dataMilis = Long.parseLong(String.valueOf(dataSnapshot.child("createDate").getValue()));
                }
                catch (NumberFormatException e)
                {
                    dataMilis = 0L;
                }

                int isMatchStarted = 0;
                try {
                    isMatchStarted = Integer.parseInt(String.valueOf(dataSnapshot.child("isMatchStarted").getValue()));
                } catch(NumberFormatException ex) {

                }

                // A new node is created unless the existing one is both newer than the threshold
                // and already started. For example, with createDate 900,000, threshold 820,000 and
                // isMatchStarted 1, the player searches instead of overwriting.
                if(minimumValidCreateNode>dataMilis || isMatchStarted==0) {
                    createChildNode(userId);

                } else {
                    checkTimeDiffSearchOpponent();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        oneVoneMatchCheckTimeQuery.addListenerForSingleValueEvent(oneVoneMatchCheckTimeQueryListener);
    }

    /**
     * The window starts 8 seconds before the estimated server time. For example, a server estimate
     * of 1,000,000 searches nodes with createDate of 992,000 or later.
     */
    private void checkTimeDiffSearchOpponent() {

        final Long minimumCreateDate = System.currentTimeMillis() - GlobalVariables.timeDiff - (SEARCH_FOR_OPPONENT_IN_SECONDS*1000);
        searchForOpponent(minimumCreateDate);
    }

    private void searchForOpponent(final Long minimumCreateDate) {
        Log.i("onevone",String.valueOf(GlobalVariables.timeDiff));
        Log.i("onevone","Searching for opponent...");
        // Listeners from the previous step are removed before the new query is attached.
        killFirebaseListeners();

        if(!isTimerStopped) {

            // Returns up to 20 nodes with createDate at or after the window start, in ascending
            // createDate order, so older nodes are checked first.
            opponentQuery = mFirebaseDatabase.child(mathCashDuelGameMode)
                    .orderByChild("createDate")
                    .startAt(minimumCreateDate)
                    .limitToFirst(OPPONENTS_SELECTION_LIMIT);
            opponentQueryListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String opponentKey = "";
                    String topSet = "";
                    String bottomSet = "";
                    String operation = "";

                    for (DataSnapshot sub : dataSnapshot.getChildren()) {

                        int isMatchStarted = 0;
                        try {
                            isMatchStarted = Integer.parseInt(String.valueOf(sub.child("isMatchStarted").getValue()));
                        } catch (NumberFormatException exp) {

                        }

                        String opponent = String.valueOf(sub.child("opponent").getValue());

                        // A node qualifies when its match has not started, it is unclaimed, and it
                        // is not the player's own node. The first one that qualifies is taken.
                        if (isMatchStarted == 0 && opponent.equals("0") && !sub.getKey().equals(userId)) {

                            opponentKey = sub.getKey();
                            topSet = String.valueOf(sub.child("matchGame").child("firstSet").getValue());
                            bottomSet = String.valueOf(sub.child("matchGame").child("secondSet").getValue());
                            operation = String.valueOf(sub.child("matchGame").child("operationSet").getValue());

                            break;
                        }


                    }

                    // Finding no candidate sends the player back to checkTimeDiffCreateNode, which
                    // usually publishes a fresh node. The player then keeps alternating between
                    // hosting and searching until a match is found or the budget ends.
                    if (opponentKey.isEmpty()) {
                        checkTimeDiffCreateNode();
                    } else {
                        final String finalOpponentKey = opponentKey;
                        final String finalTopSet = topSet;
                        final String finalBottomSet = bottomSet;
                        final String finalOperation = operation;
                        // Claims the node by writing this userId into its opponent field, then
                        // reads the field back once to see whose id remained.
                        mFirebaseDatabase.child(mathCashDuelGameMode).child(finalOpponentKey).child("opponent").setValue(userId,
                                new DatabaseReference.CompletionListener() {
                                    @Override
                                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                        if (databaseError == null) {
                                            killFirebaseListeners();
                                            opponent2Query = mFirebaseDatabase.child(mathCashDuelGameMode).child(finalOpponentKey)
                                                    .child("opponent");
                                            opponent2QueryListener = new ValueEventListener() {
                                                @Override
                                                public void onDataChange(DataSnapshot dataSnapshot) {
                                                    String opponentKey = String.valueOf(dataSnapshot.getValue());

                                                    // Another joiner may have written its own id in the
                                                    // meantime. If the stored id is not this user's, the
                                                    // search starts again.
                                                    if (!opponentKey.equals(userId)) {
                                                        checkTimeDiffSearchOpponent();
                                                    } else {
                                                        waitForMatchStart(finalOpponentKey, finalTopSet, finalBottomSet, finalOperation);
                                                    }
                                                }

                                                @Override
                                                public void onCancelled(DatabaseError databaseError) {

                                                }
                                            };
                                            opponent2Query.addListenerForSingleValueEvent(opponent2QueryListener);
                                        } else {
                                            // A failed claim write also restarts the search.
                                            checkTimeDiffSearchOpponent();
                                        }
                                    }
                                });
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            };
            opponentQuery.addListenerForSingleValueEvent(opponentQueryListener);

        }

    }

    /**
     * The joiner listens continuously on the host node's isMatchStarted and starts a 5-second
     * timer. Whichever comes first decides the outcome: the value 1 starts the match, and the
     * timeout restarts the search.
     */
    private void waitForMatchStart(final String opponentKey, final String topSet, final String bottomSet, final String operation) {
        killFirebaseListeners();

        oneVoneMatch2Query = mFirebaseDatabase.child(mathCashDuelGameMode).child(opponentKey)
                .child("isMatchStarted");
        oneVoneMatch2QueryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int isMatchStarted = 0;
                try {
                    isMatchStarted = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                } catch (NumberFormatException exp) {

                }
                // Only the value 1 counts. A missing value or any other value keeps the joiner
                // waiting until the timer ends.
                if (isMatchStarted == 1) {
                    stopCountDownTimers();
                    isMatchStartedChanged = true;
                    prepareForStart(opponentKey, userId, opponentKey, topSet,
                            bottomSet, operation);

                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        oneVoneMatch2Query.addValueEventListener(oneVoneMatch2QueryListener);
        countDownWaitingForMatchStart();

    }

    /**
     * Builds OPPONENTS_SELECTION_LIMIT problems as three parallel comma-joined strings: top
     * numbers, bottom numbers and operators. Both players later split the same strings, so they
     * get identical problems.
     */
    private MatchGame getMatchGame() {

        MatchGame matchGame = new MatchGame();
        String firstSet = "";
        String secondSet = "";
        String operationSet = "";
        String divideBy = "";
        for (int x = 0; x < OPPONENTS_SELECTION_LIMIT; x++) {
            // divideBy becomes "," on the first pass and is never reset, so a comma follows every
            // value, including the last.
            if(x<(OPPONENTS_SELECTION_LIMIT-1)) {
                divideBy = ",";
            }

            // nextInt(4) gives 0 to 3, mapped by getOperation, so each of the four operators has
            // roughly equal odds.
            String operation = getOperation(randOperation.nextInt(4));
            int top = getTopSet(operation);
            int bottom = getBottomSet(operation, top);
            firstSet = firstSet + String.valueOf(top) + divideBy;
            secondSet = secondSet + String.valueOf(bottom) + divideBy;
            operationSet = operationSet + operation + divideBy;
        }
        matchGame.setFirstSet(firstSet);
        matchGame.setSecondSet(secondSet);
        matchGame.setOperationSet(operationSet);

        return matchGame;
    }

    /**
     * Top numbers range from 1 to 100 for + and -, from 2 to 12 for X, and for / they are a random
     * composite between 4 and 81.
     */
    private int getTopSet(String operation) {
        int top;
        if (operation.equals("+")) {
            top = randSets.nextInt(100) + 1;
        } else if (operation.equals("-")) {
            top = randSets.nextInt(100) + 1;
        } else if (operation.equals("X")) {
            top = randSets.nextInt(11) + 2;
        } else {
            top = compositeNumbersList.get(randSets.nextInt(compositeNumbersList.size()));
        }
        return top;
    }

    /**
     * Bottom numbers range from 1 to 100 for +. For - they range from 1 up to top, so the
     * difference is never negative. For X they range from 2 to 12.
     */
    private int getBottomSet(String operation, int top) {
        int bottom;
        if (operation.equals("+")) {
            bottom = randSets.nextInt(100) + 1;
        } else if (operation.equals("-")) {
            bottom = randSets.nextInt(top - 1 + 1) + 1;
        } else if (operation.equals("X")) {
            bottom = randSets.nextInt(11) + 2;
        } else {
            // For division, values from 2 to 12 are drawn until one divides top and differs from
            // it. Every listed composite n ≤ 81 has a prime factor ≤ 9 that is below n, so the
            // loop always ends. For example, 49 can only take 7.
            do {
                bottom = randSets.nextInt(11) + 2;
            } while (top % bottom > 0 || top == bottom);
        }
        return bottom;
    }

    /**
     * Counts the divisors of i between 2 and i-1 and keeps i when there is at least one. For
     * example, 9 is kept through 3, while 7 has none, giving 4, 6, 8, 9 and so on up to 81.
     */
    private List<Integer> getCompositeNumbers() {
        List<Integer> compositeNumbers = new ArrayList<Integer>();
        for (int i = 2; i <= 81; i++) {
            int counter = 0;

            for (int j = 2; j < i; j++) {
                if (i % j == 0) {
                    counter++;
                }
            }

            if (counter > 0) {
                compositeNumbers.add(i);
            }
        }
        return compositeNumbers;
    }

    @Override
    public void onBackPressed() {

        // After a match is found, back only shows a message. Otherwise it finishes the activity,
        // and onStop then tears the search down.
        if(!isBackPressEnabled) {
            Toast.makeText(this, "You cannot go back. The game will start soon...", Toast.LENGTH_LONG).show();
        } else {
            finish();
        }
    }

    /**
     * Dismisses only while the dialog's activity is still alive. Dismissing after that point can
     * throw, because the window is already gone.
     */
    private void dismissDialog(Dialog dialog) {
        if(dialog!=null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                // Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1), so older versions only
                // check isFinishing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity.isFinishing() && !activity.isDestroyed()) {
                        dismissWithExceptionHandling(dialog);
                    }
                } else if (!activity.isFinishing()) {
                    dismissWithExceptionHandling(dialog);
                }
            } else {
                dismissWithExceptionHandling(dialog);
            }
        }
    }

    /**
     * Last safeguard: any exception from dismiss is swallowed, so closing the dialog never crashes
     * the screen.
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
     * Reads the balance once and writes back the balance minus the cost. For example, 7 tickets
     * and a cost of 5 leave 2. It also sets isTicketFromAdUsed to false.
     */
    private void deductTickets(int tickets) {
        userQuery = mFirebaseDatabase.child("users").child(userId);
        userListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                int userTickets;
                try {
                    userTickets = Integer.parseInt(String.valueOf(dataSnapshot
                            .child("premiumTickets").getValue()));
                } catch (NumberFormatException ex) {
                    userTickets = 0;
                }

                mFirebaseDatabase.child("users").child(userId).child("premiumTickets")
                        .setValue(userTickets - tickets);
                mFirebaseDatabase.child("users").child(userId).child("isTicketFromAdUsed")
                        .setValue(false);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        userQuery.addListenerForSingleValueEvent(userListener);
    }

    /**
     * Maps 0 to 3 onto the operator symbols. Any other value also yields "/", and launchGame
     * treats that symbol as division.
     */
    private String getOperation(int num) {
        if(num==0) {
            return "+";
        } else if(num==1) {
            return "-";
        } else if(num==2) {
            return "X";
        } else {
            return "/";
        }
    }
}
