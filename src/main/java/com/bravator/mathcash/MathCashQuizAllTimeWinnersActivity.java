/*
 * Reads all Math Cash Quiz all-time winners once and shows them in a RecyclerView. The
 * single-value listener fills winnersList, which the inner adapter reads directly. After each
 * fill, the spinner and empty message are updated and the adapter is refreshed as a whole. onStop
 * detaches the listener in case the read has not returned yet.
 */
package com.bravator.mathcash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravator.mathcash.models.DailyRewardsWinner;
import com.bravator.mathcash.utilities.DateCalendar;
import com.bravator.mathcash.utilities.StringUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/** Lists mathCashQuizAllTimeWinners (written by the server), newest first. */
public class MathCashQuizAllTimeWinnersActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView textViewNoWinners;
    private ProgressBar progressBar;
    /**
     * Written by the listener and read by the adapter, with no copy between them.
     */
    private List<DailyRewardsWinner> winnersList;
    private Query winnersQuery;
    private ValueEventListener winnersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_math_cash_quiz_all_time_winners);
        setTitle("Math Cash Quiz Winners");

        recyclerView = findViewById(R.id.activity_math_cash_quiz_all_time_winners_recyclerview);
        textViewNoWinners = findViewById(R.id.activity_math_cash_quiz_all_time_winners_no_winners);
        progressBar = findViewById(R.id.activity_math_cash_quiz_all_time_winners_progressbar);

        textViewNoWinners.setVisibility(View.GONE);
        // Created before the adapter is attached, because getItemCount reads it.
        winnersList = new ArrayList<>();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new WinnersAdapter());

        getWinners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the one-time read has not returned yet, this stops its callback from running after
        // the screen is stopped.
        if (winnersListener != null) {
            winnersQuery.removeEventListener(winnersListener);
        }
    }

    private void getWinners() {
        // The server returns children sorted by ascending createDate, so the oldest come first.
        winnersQuery = FirebaseDatabase.getInstance().getReference().child("mathCashQuizAllTimeWinners")
                .orderByChild("createDate");
        winnersListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                winnersList.clear();
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    DailyRewardsWinner winner = new DailyRewardsWinner();
                    winner.setName(String.valueOf(data.child("name").getValue()));
                    // Points are narrowed to int, and a missing value becomes 0 through toLong.
                    winner.setPoints((int) toLong(data.child("points").getValue()));
                    winner.setCreateDate(toLong(data.child("createDate").getValue()));
                    // Inserting at index 0 reverses the server order, so dates arriving as 100,
                    // 200, 300 end up as [300, 200, 100].
                    winnersList.add(0, winner);
                }
                progressBar.setVisibility(View.GONE);
                textViewNoWinners.setVisibility(winnersList.isEmpty() ? View.VISIBLE : View.GONE);
                // Full refresh, because the whole list may have been replaced.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        winnersQuery.addListenerForSingleValueEvent(winnersListener);
    }

    /**
     * Returns 0 for anything that does not parse as a long: null gives "null", and a fractional
     * value such as "12.5" also fails.
     */
    private static long toLong(Object value) {
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException nfe) {
            return 0;
        }
    }

    /**
     * Binds rows by index into the activity's winnersList.
     */
    private class WinnersAdapter extends RecyclerView.Adapter<WinnersAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(MathCashQuizAllTimeWinnersActivity.this)
                    .inflate(R.layout.row_players_result, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DailyRewardsWinner winner = winnersList.get(position);
            holder.textViewName.setText(winner.getName());
            holder.textViewPoints.setText(StringUtils.formatStr(winner.getPoints(), "#,###") + " points");
            // A date of 0 or less, which is what toLong returns for missing or unparsable values,
            // leaves the date blank.
            holder.textViewDate.setText(winner.getCreateDate() > 0
                    ? DateCalendar.convertMillisToDateFormat(winner.getCreateDate(), "MMM d, yyyy") : "");
        }

        @Override
        public int getItemCount() {
            return winnersList.size();
        }

        /**
         * Name, points and date go into row_players_result's name, score and time_left views.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView textViewName, textViewPoints, textViewDate;

            ViewHolder(View itemView) {
                super(itemView);
                textViewName = itemView.findViewById(R.id.row_players_result_tv_name);
                textViewPoints = itemView.findViewById(R.id.row_players_result_tv_score);
                textViewDate = itemView.findViewById(R.id.row_players_result_tv_time_left);
            }
        }
    }
}
