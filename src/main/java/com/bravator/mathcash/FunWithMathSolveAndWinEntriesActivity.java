/*
 * Shows the player's own Solve and Win entry count and a live ranked list of the top qualifiers.
 * onCreate reads three counts from the intent extras and starts one live query on
 * solveAndWinEntries. Each time that query reports, the list is rebuilt with one row per player.
 * Each row then fills in the player's display name through its own one-time read. The live
 * listener is kept in fields so that onStop can detach it.
 */
package com.bravator.mathcash;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bravator.mathcash.utilities.StringUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

public class FunWithMathSolveAndWinEntriesActivity extends AppCompatActivity {

    /**
     * Root reference, shared by the ranking query and the per-row display-name reads.
     */
    private DatabaseReference mFirebaseDatabase;
    /**
     * The query and listener are kept together because removeEventListener must be given the same
     * listener on the same query that it was added to.
     */
    private Query topEntriesQuery;
    private ValueEventListener topEntriesListener;

    private TextView textViewMyEntries, textViewQualifierEntries, textViewNoEntries;
    private LinearLayout linearLayoutQualifiers;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fun_with_math_solve_and_win_entries);

        textViewMyEntries = findViewById(R.id.activity_solve_and_win_entries_tv_my_entries);
        textViewQualifierEntries = findViewById(R.id.activity_solve_and_win_entries_tv_qualifier_entries);
        textViewNoEntries = findViewById(R.id.activity_solve_and_win_entries_tv_no_entries);
        linearLayoutQualifiers = findViewById(R.id.activity_solve_and_win_entries_ll_qualifiers);
        progressBar = findViewById(R.id.activity_solve_and_win_entries_progressbar);

        Bundle bundle = getIntent().getExtras();
        // A missing extra gives 0, which is then shown as 0 entries.
        int entries = bundle.getInt("entries", 0);
        int qualifierEntries = bundle.getInt("qualifierEntries", 0);
        int qualifiers = bundle.getInt("qualifiers", 0);

        // entries are stored negative so that the highest sorts first
        textViewMyEntries.setText("Your entries: " + StringUtils.formatStr(entries * -1, "#,###"));
        textViewQualifierEntries.setText("Top " + qualifiers + " players with at least "
                + StringUtils.formatStr(qualifierEntries, "#,###") + " entries qualify");

        mFirebaseDatabase = FirebaseDatabase.getInstance().getReference();
        getTopEntries(qualifiers);
    }

    private void getTopEntries(int qualifiers) {
        // Sorts ascending, and entries are stored negative, so a player with -120 sorts before one
        // with -45. limitToFirst therefore keeps the qualifiers players with the most entries.
        topEntriesQuery = mFirebaseDatabase.child("solveAndWinEntries").orderByChild("entries").limitToFirst(qualifiers);

        topEntriesListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                progressBar.setVisibility(View.GONE);
                // The listener fires again on every change under the node, so old rows are cleared
                // before the list is rebuilt.
                linearLayoutQualifiers.removeAllViews();

                int rank = 0;
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    // A missing or non-integer value becomes the text "null" or fails to parse,
                    // and the row shows 0 entries.
                    int entries = 0;
                    try {
                        entries = Integer.parseInt(String.valueOf(d.child("entries").getValue()));
                    } catch (NumberFormatException nfe) { }
                    // Ranks are 1-based and follow the query order, so the first child gets 1.
                    rank++;

                    TextView textViewRow = new TextView(FunWithMathSolveAndWinEntriesActivity.this);
                    textViewRow.setTextSize(16);
                    textViewRow.setPadding(0, 8, 0, 8);
                    linearLayoutQualifiers.addView(textViewRow);
                    // The child key is the player id used to look up the name, and the stored -120
                    // is shown as 120.
                    showPlayer(textViewRow, rank, d.getKey(), entries * -1);
                }

                // A zero rank after the loop means the query returned no children.
                textViewNoEntries.setVisibility(rank == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Only the spinner is hidden, so the list stays as it was (empty on a first
                // failure).
                progressBar.setVisibility(View.GONE);
            }
        };

        topEntriesQuery.addValueEventListener(topEntriesListener);
    }

    /**
     * Writes "rank. N entries" at once, then rewrites the same row to "rank. name - N entries"
     * when the one-time name read returns. If no displayName node exists, the row keeps the first
     * text. Each callback captures its own row, so the reads may finish in any order.
     */
    private void showPlayer(final TextView textViewRow, final int rank, String playerId, final int entries) {
        final String entriesString = StringUtils.formatStr(entries, "#,###") + " entries";
        textViewRow.setText(rank + ". " + entriesString);

        mFirebaseDatabase.child("userMembership").child(playerId).child("displayName")
                .addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    textViewRow.setText(rank + ". " + dataSnapshot.getValue() + " - " + entriesString);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops live updates once the screen is no longer visible.
        if (topEntriesListener != null) { topEntriesQuery.removeEventListener(topEntriesListener); }
    }
}
