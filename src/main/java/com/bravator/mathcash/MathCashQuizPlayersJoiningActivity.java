/*
 * Shows the waiting screen for a scheduled quiz and starts the real game when its start time
 * comes. initialize reads the schedule, prize and qualification from the launching intent. Then
 * onStart registers three database listeners: the user's ticket count, a server-time check that
 * starts the countdown and the player-list listener, and the shared isGameStarting flag. Qualified
 * players download the questions during the last part of the countdown. Four paths can call
 * launchGame: the server-time check, the timer's finish, a late question download and the
 * isGameStarting flag. The isGameLaunched, areQuestionsDownloaded and isGameStartDue flags make
 * sure the game starts once, and only after the questions are loaded.
 */
package com.bravator.mathcash;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.bravator.mathcash.dialogs.MathCashQuizConfirmTicketDialog;
import com.bravator.mathcash.models.MathCashQuizQuestionSets;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.bravator.mathcash.utilities.StringUtils;

import java.util.ArrayList;

public class MathCashQuizPlayersJoiningActivity extends AppCompatActivity {

    private String userId, appUrl;
    /**
     * Starts from the intent's premiumTickets extra and is then replaced by the live database
     * value. It chooses the Join dialog's message and flag.
     */
    private int specialTickets;
    private LinearLayout linearLayoutFirstPrize, linearLayoutNumberOfPlayers, linearLayoutConsolation;
    private TextView textViewPlayersJoining, textViewPrize, textViewStartsIn, textViewStartMessage, textViewAlreadyQualified;
    private Button buttonJoin, buttonWinners, buttonPractice;
    private DatabaseReference mDatabaseReference;
    private FirebaseDatabase mFirebaseInstance;
    /**
     * When isMathCashQuizPrizeFixed is 0, the prize shown grows with the player count. Any other
     * value shows mathCashQuizPrize unchanged.
     */
    private int mathCashQuizPrize, mathCashQuizMinimumPrize, isMathCashQuizPrizeFixed;
    /**
     * mathCashQuizStartDate is compared against a server timestamp in milliseconds.
     * mathCashQuizRemainingTime holds the last tick's milliseconds, or -1 when no countdown is
     * running or it has finished.
     */
    private long mathCashQuizStartDate, mathCashQuizRemainingTime;
    /**
     * Seconds, used only to print the minutes (180 / 60 = 3) in the start message. The game
     * intents pass 3 directly.
     */
    private static final int TIMER = 180;
    CountDownTimer countDownTimer;
    /**
     * Becomes true only after at least one question set has been parsed, so an empty questionSets
     * node leaves it false.
     */
    boolean areQuestionsDownloaded;
    // Set once the countdown ends, so questions that arrive later launch the game.
    private boolean isGameLaunched, isQualified, isGameStartDue;
    /**
     * Each listener is assigned only when it is registered on its matching query, so onStop can
     * use the listener's null check to skip queries that were never set up.
     */
    private ValueEventListener mathCashQuizListener, mathCashQuizPlayersJoiningListener, userCountdownListener, isGameStartingListener;
    /**
     * Filled by downloadQuestions and turned into parallel string lists by launchGame.
     */
    private ArrayList<MathCashQuizQuestionSets> mathCashQuizQuestionSetsList;
    private Query mathCashQuizQuery, mathCashQuizPlayersJoiningQuery, userCountdownQuery, isGameStartingQuery;
    private Query specialTicketsQuery;
    private ValueEventListener specialTicketsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView. The keep-screen-on flag stops
        // the display from sleeping during a long countdown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_math_cash_quiz_players_joining);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //initialize views...
        textViewPlayersJoining = findViewById(R.id.activity_math_cash_quiz_players_joining_tv_number_of_players);
        textViewPrize = findViewById(R.id.activity_math_cash_quiz_players_joining_tv_prize);
        linearLayoutFirstPrize = findViewById(R.id.activity_math_cash_quiz_players_joining_ll_first_prize);
        linearLayoutNumberOfPlayers = findViewById(R.id.activity_math_cash_quiz_players_joining_ll_number_of_players);
        linearLayoutConsolation = findViewById(R.id.activity_math_cash_quiz_players_joining_ll_consolation);
        textViewStartsIn = findViewById(R.id.activity_math_cash_quiz_players_joining_tv_starts_in);
        textViewStartMessage = findViewById(R.id.activity_math_cash_quiz_players_joining_tv_start_message);
        textViewAlreadyQualified = findViewById(R.id.activity_math_cash_quiz_players_joining_tv_already_qualified);
        buttonJoin = findViewById(R.id.activity_math_cash_quiz_players_joining_btn_join);
        buttonPractice = findViewById(R.id.activity_math_cash_quiz_players_joining_btn_practice);
        buttonWinners = findViewById(R.id.activity_math_cash_quiz_players_joining_btn_winners);

