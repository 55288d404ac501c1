/*
 * Runs one timed multiple-choice round over six parallel lists indexed by itemNo: question text,
 * answer, and the choices for A to D. onCreate fills the lists from the extras or generates them,
 * starts a single countdown for the whole round, then shows the first question. Each letter press
 * scores and advances. The game ends on either the last answer or the timer, and endGame runs only
 * once. In live mode endGame writes the result, and the write's completion triggers a one-time
 * ranking read that opens the next screen.
 */
package com.bravator.mathcash;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The Math Cash Quiz game: each question with its four letters under one timer. Live (player mode
 * false) it plays the downloaded questions, saves the result under mathCashQuizPlayers/<uid> and
 * opens the ranking; practice plays its own generated questions and saves nothing.
 */
public class MathCashQuizGamePlayActivity extends AppCompatActivity {

    /**
     * Number of questions generated in practice mode.
     */
    private static final int PRACTICE_QUESTIONS = 15;
    private static final String[] LETTERS = {"A", "B", "C", "D"};

    private String userId;
    private boolean isPractice;
    private int timerInMinutes;
    /**
     * Parallel lists that must each hold at least question.size() items, because every index read
     * uses itemNo.
     */
    private ArrayList<String> question, answer, letterA, letterB, letterC, letterD;
    private int itemNo, score;
    private long millisLeft;
    private boolean isGameOver;
    private CountDownTimer countDownTimer;

    private TextView textViewItemNo, textViewTimer, textViewQuestion, textViewEndMessage;
    private Button[] buttonLetters;
    private Button buttonClose;
    private LinearLayout linearLayoutQuestion, linearLayoutEnd;

