/*
 * Shows a user's earning history as a paged list read from Firebase Realtime Database, with an
 * empty-state panel and an "earn now" button that is passed on to the host activity. Loading is a
 * chain of single reads: getTotalItems reads the item count from the user record, getStartDate
 * then finds the first entry by reversedCreateDate, and getEarningHistory loads one page from
 * there. Each page asks for one row more than it shows, and that extra row's reversedCreateDate is
 * kept in nextStartDate. The adapter then asks for the next page through onLoadMoreClick.
 */
package com.bravator.mathcash.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.bravator.mathcash.EarnNowClickListener;
import com.bravator.mathcash.LoadMoreClickListener;
import com.bravator.mathcash.R;
import com.bravator.mathcash.adapters.EarningHistoryAdapter;
import com.bravator.mathcash.models.EarningHistory;

import java.util.ArrayList;
import java.util.List;

public class EarningHistoryFragment extends Fragment implements LoadMoreClickListener, View.OnClickListener {
    /**
     * Page size; each page query asks for LIMIT + 1 children so the extra one can mark where the
     * next page starts.
     */
    private static final int LIMIT = 20;

    RecyclerView recyclerView;
    ProgressBar progressBar;
    LinearLayout linearLayoutNoEarnings;
    Button buttonEarnNow;

    EarningHistoryAdapter earningHistoryAdapter;
    /**
     * Shared with the adapter by reference; pages are appended to it and it is not cleared
     * anywhere in this class.
     */
    private List<EarningHistory> earningHistoryList;

    private String userId;

    //    Firebase instance and reference variables
    private FirebaseDatabase mFirebaseInstance;
    private com.google.firebase.database.DatabaseReference mFirebaseDatabase;

    //    Query and Value Event Listener
    private Query totalItemsQuery, startDateQuery, earningHistoryQuery;
    /**
     * Kept in fields so onStop can detach any read whose result has not arrived yet; each new page
     * call overwrites the previous history query and listener.
     */
    private ValueEventListener totalItemsListener, startDateListener, earningHistoryListener;

    /**
     * reversedCreateDate at which the next page starts, or 0 when the last page loaded had no
     * extra child.
     */
    private long nextStartDate;