        //initialize...
        initialize();

        //code for when join button is clicked...
        buttonJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message;
                if(specialTickets>0) {
                    message = "This needs 1 special ticket to join. Continue?";
                }
                else{
                    message = "You don't have special ticket to use. Do you want to purchase tickets now?";
                }

                // The boolean is true exactly when the user holds at least one special ticket,
                // matching the message chosen above.
                MathCashQuizConfirmTicketDialog popupDialog = new MathCashQuizConfirmTicketDialog(MathCashQuizPlayersJoiningActivity.this,userId,message,(specialTickets>0)?true:false);

                //get screen width and set the size of the dialog...
                int width = getResources().getDisplayMetrics().widthPixels;

                // The dialog is sized after it is built and before it is shown. On a
                // 1080-pixel-wide screen it gets 972 pixels.
                popupDialog.getWindow().setLayout((int) (0.90*width),ViewGroup.LayoutParams.WRAP_CONTENT);
                popupDialog.show();
            }
        });

        //code for when winners button is clicked...
        buttonWinners.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MathCashQuizPlayersJoiningActivity.this,MathCashQuizAllTimeWinnersActivity.class);
                startActivity(intent);
            }
        });

        //code for when practice button is clicked...
        buttonPractice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Practice mode sets player mode to true and sends no question lists or minimum
                // prize, unlike launchGame.
                Intent intent = new Intent(MathCashQuizPlayersJoiningActivity.this,MathCashQuizGamePlayActivity.class);
                intent.putExtra("userId",userId);
                intent.putExtra("appUrl",appUrl);
                intent.putExtra(getString(R.string.extra_player_mode),true);
                intent.putExtra(getString(R.string.extra_timer_in_minutes),3);
                intent.putExtra("mathCashQuizPrize",mathCashQuizPrize);
                intent.putExtra("isMathCashQuizPrizeFixed",isMathCashQuizPrizeFixed);
                startActivity(intent);
            }
        });
    }



    @Override
    protected void onStart() {
        // The listeners are registered again each time the screen becomes visible, matching their
        // removal in onStop. checkTimeDiff returns before its read happens, so the players
        // listener starts later, inside its callback.
        super.onStart();

        checkSpecialTickets();
        checkTimeDiff();
        isGameStarting();
    }

    @Override
    protected void onStop() {
        // Only the database listeners are removed here. The countdown timer keeps running until
        // onDestroy, a new loadTimer call, or a game-start signal cancels it.
        super.onStop();
        if(mathCashQuizListener!=null){
            mathCashQuizQuery.removeEventListener(mathCashQuizListener);
        }
        if(mathCashQuizPlayersJoiningListener!=null){
            mathCashQuizPlayersJoiningQuery.removeEventListener(mathCashQuizPlayersJoiningListener);
        }
        if(userCountdownListener!=null){
            userCountdownQuery.removeEventListener(userCountdownListener);
        }
        if(isGameStartingListener!=null){
            isGameStartingQuery.removeEventListener(isGameStartingListener);
        }
        if(specialTicketsListener!=null){
            specialTicketsQuery.removeEventListener(specialTicketsListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountDownTimer();
    }

    /**
     * Watches the shared mathCashQuizGame/isGameStarting value. launchGame writes 1 there, so the
     * first client to launch signals every other waiting client.
     */
    private void isGameStarting() {
        isGameStartingQuery = mDatabaseReference.child("mathCashQuizGame").child("isGameStarting");
        isGameStartingListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing or non-numeric value parses as nothing and stays 0, which is treated
                // as not starting.
                int isGameStarting = 0;
                try {
                    isGameStarting = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                }
                catch(NumberFormatException nfe){}

                if(isGameStarting==1) {
                    // Cancelling the timer here stops its onFinish from running later. Without
                    // downloaded questions, nothing is launched from this path.
                    stopCountDownTimer();

                    if(!isGameLaunched && areQuestionsDownloaded) {
                        launchGame();
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        isGameStartingQuery.addValueEventListener(isGameStartingListener);
    }


    /**
     * Counts the children of mathCashQuizPlayers, whose keys are compared with userId to detect
     * qualification.
     */
    private void playersJoining() {
        mathCashQuizPlayersJoiningQuery = mDatabaseReference.child("mathCashQuizPlayers");
        mathCashQuizPlayersJoiningListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Only ever sets isQualified to true. A user who qualified earlier, or via the
                // intent extra, stays qualified even if their entry is missing.
                for(DataSnapshot data : dataSnapshot.getChildren()){
                    if(data.getKey().equals(userId)){
                        isQualified = true;
                    }
                }
                int playersCount = (int)dataSnapshot.getChildrenCount();

                textViewPlayersJoining.setText(String.valueOf(playersCount));

                if(isMathCashQuizPrizeFixed==0) {
                    // The integer division gives a player-count threshold. With a minimum of 1000
                    // and a per-player prize of 50, the threshold is 20. At 15 players it shows
                    // 1,000 points, and at 25 players it shows 25 × 50 = 1,250 points.
                    if (playersCount <= (mathCashQuizMinimumPrize / mathCashQuizPrize)) {
                        textViewPrize.setText(StringUtils.formatStr(mathCashQuizMinimumPrize, "#,###") + " points");
                    } else {
                        textViewPrize.setText(StringUtils.formatStr(playersCount * mathCashQuizPrize, "#,###") + " points");
                    }
                }
                else{
                    // A fixed prize is shown as a bare number, with no grouping and no "points"
                    // suffix.
                    textViewPrize.setText(String.valueOf(mathCashQuizPrize));
                }

                // The Join and already-qualified views are refreshed only when the player list
                // changes, not on every tick. While mathCashQuizRemainingTime is -1, both views
                // stay hidden.
                if(isQualified && mathCashQuizRemainingTime>0){
                    buttonJoin.setVisibility(View.GONE);
                    textViewAlreadyQualified.setVisibility(View.VISIBLE);
                }
                else if(!isQualified && mathCashQuizRemainingTime>0){
                    buttonJoin.setVisibility(View.VISIBLE);
                    textViewAlreadyQualified.setVisibility(View.GONE);
                }
                else{
                    buttonJoin.setVisibility(View.GONE);
                    textViewAlreadyQualified.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        mathCashQuizPlayersJoiningQuery.addValueEventListener(mathCashQuizPlayersJoiningListener);
    }

    private void checkSpecialTickets() {
        specialTicketsQuery = mDatabaseReference.child("users").child(userId).child("premiumTickets");
        specialTicketsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // A missing value becomes the string "null", which fails to parse and falls
                    // back to 0 tickets.
                    specialTickets = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                }
                catch(NumberFormatException nfe){
                    specialTickets = 0;
                }
                setTitle("Your Special Tickets: "+String.valueOf(specialTickets));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        specialTicketsQuery.addValueEventListener(specialTicketsListener);
    }

    private void checkTimeDiff() {
        // Writing ServerValue.TIMESTAMP makes the database store its own clock. Reading it back
        // gives server time, so a wrong device clock does not skew the countdown.
        mDatabaseReference.child("userCountdown").child(userId).child("dateNow").setValue(ServerValue.TIMESTAMP, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                // The read runs whether or not the write reported an error.
                userCountdownQuery = mDatabaseReference.child("userCountdown").child(userId);
                userCountdownListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // If the node is absent, neither the timer nor the players listener is
                        // started.
                        if(dataSnapshot.exists()) {
                            long mathCashQuizCurrentDate = 0;
                            try {
                                mathCashQuizCurrentDate = Long.parseLong(String.valueOf(dataSnapshot.child("dateNow").getValue()));
                            }
                            catch(NumberFormatException nfe){}
                            // For example, if the server time is T and the start date is T +
                            // 120000, the difference is 120000 ms and a two-minute timer starts.
                            long mathCashQuizCountDownDiff = mathCashQuizStartDate - mathCashQuizCurrentDate;

                            if (mathCashQuizCurrentDate < mathCashQuizStartDate) {
                                loadTimer(mathCashQuizCountDownDiff);
                            } else if(!isGameLaunched && areQuestionsDownloaded){
                                launchGame();
                            }

                            // Registered again after each time check. A repeated onStart replaces
                            // the stored listener with a new one.
                            playersJoining();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                };

                userCountdownQuery.addListenerForSingleValueEvent(userCountdownListener);
            }
        });
    }

    private void initialize() {
        //initialize firebase things...
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mDatabaseReference = mFirebaseInstance.getReference();

        //hide unnecessary views...
        buttonJoin.setVisibility(View.GONE);
        textViewAlreadyQualified.setVisibility(View.GONE);
        linearLayoutConsolation.setVisibility(View.GONE);

        //initialize variables...
        isGameLaunched = false;
        areQuestionsDownloaded = false;

        //fetch intent value...
        userId = getIntent().getExtras().getString("userId","");
        appUrl = getIntent().getExtras().getString("appUrl","");
        specialTickets = getIntent().getExtras().getInt("premiumTickets",0);
        mathCashQuizPrize = getIntent().getExtras().getInt("mathCashQuizPrize",0);
        isMathCashQuizPrizeFixed = getIntent().getExtras().getInt("isMathCashQuizPrizeFixed",0);
        mathCashQuizStartDate = getIntent().getExtras().getLong("mathCashQuizStartDate",0);
        mathCashQuizMinimumPrize = getIntent().getExtras().getInt("mathCashQuizMinimumPrize",0);
        isQualified = getIntent().getExtras().getBoolean("isMathCashQuizQualified",false);

        //no countdown running yet...
        mathCashQuizRemainingTime = -1;

        //arraylists...
        mathCashQuizQuestionSetsList = new ArrayList<>();

        setTitle("Your Special Tickets: "+String.valueOf(specialTickets));

        //view settings...
        textViewStartsIn.setText("Available soon...");
        linearLayoutNumberOfPlayers.setVisibility(View.GONE);
        linearLayoutFirstPrize.setVisibility(View.GONE);
        textViewPlayersJoining.setText("0");
        textViewStartMessage.setText("This game consists of 15 Math related questions and every player is given "+
                String.valueOf(TIMER/60)+ " minutes to finish the game. Each question has 4 choices and only 1 is correct. Whoever has the highest number of correct answers and is the fastest to finish the game will be declared winner.\n\n"+
                "To join, you need a special ticket which can be claimed by either:\n\n"+
                "1. doing some tasks from our sponsors: 20 points = 1 special ticket\n"+
                "2. or participating at least 20 times in challenge mode (Addition, Subtraction, Multiplication, Division, Mixed) for 1 special ticket.\n\n"+
                "Tap the JOIN button below to be qualified in this game or start collecting special tickets.\n\n"+
                "You can enter practice mode to know how to play the game.");
    }

    /**
     * Setting the flag first stops the other launch paths from starting the game again. This
     * includes this screen's own isGameStarting listener, which fires when the write below lands.
     */
    private void launchGame(){
        isGameLaunched = true;
        mDatabaseReference.child("mathCashQuizGame").child("isGameStarting").setValue(1);

        ArrayList<String> question = new ArrayList<>();
        ArrayList<String> answer = new ArrayList<>();
        ArrayList<String> letterA = new ArrayList<>();
        ArrayList<String> letterB = new ArrayList<>();
        ArrayList<String> letterC = new ArrayList<>();
        ArrayList<String> letterD = new ArrayList<>();

        // The question, answer and four option lists share indexes, so entry i of each list
        // belongs to question set i.
        for(int i=0;i<mathCashQuizQuestionSetsList.size();i++){
            question.add(mathCashQuizQuestionSetsList.get(i).getQuestion());
            answer.add(mathCashQuizQuestionSetsList.get(i).getCorrectAnswer());
            letterA.add(mathCashQuizQuestionSetsList.get(i).getLetterA());
            letterB.add(mathCashQuizQuestionSetsList.get(i).getLetterB());
            letterC.add(mathCashQuizQuestionSetsList.get(i).getLetterC());
            letterD.add(mathCashQuizQuestionSetsList.get(i).getLetterD());
        }

        Intent intent = new Intent(MathCashQuizPlayersJoiningActivity.this,MathCashQuizGamePlayActivity.class);
        intent.putExtra("userId",userId);
        intent.putExtra("appUrl",appUrl);
        intent.putExtra(getString(R.string.extra_player_mode),false);
        intent.putExtra(getString(R.string.extra_timer_in_minutes),3);
        intent.putExtra("mathCashQuizPrize",mathCashQuizPrize);
        intent.putExtra("mathCashQuizMinimumPrize",mathCashQuizMinimumPrize);
        intent.putExtra("isMathCashQuizPrizeFixed",isMathCashQuizPrizeFixed);
        intent.putExtra("question",question);
        intent.putExtra("answer",answer);
        intent.putExtra("letterA",letterA);
        intent.putExtra("letterB",letterB);
        intent.putExtra("letterC",letterC);
        intent.putExtra("letterD",letterD);
        // finish removes the waiting screen, so pressing back from the game does not return here.
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in_activity, R.anim.fade_out_activity);
        finish();
    }

    /**
     * A one-time read of every question set, in the database's default key order.
     */
    private void downloadQuestions(){
        mathCashQuizQuery = mDatabaseReference.child("mathCashQuizGame").child("questionSets");
        mathCashQuizListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A download is started on each tick until one answers, so each answer replaces the list.
                mathCashQuizQuestionSetsList.clear();
                for(DataSnapshot data : dataSnapshot.getChildren()){
                    MathCashQuizQuestionSets questionSets = new MathCashQuizQuestionSets();
                    // Each question set is expected to have all six child values present.
                    questionSets.setQuestion(data.child("question").getValue().toString());
                    questionSets.setCorrectAnswer(data.child("answer").getValue().toString());
                    questionSets.setLetterA(data.child("letterA").getValue().toString());
                    questionSets.setLetterB(data.child("letterB").getValue().toString());
                    questionSets.setLetterC(data.child("letterC").getValue().toString());
                    questionSets.setLetterD(data.child("letterD").getValue().toString());
                    mathCashQuizQuestionSetsList.add(questionSets);
                    // Set inside the loop, so the flag stays false when no children exist.
                    areQuestionsDownloaded = true;
                }
                // The countdown finished before this answer arrived, so the game is launched here
                // instead of in onFinish.
                if(isGameStartDue && !isGameLaunched && areQuestionsDownloaded) {
                    launchGame();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        mathCashQuizQuery.addListenerForSingleValueEvent(mathCashQuizListener);

    }

    /**
     * Any previous timer is cancelled first, so only one countdown ever updates the screen. It
     * ticks once per second.
     */
    private void loadTimer(long mathCashQuizCountDownDiff) {
        stopCountDownTimer();
        countDownTimer = new CountDownTimer(mathCashQuizCountDownDiff,1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mathCashQuizRemainingTime = millisUntilFinished;
                // For example, 90,061,000 ms gives 1 day (86,400,000 ms), leaving 3,661,000 ms,
                // which is 1 h, 1 m and 1 s. That displays as "Starts in  1d  1h  1m  1s ". The
                // %2d format pads single digits with a space.
                long day = millisUntilFinished/(1000*60*60*24);
                long day_mod = millisUntilFinished%(1000*60*60*24);
                long hrs = day_mod / (1000*60*60);
                long hrs_mod = day_mod %(1000*60*60);
                long min = hrs_mod / (1000*60);
                long sec = (hrs_mod % (1000*60))/1000;

                String daySum = (day>0)?String.format("%2d",day)+"d ":"";
                String hrsSum = (hrs>0)?String.format("%2d",hrs)+"h ":"";
                String minSum = (min>0)?String.format("%2d",min)+"m ":"";
                // Units that are zero are left out, but the seconds always show, as "0s" when
                // zero.
                String secSum = (sec>0)?String.format("%2d",sec)+"s ":"0s";
                String totalTime = daySum+hrsSum+minSum+secSum;

                textViewStartsIn.setText("Starts in "+totalTime);
                linearLayoutNumberOfPlayers.setVisibility(View.VISIBLE);
                linearLayoutFirstPrize.setVisibility(View.VISIBLE);
                // Within the final window before the start, a qualified player without questions
                // starts a download on every tick until one arrives. Winners and Practice are
                // disabled at the same time, so the player stays on this screen.
                if(millisUntilFinished<=GlobalVariables.MATH_CASH_QUIZ_TIME_STARTS_IN_MILLISECONDS && !areQuestionsDownloaded && isQualified){
                    downloadQuestions();
                    buttonWinners.setEnabled(false);
                    buttonPractice.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                stopCountDownTimer();
                // Resetting to -1 hides the Join button on the next player-list update and
                // releases the back-button lock.
                mathCashQuizRemainingTime = -1;
                // Lets a question download that finishes after this point launch the game by
                // itself.
                isGameStartDue = true;
                if(!isGameLaunched && areQuestionsDownloaded) {
                    launchGame();
                }
                else{
                    textViewStartsIn.setText("Game is starting...");
                }
            }
        }.start();
    }

    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked only while a countdown is running inside the final window and this
        // qualified player already has the questions.
        if(mathCashQuizRemainingTime<GlobalVariables.MATH_CASH_QUIZ_TIME_STARTS_IN_MILLISECONDS && mathCashQuizRemainingTime>0 && areQuestionsDownloaded && isQualified){
            Toast.makeText(MathCashQuizPlayersJoiningActivity.this,"You cannot go back. The game will start soon.",Toast.LENGTH_LONG).show();
        }
        else {
            super.onBackPressed();
            // Marking the game as launched after leaving stops any callbacks that are still
            // pending from starting the game.
            isGameLaunched = true;
        }
    }
}
