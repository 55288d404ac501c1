/*
 * Lists recent Solve and Win winners as plain text rows. onCreate starts one live query on
 * solveAndWinWinners that is capped at NO_OF_WINNERS children. Each report rebuilds the rows in
 * query order, and each row reads its name, points, entries and date from the child. The listener
 * is kept in fields so onStop can detach it.
 */
package com.bravator.mathcash;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bravator.mathcash.models.DailyRewardsWinner;
import com.bravator.mathcash.utilities.DateCalendar;
import com.bravator.mathcash.utilities.StringUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FunWithMathSolveAndWinWinnersActivity extends AppCompatActivity {

    /**
     * Upper bound on how many winner rows are fetched and shown.
     */
    private static final int NO_OF_WINNERS = 50;

    private Query winnersQuery;
    private ValueEventListener winnersListener;

    private TextView textViewNoWinners;
    private LinearLayout linearLayoutWinners;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_with_math_solve_and_win_winners);

        textViewNoWinners = findViewById(R.id.activity_solve_and_win_winners_tv_no_winners);
        linearLayoutWinners = findViewById(R.id.activity_solve_and_win_winners_ll_winners);
        progressBar = findViewById(R.id.activity_solve_and_win_winners_progressbar);

        getWinners();
    }

    private void getWinners() {
        // written by the server when the winners are declared; newest first
        winnersQuery = FirebaseDatabase.getInstance().getReference().child("solveAndWinWinners")
                .orderByChild("reversedCreateDateAndEntries").limitToFirst(NO_OF_WINNERS);

        // Live listener, so a newly written winner rebuilds the whole list.
        winnersListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.GONE);
                // Clears the previous rows, since this runs on every change.
                linearLayoutWinners.removeAllViews();

                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    // A missing name becomes the text "null" through String.valueOf.
                    DailyRewardsWinner winner = new DailyRewardsWinner();
                    winner.setName(String.valueOf(d.child("name").getValue()));
                    // The three parses run in order and share one catch. If points fails to parse,
                    // entries and createDate are left unset on that winner.
                    try {
                        winner.setPoints(Integer.parseInt(String.valueOf(d.child("points").getValue())));
                        winner.setEntries(Integer.parseInt(String.valueOf(d.child("entries").getValue())));
                        winner.setCreateDate(Long.parseLong(String.valueOf(d.child("createDate").getValue())));
                    } catch (NumberFormatException nfe) { }

                    TextView textViewRow = new TextView(FunWithMathSolveAndWinWinnersActivity.this);
                    textViewRow.setTextSize(16);
                    textViewRow.setPadding(0, 8, 0, 8);
                    // Each row reads as the date in MMM dd, yyyy form, then the name, then "won"
                    // with the points and "points with" with the entries, and the numbers carry
                    // thousands separators.
                    textViewRow.setText(DateCalendar.convertMillisToDateFormat(winner.getCreateDate(), "MMM dd, yyyy")
                            + "  " + winner.getName() + " won " + StringUtils.formatStr(winner.getPoints(), "#,###")
                            + " points with " + StringUtils.formatStr(winner.getEntries(), "#,###") + " entries");
                    linearLayoutWinners.addView(textViewRow);
                }

                // The number of added rows decides the empty message, so zero children shows it.
                textViewNoWinners.setVisibility(linearLayoutWinners.getChildCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
            }
        };

        winnersQuery.addValueEventListener(winnersListener);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Detaches the live query while the screen is hidden.
        if (winnersListener != null) { winnersQuery.removeEventListener(winnersListener); }
    }
}
