/*
 * Shows a ranking of quiz players: the launching intent supplies parallel lists of player ids,
 * scores and time left, and each id is looked up once under "userMembership" in the Firebase
 * Realtime Database to get a display name and photo. Every answer becomes one row that is added to
 * the adapter's list, which is re-sorted and redrawn on each arrival. Index i of the id list is
 * paired with index i of the score and time-left lists, so all must share one order. onStop
 * detaches the listener held in the fields, which is the one registered last.
 */
package com.bravator.mathcash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.bravator.mathcash.adapters.PlayersResultAdapter;
import com.bravator.mathcash.models.PlayersResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MathCashQuizPlayersRankingActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private TextView textViewNoPlayers;
    private ProgressBar progressBar;

    PlayersResultAdapter playersResultAdapter;

    private Query userMembershipQuery;
    private ValueEventListener userMembershipListener;

    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabase;

    private List<PlayersResult> playersResultList;
    private ArrayList<String> userIdList;
    private ArrayList<Integer> scoreList;
    private ArrayList<Integer> timeLeftList;
    private ArrayList<Integer> scoreTimeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_players_ranking);

        recyclerView = findViewById(R.id.activity_players_ranking_recyclerview);
        textViewNoPlayers = findViewById(R.id.activity_players_ranking_no_players);
        progressBar = findViewById(R.id.activity_players_ranking_progressbar);

        textViewNoPlayers.setVisibility(View.GONE);

        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();

        playersResultList = new ArrayList<>();
        playersResultList.clear();
        Bundle bundleExtras = getIntent().getExtras();
        scoreList = new ArrayList<>();
        timeLeftList = new ArrayList<>();
        userIdList = new ArrayList<>();
        scoreTimeList = new ArrayList<>();

        // Each of these extras must be present: a missing bundle or list makes this block throw a
        // NullPointerException.
        userIdList.addAll(bundleExtras.getStringArrayList(getString(R.string.extra_players_id)));
        scoreList.addAll(bundleExtras.getIntegerArrayList(getString(R.string.extra_players_score)));
        timeLeftList.addAll(bundleExtras.getIntegerArrayList(getString(R.string.extra_players_time_left)));
        scoreTimeList.addAll(bundleExtras.getIntegerArrayList(getString(R.string.extra_players_score_time)));

        getPlayersRanking();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The listener is only set inside the player loop, so with zero players it stays null and
        // there is nothing to remove.
        if (userMembershipListener != null){
            userMembershipQuery.removeEventListener(userMembershipListener);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private void getPlayersRanking() {
        // The count comes from the id list alone, so the score and time-left lists must hold at
        // least this many entries or the lookups below throw.
        int playerCount = userIdList.size();

        playersResultAdapter = new PlayersResultAdapter(this, playersResultList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this );
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setAdapter(playersResultAdapter);

        // With no players the loop never runs and no callback would hide the progress bar, so it
        // is hidden here.
        if (playerCount == 0){
            textViewNoPlayers.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }

        for (int i=0; i < playerCount; ++i){
            // The anonymous listener can only capture an effectively final variable, so the loop
            // index is copied.
            int finalI = i;
            // These fields are overwritten on every pass, so after the loop they refer to the last
            // player's query and listener.
            userMembershipQuery = mFirebaseDatabase.child("userMembership").child(userIdList.get(i));

            // Each player gets its own one-shot lookup. The responses may arrive in any order, so
            // the rows are kept sorted by score, then time left, as the ranking is.
            userMembershipListener = new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    String displayName = "";
                    String photoUri = "";

                    // A player with no node still gets a row with an empty name; a node without
                    // "displayName" yields the text "null", since String.valueOf turns a null
                    // value into that string.
                    if (dataSnapshot.exists()){
                        displayName = String.valueOf(dataSnapshot.child("displayName")
                                .getValue());
                        photoUri = dataSnapshot.child("photoUri").exists() ?
                                String.valueOf(dataSnapshot.child("photoUri")
                                        .getValue()) : "";
                    }

                    PlayersResult playersResult = new PlayersResult();
                    playersResult.setName(displayName);
                    playersResult.setScore(scoreList.get(finalI));
                    playersResult.setTimeLeft(timeLeftList.get(finalI));
                    playersResult.setPhotoUri(photoUri);

                    progressBar.setVisibility(View.GONE);
                    playersResultList.add(playersResult);
                    // Sorts by score descending, then by time left descending: scores 7 and 5 put
                    // 7 first; two scores of 5 with 12 and 30 seconds left put the 30 first.
                    Collections.sort(playersResultList, new Comparator<PlayersResult>() {
                        @Override
                        public int compare(PlayersResult a, PlayersResult b) {
                            return a.getScore() != b.getScore() ? Integer.compare(b.getScore(), a.getScore())
                                    : Integer.compare(b.getTimeLeft(), a.getTimeLeft());
                        }
                    });
                    // The whole list is redrawn because the sort can move any row, not just the
                    // new one.
                    playersResultAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    // A cancelled lookup adds no row, so that player is left out of the ranking.
                    progressBar.setVisibility(View.GONE);
                }
            };
            userMembershipQuery.addListenerForSingleValueEvent(userMembershipListener);
        }
    }
}