    private DatabaseReference mDatabaseReference;
    private Query playersQuery;
    private ValueEventListener playersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_math_cash_quiz_game_play);
        // Keeps the display awake for the whole timed round.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        textViewItemNo = findViewById(R.id.activity_math_cash_quiz_game_play_tv_item_no);
        textViewTimer = findViewById(R.id.activity_math_cash_quiz_game_play_tv_timer);
        textViewQuestion = findViewById(R.id.activity_math_cash_quiz_game_play_tv_question);
        textViewEndMessage = findViewById(R.id.activity_math_cash_quiz_game_play_tv_end_message);
        linearLayoutQuestion = findViewById(R.id.activity_math_cash_quiz_game_play_ll_question);
        linearLayoutEnd = findViewById(R.id.activity_math_cash_quiz_game_play_ll_end);
        buttonClose = findViewById(R.id.activity_math_cash_quiz_game_play_btn_close);
        buttonLetters = new Button[]{
                findViewById(R.id.activity_math_cash_quiz_game_play_btn_a),
                findViewById(R.id.activity_math_cash_quiz_game_play_btn_b),
                findViewById(R.id.activity_math_cash_quiz_game_play_btn_c),
                findViewById(R.id.activity_math_cash_quiz_game_play_btn_d)};

        mDatabaseReference = FirebaseDatabase.getInstance().getReference();

        Bundle extras = getIntent().getExtras();
        userId = extras.getString("userId", "");
        // If the extra is absent the game defaults to practice, so nothing is written.
        isPractice = extras.getBoolean(getString(R.string.extra_player_mode), true);
        // Defaults to 3 minutes when the extra is absent.
        timerInMinutes = extras.getInt(getString(R.string.extra_timer_in_minutes), 3);

        if (isPractice) {
            generateQuestions();
        } else {
            // A missing list becomes empty, so the game ends as soon as the first question is due,
            // with a score of 0/0.
            question = listExtra(extras, "question");
            answer = listExtra(extras, "answer");
            letterA = listExtra(extras, "letterA");
            letterB = listExtra(extras, "letterB");
            letterC = listExtra(extras, "letterC");
            letterD = listExtra(extras, "letterD");
        }

        for (int i = 0; i < buttonLetters.length; i++) {
            // Final copy of the index, so each button passes its own letter 0 to 3.
            final int letter = i;
            buttonLetters[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswer(letter);
                }
            });
        }

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The timer starts before the first question so that, for an empty list, endGame can
        // cancel a timer that already exists.
        itemNo = 0;
        score = 0;
        isGameOver = false;
        startTimer();
        showQuestion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playersListener != null) {
            playersQuery.removeEventListener(playersListener);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCountDownTimer();
    }

    @SuppressWarnings("unchecked")
    private ArrayList<String> listExtra(Bundle extras, String key) {
        // Unchecked cast of the serialized extra, with null replaced by an empty list.
        ArrayList<String> list = (ArrayList<String>) extras.getSerializable(key);
        return list != null ? list : new ArrayList<String>();
    }

    private void startTimer() {
        // Converts minutes to milliseconds, so 3 gives 180,000. The 1000L makes the multiplication
        // a long.
        millisLeft = timerInMinutes * 60 * 1000L;
        showTime();
        countDownTimer = new CountDownTimer(millisLeft, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Kept current so endGame can read the seconds left at the moment the game stops.
                millisLeft = millisUntilFinished;
                showTime();
            }

            @Override
            public void onFinish() {
                // Zero is shown and stored as the time left on a timeout.
                millisLeft = 0;
                showTime();
                endGame();
            }
        }.start();
    }

    /**
     * Safe to call before the timer exists, for example when onDestroy runs.
     */
    private void stopCountDownTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    // Rounded: the timer's ticks come a few milliseconds short of each whole second.
    private long secondsLeft() {
        return (millisLeft + 500) / 1000;
    }

    private void showTime() {
        long seconds = secondsLeft();
        // Minutes and zero-padded seconds, so 125 seconds shows as 2:05.
        textViewTimer.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
    }

    private void showQuestion() {
        // Reaching the end of the list ends the game, which is how the last answer finishes the
        // round.
        if (itemNo >= question.size()) {
            endGame();
            return;
        }
        textViewItemNo.setText("Question " + (itemNo + 1) + "/" + question.size());
        textViewQuestion.setText(question.get(itemNo));
        String[] choices = {letterA.get(itemNo), letterB.get(itemNo), letterC.get(itemNo), letterD.get(itemNo)};
        for (int i = 0; i < buttonLetters.length; i++) {
            buttonLetters[i].setText(LETTERS[i] + ". " + choices[i]);
        }
    }

    private void onAnswer(int letter) {
        if (isGameOver) {
            return;
        }
        // Built from the same index as the displayed question, so button i matches choice i.
        String[] choices = {letterA.get(itemNo), letterB.get(itemNo), letterC.get(itemNo), letterD.get(itemNo)};
        String correctAnswer = answer.get(itemNo).trim();
        // The answer may name the letter ("A") or hold the right choice itself.
        if (correctAnswer.equalsIgnoreCase(LETTERS[letter]) || correctAnswer.equals(choices[letter].trim())) {
            score++;
        }
        // Advances whether the answer was right or wrong.
        itemNo++;
        showQuestion();
    }

    private void endGame() {
        if (isGameOver) {
            return;
        }
        // Set first, so the timer's onFinish, a late button press or the last answer cannot run
        // the ending twice.
        isGameOver = true;
        // The timer is stopped before the seconds are read, so millisLeft no longer changes.
        stopCountDownTimer();
        // Seconds left as of the last tick, rounded, for example 44,990 ms gives 45.
        int timeLeft = (int) secondsLeft();

        linearLayoutQuestion.setVisibility(View.GONE);
        linearLayoutEnd.setVisibility(View.VISIBLE);
        textViewEndMessage.setText("Your score: " + score + "/" + question.size());

        if (isPractice) {
            return;
        }

        // In live mode the close button stays hidden while the result is written and the ranking
        // loads.
        buttonClose.setVisibility(View.GONE);
        textViewEndMessage.append("\n\nLoading the ranking...");
        DatabaseReference playerReference = mDatabaseReference.child("mathCashQuizPlayers").child(userId);
        // Score and timeLeft are written without waiting, and only the reversedScoreTime write
        // below triggers the ranking.
        playerReference.child("score").setValue(score);
        playerReference.child("timeLeft").setValue(timeLeft);
        // Stored negative so that ordering ascending puts the best first: more correct answers,
        // then more time left.
        playerReference.child("reversedScoreTime").setValue(-scoreTime(score, timeLeft), new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                showRanking();
            }
        });
    }

    private static long scoreTime(int score, int timeLeft) {
        // Packs both values into one sort key, so 12 correct with 45 s left gives 1,200,045 and
        // beats 11 correct with 170 s, which gives 1,100,170. The key keeps that order only while
        // timeLeft stays below 100,000 seconds.
        return score * 100000L + timeLeft;
    }

    private void showRanking() {
        // Ascending order of the negative key puts the best player first, read once.
        playersQuery = mDatabaseReference.child("mathCashQuizPlayers").orderByChild("reversedScoreTime");
        playersListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                ArrayList<String> playersId = new ArrayList<>();
                ArrayList<Integer> playersScore = new ArrayList<>();
                ArrayList<Integer> playersTimeLeft = new ArrayList<>();
                ArrayList<Integer> playersScoreTime = new ArrayList<>();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // A missing or non-integer value counts as 0.
                    int playerScore = toInt(data.child("score").getValue());
                    int playerTimeLeft = toInt(data.child("timeLeft").getValue());
                    playersId.add(data.getKey());
                    playersScore.add(playerScore);
                    playersTimeLeft.add(playerTimeLeft);
                    // Recomputed as a positive value from score and timeLeft rather than read from
                    // the stored key, then narrowed to int.
                    playersScoreTime.add((int) scoreTime(playerScore, playerTimeLeft));
                }

                Intent intent = new Intent(MathCashQuizGamePlayActivity.this, MathCashQuizPlayersRankingActivity.class);
                intent.putStringArrayListExtra(getString(R.string.extra_players_id), playersId);
                intent.putIntegerArrayListExtra(getString(R.string.extra_players_score), playersScore);
                intent.putIntegerArrayListExtra(getString(R.string.extra_players_time_left), playersTimeLeft);
                intent.putIntegerArrayListExtra(getString(R.string.extra_players_score_time), playersScoreTime);
                startActivity(intent);
                // Finishing removes the completed game, so going back does not return to it.
                finish();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        playersQuery.addListenerForSingleValueEvent(playersListener);
    }

    /**
     * Same fallback as the reads above: anything that does not parse as an int becomes 0.
     */
    private static int toInt(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /** Practice questions: simple sums with the right result among three near misses. */
    private void generateQuestions() {
        // Replaces all six lists with fresh ones of PRACTICE_QUESTIONS items each.
        question = new ArrayList<>();
        answer = new ArrayList<>();
        letterA = new ArrayList<>();
        letterB = new ArrayList<>();
        letterC = new ArrayList<>();
        letterD = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < PRACTICE_QUESTIONS; i++) {
            int a, b, result;
            String operation;
            switch (random.nextInt(4)) {
                case 0:
                    // Addition uses two numbers from 1 to 50, so results run from 2 to 100.
                    a = 1 + random.nextInt(50);
                    b = 1 + random.nextInt(50);
                    result = a + b;
                    operation = "+";
                    break;
                case 1:
                    // Since b is at most a, subtraction never goes below 0. For example, a = 40
                    // and b = 40 gives 0.
                    a = 10 + random.nextInt(90);
                    b = 1 + random.nextInt(a);
                    result = a - b;
                    operation = "-";
                    break;
                case 2:
                    // Multiplication uses two factors from 2 to 12.
                    a = 2 + random.nextInt(11);
                    b = 2 + random.nextInt(11);
                    result = a * b;
                    operation = "x";
                    break;
                default:
                    // a is built as b times the result, so the division is always exact. For
                    // example, b = 7 and result 9 give 63 / 7.
                    b = 2 + random.nextInt(11);
                    result = 1 + random.nextInt(12);
                    a = b * result;
                    operation = "/";
                    break;
            }
            List<String> choices = new ArrayList<>();
            choices.add(String.valueOf(result));
            // Distractors are the result plus an offset from -10 to 10, kept distinct as strings.
            // That leaves 21 possible values, so four are always reachable. They may be negative
            // when the result is small.
            while (choices.size() < 4) {
                String choice = String.valueOf(result + random.nextInt(21) - 10);
                if (!choices.contains(choice)) {
                    choices.add(choice);
                }
            }
            // Shuffling puts the right choice under a random letter.
            Collections.shuffle(choices, random);
            question.add(a + " " + operation + " " + b + " = ?");
            // The answer is stored as the value itself, so onAnswer matches it against the chosen
            // button's text.
            answer.add(String.valueOf(result));
            letterA.add(choices.get(0));
            letterB.add(choices.get(1));
            letterC.add(choices.get(2));
            letterD.add(choices.get(3));
        }
    }
}