    private EarnNowClickListener earnNowClickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_earning_history, container, false);
        recyclerView = view.findViewById(R.id.fragment_history_recyclerview);
        progressBar = view.findViewById(R.id.fragment_history_progressbar);
        linearLayoutNoEarnings = view.findViewById(R.id.fragment_history_ll_no_earnings);
        buttonEarnNow = view.findViewById(R.id.fragment_history_button_earn_now);

        progressBar.setVisibility(View.VISIBLE);
        linearLayoutNoEarnings.setVisibility(View.GONE);

        buttonEarnNow.setOnClickListener(this);

        // Without a "userId" argument userId stays null and is still used for the database paths
        // below.
        if (getArguments() != null) {
            userId = getArguments().getString("userId");
        }

        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();

        earningHistoryList = new ArrayList<>();
        earningHistoryList.clear();

        // Starts the read chain getTotalItems → getStartDate → getEarningHistory; the progress bar
        // stays visible until one of them finishes or fails.
        getTotalItems();

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        try {
            // The host must implement EarnNowClickListener, because onClick calls it; any other
            // host fails here with a rethrown ClassCastException.
            earnNowClickListener = (EarnNowClickListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnHeadlineSelectedListener");
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // Removing the listeners stops callbacks from touching views after the fragment has
        // stopped; null checks cover reads that were never started.
        if (totalItemsListener != null) {
            totalItemsQuery.removeEventListener(totalItemsListener);
        }
        if (startDateListener != null) {
            startDateQuery.removeEventListener(startDateListener);
        }
        if (earningHistoryListener != null) {
            earningHistoryQuery.removeEventListener(earningHistoryListener);
        }
    }

    private void getTotalItems() {
        totalItemsQuery = mFirebaseDatabase.child("users").child(userId);
        totalItemsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // A missing or non-numeric pointsCount is read as "null" or bad text, fails to
                // parse and leaves totalItems at 0, which shows the empty state.
                int totalItems = 0;
                try {
                    totalItems = Integer.parseInt(String.valueOf(dataSnapshot.child("pointsCount").getValue()));
                } catch (NumberFormatException ignored) {
                }

                // The adapter is created before any rows exist; totalItems is passed so it knows
                // the full count while the list grows page by page.
                earningHistoryAdapter = new EarningHistoryAdapter(EarningHistoryFragment.this, getContext(), earningHistoryList, totalItems);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(earningHistoryAdapter);
                if (totalItems == 0) {
                    progressBar.setVisibility(View.GONE);
                    linearLayoutNoEarnings.setVisibility(View.VISIBLE);
                } else {
                    getStartDate();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        totalItemsQuery.addListenerForSingleValueEvent(totalItemsListener);
    }

    private void getStartDate() {
        // Ordered ascending by reversedCreateDate with limit 1, this returns the single child with
        // the smallest value, which becomes the first page's start.
        startDateQuery = mFirebaseDatabase.child("userPoints").child(userId).orderByChild("reversedCreateDate").limitToFirst(1);
        startDateListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                nextStartDate = 0;
                // Runs at most once because of limitToFirst(1); with no children, no page is
                // requested.
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    try {
                        nextStartDate = Long.parseLong(String.valueOf(d.child("reversedCreateDate").getValue()));
                    } catch (NumberFormatException ignored) {
                    }
                    getEarningHistory(userId, LIMIT, nextStartDate);
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        startDateQuery.addListenerForSingleValueEvent(startDateListener);
    }


    private void getEarningHistory(String userId, final int limit, long startDate) {
        // startAt is inclusive, so a page starts with the child whose value was saved as
        // nextStartDate. Example: with LIMIT 20 this requests up to 21 children.
        earningHistoryQuery = mFirebaseDatabase.child("userPoints").child(userId).orderByChild("reversedCreateDate").startAt(startDate)
                .limitToFirst(limit + 1);
        earningHistoryListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int count = 0;
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    count++;
                    // The (limit + 1)th child is not shown; its reversedCreateDate is saved so the
                    // next page starts with it. Example: 21 children returned means rows 1–20 are
                    // added and row 21 sets nextStartDate.
                    if (count == (limit + 1)) {
                        try {
                            nextStartDate = Long.parseLong(String.valueOf(d.child("reversedCreateDate").getValue()));
                        } catch (NumberFormatException ignored) {
                        }
                    } else {
                        // Reset on every shown row, so if fewer than limit + 1 children come back,
                        // nextStartDate ends at 0.
                        nextStartDate = 0;
                        long createdDate = 0;
                        int points = 0;
                        EarningHistory earningHistory = new EarningHistory();
                        try {
                            createdDate = Long.parseLong(String.valueOf(d.child("createDate").getValue()));
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            points = Integer.parseInt(String.valueOf(d.child("points").getValue()));
                        } catch (NumberFormatException ignored) {
                        }

                        earningHistory.setCreateDate(createdDate);
                        earningHistory.setLog(String.valueOf(d.child("log").getValue()));
                        earningHistory.setCode(String.valueOf(d.child("code").getValue()));
                        earningHistory.setPoints(points);

                        earningHistoryList.add(earningHistory);
                    }
                }
                // The whole list is refreshed because rows were appended to the list the adapter
                // already holds.
                earningHistoryAdapter.notifyDataSetChanged();
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        earningHistoryQuery.addListenerForSingleValueEvent(earningHistoryListener);
    }

    @Override
    public void onLoadMoreClick() {
        // Continues from the start saved by the last page; the new rows are added to the end of
        // the existing list.
        getEarningHistory(userId, LIMIT, nextStartDate);
    }

    @Override
    public void onClick(View v) {
        // The button is the only view registered with this listener, so every click is passed on
        // to the host.
        this.earnNowClickListener.onEarnNowClick();
    }
}
