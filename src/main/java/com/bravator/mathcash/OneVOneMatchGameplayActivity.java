/*
 * Runs one player's side of a head-to-head math match. The cards arrive in the intent extras as
 * four parallel lists. The numpad builds an answer, and Enter checks it and moves to the next card
 * until noOfCards are done or the game timer runs out. Both paths lead to endGame, which
 * isGameOver limits to one run: it freezes the time left, writes this player's result under the
 * match's players node and starts waiting. The result appears when a listener sees the opponent's
 * nonzero reversedScoreTime or when a second timer ends, whichever is first, and isResultShown
 * limits showResult to one run. A win pays through UserPointDatasource and sets isPrizeGiven.
 */
package com.bravator.mathcash;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bravator.mathcash.datasource.UserPointDatasource;
import com.bravator.mathcash.models.FunWithMathPlayers;
import com.bravator.mathcash.utilities.GlobalVariables;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * The Math Cash Duel game: the cards of the match with a numpad and a timer. At the end the
 * player's result is saved under the match, the opponent's is awaited, and the winner (more
 * correct answers, then more time left) gets the prize.
 */
public class OneVOneMatchGameplayActivity extends AppCompatActivity {

    /**
     * Number of correct answers a game needs before endGame adds solveAndWin entries.
     */
    private static final int NO_OF_EQUATIONS = 15;
    /**
     * Grace added on top of a full game's length before the result is decided without the
     * opponent.
     */
    private static final int WAIT_FOR_OPPONENT_RESULT_IN_SECONDS = 15;
    private TextView textViewTopSet;
    private TextView textViewBottomSet;
    private TextView textViewOperation;
    private TextView textViewAnswer;
    private TextView textViewItemNo;
    private TextView textViewTimeLeft;
    private TextView textViewResult;
    private ProgressBar progressBarTimer;
    private TableLayout tableLayoutNumpad;
    private Button buttonClose;
    private String userId;
    private String matchKey;
    private String mathCashDuelGameMode;
    private int prize;
    private int noOfCards;
    /**
     * Game length, taken from an extra given in minutes; when the extra is missing it is one
     * minute, or 60000 ms.
     */
    private long timerInMillis;
    /**
     * These four lists run in parallel and are indexed by itemNo: card i shows top, operation and
     * bottom, and it expects answerSetList.get(i).
     */
    private ArrayList<Integer> topSetList;
    private ArrayList<Integer> bottomSetList;
    private ArrayList<Integer> answerSetList;
    private ArrayList<String> operationSetList;
    /**
     * Index of the card on screen; it reaches noOfCards when the last answer is entered.
     */
    private int itemNo;
    private int score;
    /**
     * Game time left when endGame ran; it breaks a tie against the opponent's timeLeft.
     */
    private long millisLeft;
    /**
     * elapsedRealtime at which the game ends, so millisLeft is exact rather than rounded to the
     * last one-second tick.
     */
    private long endTime;
    /**
     * Digits typed for the current card; showCard resets it.
     */
    private String answer = "";
    /**
     * Set once by endGame; it blocks the numpad and a second end.
     */
    private boolean isGameOver;
    /**
     * Set once by showResult, so the live listener and the wait timer cannot both show or pay.
     */
    private boolean isResultShown;
    private CountDownTimer countDownTimerGame;
    private CountDownTimer countDownTimerWaitForOpponent;
    private DatabaseReference mFirebaseDatabase;
    private Query playersQuery;
    private ValueEventListener playersQueryListener;
    private Query solveAndWinEntriesQuery;
    private ValueEventListener solveAndWinEntriesListener;
    /**
     * Editor on the "SolveAndEarn" preferences, where a win stores isWinner.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_1v1_match_gameplay);

        //Disable sleep mode
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        textViewTopSet = findViewById(R.id.activity_1v1_match_gameplay_tv_top_set);
        textViewBottomSet = findViewById(R.id.activity_1v1_match_gameplay_tv_bottom_set);
        textViewOperation = findViewById(R.id.activity_1v1_match_gameplay_tv_operation);
        textViewAnswer = findViewById(R.id.activity_1v1_match_gameplay_tv_answer);
        textViewItemNo = findViewById(R.id.activity_1v1_match_gameplay_tv_item_no);
        textViewTimeLeft = findViewById(R.id.activity_1v1_match_gameplay_tv_time_left);
        textViewResult = findViewById(R.id.activity_1v1_match_gameplay_tv_result);
        progressBarTimer = findViewById(R.id.activity_1v1_match_gameplay_pb_timer);
        tableLayoutNumpad = findViewById(R.id.activity_1v1_match_gameplay_numpad);
        buttonClose = findViewById(R.id.activity_1v1_match_gameplay_btn_close);

        Bundle extras = getIntent().getExtras();
        userId = extras.getString("userId", "");
        matchKey = extras.getString("matchKey", "");
        mathCashDuelGameMode = extras.getString("mathCashDuelGameMode", "oneVoneMatch");
        prize = extras.getInt("1v1MatchPrize", 0);
        timerInMillis = extras.getInt(getString(R.string.extra_timer_in_minutes), 1) * 60 * 1000L;
        topSetList = extras.getIntegerArrayList(getString(R.string.extra_top_set_list));
        bottomSetList = extras.getIntegerArrayList(getString(R.string.extra_bottom_set_list));
        answerSetList = extras.getIntegerArrayList(getString(R.string.extra_answer_set_list));
        operationSetList = extras.getStringArrayList(getString(R.string.extra_operation_set_list));
        // Caps the card count at the answer list's size so that answerSetList.get(itemNo) stays in
        // range; an extra of 20 with 15 answers gives 15.
        noOfCards = Math.min(extras.getInt(getString(R.string.extra_no_of_cards), answerSetList.size()),
                answerSetList.size());

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        editor = getSharedPreferences("SolveAndEarn", Context.MODE_PRIVATE).edit();

        int[] digitIds = {R.id.activity_1v1_match_gameplay_btn_0, R.id.activity_1v1_match_gameplay_btn_1,
                R.id.activity_1v1_match_gameplay_btn_2, R.id.activity_1v1_match_gameplay_btn_3,
                R.id.activity_1v1_match_gameplay_btn_4, R.id.activity_1v1_match_gameplay_btn_5,
                R.id.activity_1v1_match_gameplay_btn_6, R.id.activity_1v1_match_gameplay_btn_7,
                R.id.activity_1v1_match_gameplay_btn_8, R.id.activity_1v1_match_gameplay_btn_9};
        for (int x = 0; x < digitIds.length; x++) {
            final String digit = String.valueOf(x);
            findViewById(digitIds[x]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Six digits at most (999999) keep Integer.parseInt on Enter within int range.
                    if (!isGameOver && answer.length() < 6) {
                        answer = answer + digit;
                        textViewAnswer.setText(answer);
                    }
                }
            });
        }

        findViewById(R.id.activity_1v1_match_gameplay_btn_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!answer.isEmpty()) {
                    answer = answer.substring(0, answer.length() - 1);
                    textViewAnswer.setText(answer);
                }
            }
        });

        findViewById(R.id.activity_1v1_match_gameplay_btn_enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty answer cannot be parsed, so Enter does nothing until a digit is typed.
                if (isGameOver || answer.isEmpty()) {
                    return;
                }
                if (Integer.parseInt(answer) == answerSetList.get(itemNo)) {
                    score++;
                }
                // The card advances whether or not the answer was right; there is no second try.
                itemNo++;
                if (itemNo < noOfCards) {
                    showCard();
                } else {
                    // When the last card is answered the game ends early, and the unused time
                    // counts as the tie-breaker.
                    endGame();
                }
            }
        });

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        showCard();
        startTimer();
    }

    private void showCard() {
        answer = "";
        textViewAnswer.setText("");
        textViewItemNo.setText((itemNo + 1) + " of " + noOfCards);
        textViewTopSet.setText(String.valueOf(topSetList.get(itemNo)));
        textViewOperation.setText(operationSetList.get(itemNo));
        textViewBottomSet.setText(String.valueOf(bottomSetList.get(itemNo)));
    }

    private void startTimer() {
        endTime = SystemClock.elapsedRealtime() + timerInMillis;
        progressBarTimer.setMax((int) timerInMillis);
        countDownTimerGame = new CountDownTimer(timerInMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBarTimer.setProgress((int) millisUntilFinished);
                // Rounds up to whole seconds: 1500 ms left shows 2 s, and 1 ms shows 1 s.
                textViewTimeLeft.setText("Time left: " + ((millisUntilFinished + 999) / 1000) + " s");
            }

            @Override
            public void onFinish() {
                // When time is up the game ends with the score reached so far; endGame's guard
                // covers an Enter at the same moment.
                endGame();
            }
        };
        countDownTimerGame.start();
    }

    private void endGame() {
        if (isGameOver) {
            return;
        }
        isGameOver = true;
        // Cancels the game timer; the wait timer has not been created yet at this point.
        stopTimers();
        // Clamped at 0 because the clock may pass endTime before onFinish runs.
        millisLeft = Math.max(0, endTime - SystemClock.elapsedRealtime());
        progressBarTimer.setProgress((int) millisLeft);
        tableLayoutNumpad.setVisibility(View.GONE);
        textViewResult.setText("You got " + score + " of " + noOfCards + " correct.\nWaiting for your opponent...");

        FunWithMathPlayers funWithMathPlayers = new FunWithMathPlayers();
        funWithMathPlayers.setScore(score);
        funWithMathPlayers.setTimeLeft(millisLeft);
        // The score outweighs any time left, since millisLeft never exceeds timerInMillis. With
        // 60000 ms, 10 correct and 5000 ms left this gives -(10*60001+5000) = -605010, and better
        // results sort first in ascending order.
        funWithMathPlayers.setReversedScoreTime((score * (timerInMillis + 1) + millisLeft) * -1);
        funWithMathPlayers.setIsPrizeGiven(false);
        // Overwrites this player's entry; the listener that waitForOpponentResult puts on the same
        // node sees this write as well as the opponent's.
        mFirebaseDatabase.child(mathCashDuelGameMode).child(matchKey).child("matchGame").child("players")
                .child(userId).setValue(funWithMathPlayers);

        // Needing 15 correct means only a game of at least 15 cards can earn entries here.
        if (score >= NO_OF_EQUATIONS) {
            addSolveAndWinEntries();
        }

        // Waiting starts only after this player's own result has been written.
        waitForOpponentResult();
    }

    private void addSolveAndWinEntries() {
        // Reads the stored entries once and writes them back lowered by ENTRIES_FROM_DUAL_MATCH.
        solveAndWinEntriesQuery = mFirebaseDatabase.child("solveAndWinEntries").child(userId);
        solveAndWinEntriesListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                int entries = 0;
                try {
                    // A missing node reads as "null", which fails to parse and leaves entries at
                    // 0.
                    entries = Integer.parseInt(String.valueOf(dataSnapshot.child("entries").getValue()));
                } catch (NumberFormatException nfe) {
                }
                // Entries are stored negative so that they sort descending.
                mFirebaseDatabase.child("solveAndWinEntries").child(userId).child("entries")
                        .setValue(entries - GlobalVariables.ENTRIES_FROM_DUAL_MATCH);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        solveAndWinEntriesQuery.addListenerForSingleValueEvent(solveAndWinEntriesListener);
    }

    private void waitForOpponentResult() {
        playersQuery = mFirebaseDatabase.child(mathCashDuelGameMode).child(matchKey).child("matchGame").child("players");
        playersQueryListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Before the opponent's result the node holds the zeros written at the match start.
                for (DataSnapshot sub : dataSnapshot.getChildren()) {
                    // Only another player's child counts, because this player's own write also
                    // fires the listener. A player with no correct answers and no time left also
                    // writes 0, so that result is only picked up when the wait timer ends.
                    if (!sub.getKey().equals(userId) && parseLong(sub.child("reversedScoreTime").getValue()) != 0) {
                        // Can be reached again on later updates; the isResultShown guard turns
                        // those calls into no-ops.
                        showResult(dataSnapshot);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        playersQuery.addValueEventListener(playersQueryListener);

        // The opponent may answer nothing or leave: after their time is up, decide with what is there.
        countDownTimerWaitForOpponent = new CountDownTimer(timerInMillis + WAIT_FOR_OPPONENT_RESULT_IN_SECONDS * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Takes one fresh snapshot; an opponent with no entry or no result reads as 0
                // correct and 0 ms left.
                playersQuery.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        showResult(dataSnapshot);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        };
        countDownTimerWaitForOpponent.start();
    }

    private void showResult(DataSnapshot players) {
        if (isResultShown) {
            return;
        }
        isResultShown = true;
        // When the live listener got here first, this cancels the wait timer so its onFinish does
        // not read again.
        stopTimers();
        playersQuery.removeEventListener(playersQueryListener);

        long opponentScore = 0;
        long opponentTimeLeft = 0;
        // With two players this leaves the one entry that isn't userId; with more, the last one
        // read is used.
        for (DataSnapshot sub : players.getChildren()) {
            if (!sub.getKey().equals(userId)) {
                opponentScore = parseLong(sub.child("score").getValue());
                opponentTimeLeft = parseLong(sub.child("timeLeft").getValue());
            }
        }

        String result = "You got " + score + " of " + noOfCards + " correct, your opponent " + opponentScore + ".\n";
        // More correct answers win; on equal scores more time left wins, so 10 with 5000 ms beats
        // 10 with 3000 ms.
        if (score > opponentScore || (score == opponentScore && millisLeft > opponentTimeLeft)) {
            result = result + "You won " + prize + " points!";
            // Read from this snapshot: a missing flag gives "null", which parses as false, so the
            // prize is paid; after givePrize writes true, later snapshots skip it.
            boolean isPrizeGiven = Boolean.parseBoolean(String.valueOf(players.child(userId).child("isPrizeGiven").getValue()));
            if (!isPrizeGiven) {
                givePrize();
            }
        } else if (score == opponentScore && millisLeft == opponentTimeLeft) {
            result = result + "It's a draw.";
        } else {
            result = result + "You lost. Better luck next time!";
        }
        textViewResult.setText(result);
        buttonClose.setVisibility(View.VISIBLE);
    }

    private void givePrize() {
        UserPointDatasource userPointDatasource = new UserPointDatasource(this, mFirebaseDatabase);
        // Credits the prize as both points and balance; with updateUser true, the user's
        // pointsCount and balance are then recounted.
        userPointDatasource.createUserPoint(userId, ServerValue.TIMESTAMP, "winner",
                "Won a Math Cash Duel", prize, prize, 0, 1, 1, userId, true);
        mFirebaseDatabase.child(mathCashDuelGameMode).child(matchKey).child("matchGame").child("players")
                .child(userId).child("isPrizeGiven").setValue(true);
        editor.putBoolean("isWinner", true);
        // commit writes synchronously, so isWinner is stored before this method returns.
        editor.commit();
    }

    /**
     * Turns a database value into a long; null, missing or non-numeric values become 0, which the
     * wait listener also treats as no result yet.
     */
    private long parseLong(Object value) {
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Nulling each field after cancelling lets endGame, showResult and onDestroy call this any
     * number of times.
     */
    private void stopTimers() {
        if (countDownTimerGame != null) {
            countDownTimerGame.cancel();
            countDownTimerGame = null;
        }
        if (countDownTimerWaitForOpponent != null) {
            countDownTimerWaitForOpponent.cancel();
            countDownTimerWaitForOpponent = null;
        }
    }

    /**
     * Each listener is created in the same method as its query, so a non-null listener means its
     * query is set too.
     */
    private void killFirebaseListeners() {
        if (playersQueryListener != null) {
            playersQuery.removeEventListener(playersQueryListener);
        }
        if (solveAndWinEntriesListener != null) {
            solveAndWinEntriesQuery.removeEventListener(solveAndWinEntriesListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timers so that no onFinish runs endGame or showResult after the activity is
        // gone, then detaches the database listeners.
        stopTimers();
        killFirebaseListeners();
    }
}
