/*
 * Shows a user's point balance, a paged list of payment requests and buttons that open the
 * redemption and payment setup dialogs, all backed by Firebase Realtime Database. The balance
 * comes from a persistent listener, so it updates whenever the stored value changes. The list
 * loads through a chain of single reads. getTotalItems first fills in any missing
 * reversedCreateDate and counts the payments, getStartDate finds the first entry, and
 * getPaymentHistory loads pages of LIMIT rows. An extra row fetched with each page sets
 * nextStartDate for the next one. onReloadPayment, called back from the redemption dialog,
 * recomputes the stored balance and reloads the list from scratch.
 */
package com.bravator.mathcash.fragments;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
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
import com.bravator.mathcash.LoadMoreClickListener;
import com.bravator.mathcash.R;
import com.bravator.mathcash.ReloadPaymentListener;
import com.bravator.mathcash.adapters.PaymentAdapter;
import com.bravator.mathcash.dialogs.PaymentRedemptionDialog;
import com.bravator.mathcash.dialogs.PaymentSetupDialog;
import com.bravator.mathcash.models.PaymentHistory;

import java.util.ArrayList;
import java.util.List;

public class PaymentFragment extends Fragment implements LoadMoreClickListener, View.OnClickListener, ReloadPaymentListener {

    private Button buttonRedeemPoints, buttonPaymentSetup;
    private PaymentAdapter paymentAdapter;
    private RecyclerView recyclerView;

    /**
     * Latest balance from the persistent listener; passed to the redemption dialog when it opens.
     */
    private int points;
    private static final int LIMIT = 20;

    private List<PaymentHistory> paymentHistoryList;

    private TextView textViewPoints, textViewNoPayments;

    private String userId;
    private ProgressBar progressBar;

    //    Firebase instance and reference variables
    private FirebaseDatabase mFirebaseInstance;
    private com.google.firebase.database.DatabaseReference mFirebaseDatabase;

    //    Query and Value Event Listener
    private Query userBalanceQuery, totalItemsQuery, startDateQuery, paymentHistoryQuery;
    /**
     * Kept in fields so onDestroyView can detach them; the balance listener stays attached until
     * then, not only for one read.
     */
    private ValueEventListener userBalanceListener, totalItemsListener, startDateListener, paymentHistoryListener;

    /**
     * reversedCreateDate at which the next page starts, or 0 when the last page had no extra
     * child.
     */
    private long nextStartDate;

    public PaymentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment, container, false);

        recyclerView = view.findViewById(R.id.fragment_payment_recyclerview);
        progressBar = view.findViewById(R.id.fragment_payment_progressbar);
        buttonRedeemPoints = view.findViewById(R.id.fragment_payment_button_redeem);
        buttonPaymentSetup = view.findViewById(R.id.fragment_payment_button_payment_setup);
        textViewPoints = view.findViewById(R.id.fragment_payment_tv_point);
        textViewNoPayments = view.findViewById(R.id.fragment_payment_no_payment);
        // Unlike the earning history fragment, there is no null check here: the fragment must be
        // created with arguments that contain "userId".
        userId = getArguments().getString("userId");
        progressBar.setVisibility(View.VISIBLE);
        textViewNoPayments.setVisibility(View.GONE);

        buttonRedeemPoints.setOnClickListener(this);
        buttonPaymentSetup.setOnClickListener(this);

        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseDatabase = mFirebaseInstance.getReference();

        paymentHistoryList = new ArrayList<>();
        paymentHistoryList.clear();
        // Stays hidden until getTotalItems has attached a new adapter.
        recyclerView.setVisibility(View.GONE);

        // The balance read and the list chain run independently; either may finish first.
        getUserBalance(userId);
        getTotalItems(userId);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching here is most important for the balance listener, which would otherwise keep
        // firing and writing to textViewPoints after the view is gone.
        if (userBalanceListener != null) {
            userBalanceQuery.removeEventListener(userBalanceListener);
        }
        if (totalItemsListener != null) {
            totalItemsQuery.removeEventListener(totalItemsListener);
        }
        if (startDateListener != null) {
            startDateQuery.removeEventListener(startDateListener);
        }
        if (paymentHistoryListener != null) {
            paymentHistoryQuery.removeEventListener(paymentHistoryListener);
        }
    }

    private void getUserBalance(String userId) {
        userBalanceQuery = mFirebaseDatabase.child("users").child(userId).child("balance");
        userBalanceListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Reset before parsing, so a missing or non-numeric balance shows as 0 instead of
                // keeping the old value.
                points = 0;
                try {
                    points = Integer.parseInt(String.valueOf(dataSnapshot.getValue()));
                } catch (NumberFormatException ignored) {
                }
                textViewPoints.setText(String.valueOf(points));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        };
        userBalanceQuery.addValueEventListener(userBalanceListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void getTotalItems(String userId) {
        totalItemsQuery = mFirebaseDatabase.child("userPayments").child(userId);
        totalItemsListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Each payment whose reversedCreateDate is missing, non-numeric or 0 gets
                // createDate * -1 written to it, so an ascending sort on that field puts newer
                // payments first.
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    long createDate = 0;
                    long reversedCreateDate = 0;
                    try {
                        createDate = Long.parseLong(String.valueOf(d.child("createDate").getValue()));
                    } catch (NumberFormatException ignored) {
                    }
                    try {
                        reversedCreateDate = Long.parseLong(String.valueOf(d.child("reversedCreateDate").getValue()));
                    } catch (NumberFormatException ignored) {
                    }
                    // Example: createDate 2000 is written as -2000, which sorts before an older
                    // payment written as -1000.
                    if (reversedCreateDate == 0) {
                        mFirebaseDatabase.child("userPayments").child(userId).child(d.getKey()).child("reversedCreateDate").setValue(createDate * -1);
                    }

                }
                // All children are counted, including any just updated above; the adapter receives
                // this count as the total.
                int numberOfPayments = (int) dataSnapshot.getChildrenCount();

                // A new adapter is created on every call, including the reload from
                // onReloadPayment after the list has been cleared.
                paymentAdapter = new PaymentAdapter(PaymentFragment.this, getContext(), userId, paymentHistoryList, numberOfPayments);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(paymentAdapter);
                recyclerView.setVisibility(View.VISIBLE);

                if (numberOfPayments == 0) {
                    progressBar.setVisibility(View.GONE);
                    textViewNoPayments.setVisibility(View.VISIBLE);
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
        // The smallest reversedCreateDate comes first; with limit 1 this is the newest payment
        // once the values are set as above.
        startDateQuery = mFirebaseDatabase.child("userPayments").child(userId).orderByChild("reversedCreateDate").limitToFirst(1);
        startDateListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                nextStartDate = 0;
                // The page is requested only if the value parses; otherwise the progress bar stays
                // visible and no rows load.
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    try {
                        nextStartDate = Long.parseLong(String.valueOf(d.child("reversedCreateDate").getValue()));
                        getPaymentHistory(userId, LIMIT, nextStartDate);
                    } catch (NumberFormatException | NullPointerException ignored) {
                    }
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

    /**
     * The nextStartDate parameter hides the field of the same name, so the listener writes to the
     * field through PaymentFragment.this.
     */
    private void getPaymentHistory(String userId, final int limit, long nextStartDate) {
        paymentHistoryQuery = mFirebaseDatabase.child("userPayments").child(userId).orderByChild("reversedCreateDate").startAt(nextStartDate)
                .limitToFirst(limit + 1);
        paymentHistoryListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int count = 0;
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    count++;
                    // The extra child is not added; its value becomes the start of the next page.
                    // Example: with LIMIT 20, the 21st child only sets nextStartDate.
                    if (count == (limit + 1)) {
                        try {
                            PaymentFragment.this.nextStartDate = Long.parseLong(String.valueOf(d.child("reversedCreateDate").getValue()));
                        } catch (NumberFormatException ignored) {
                        }
                    } else {
                        // Reset for each shown row, so a short page (at most limit children)
                        // leaves nextStartDate at 0.
                        PaymentFragment.this.nextStartDate = 0;
                        long createdDate = 0;
                        int pointEquivalent = 0;
                        double amountRequested = 0;
                        int status = 0;
                        PaymentHistory paymentHistory = new PaymentHistory();

                        try {
                            createdDate = Long.parseLong(String.valueOf(d.child("createDate").getValue()));
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            pointEquivalent = Integer.parseInt(String.valueOf(d.child("pointEquivalent").getValue()));
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            amountRequested = Double.parseDouble(String.valueOf(d.child("amountRequested").getValue()));
                        } catch (NumberFormatException ignored) {
                        }
                        try {
                            status = Integer.parseInt(String.valueOf(d.child("status").getValue()));
                        } catch (NumberFormatException ignored) {
                        }
                        // A missing manner or remarks becomes the text "null" through
                        // String.valueOf, not an empty string.
                        paymentHistory.setManner(String.valueOf(d.child("manner").getValue()));
                        paymentHistory.setRemarks(String.valueOf(d.child("remarks").getValue()));
                        paymentHistory.setStatus(status);
                        paymentHistory.setAmountRequested(amountRequested);
                        paymentHistory.setPointEquivalent(pointEquivalent);
                        paymentHistory.setCreateDate(createdDate);
                        // The record key is stored with each row so the adapter can refer back to
                        // that payment's node.
                        paymentHistory.setKey(d.getKey());

                        paymentHistoryList.add(paymentHistory);
                    }
                }
                progressBar.setVisibility(View.GONE);
                paymentAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };
        paymentHistoryQuery.addListenerForSingleValueEvent(paymentHistoryListener);
    }

    @Override
    public void onLoadMoreClick() {
        // Appends the next page to the current list, starting from the saved nextStartDate.
        getPaymentHistory(userId, LIMIT, nextStartDate);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Dialogs are sized to 90% of the screen width, cut down to whole pixels. Example: 1080 px
        // gives 972.0, then 972.
        double width = getResources().getDisplayMetrics().widthPixels * 0.90;
        int finalWidth = (int) width;

        if (viewId == R.id.fragment_payment_button_redeem) {
            // This fragment is passed in as the ReloadPaymentListener, which lets the dialog call
            // onReloadPayment after a redemption.
            PaymentRedemptionDialog paymentRedemptionDialog = new PaymentRedemptionDialog(this, getContext(), userId, points);
            paymentRedemptionDialog.getWindow().setLayout(finalWidth, ActionBar.LayoutParams.WRAP_CONTENT);
            paymentRedemptionDialog.show();
        } else if (viewId == R.id.fragment_payment_button_payment_setup) {
            PaymentSetupDialog paymentSetupDialog = new PaymentSetupDialog(getContext(), userId);
            paymentSetupDialog.getWindow().setLayout(finalWidth, ActionBar.LayoutParams.WRAP_CONTENT);
            paymentSetupDialog.show();
        }
    }

    @Override
    public void onReloadPayment() {

        // Recomputes the balance by summing the balance field of every child under userPoints for
        // this user; children whose balance does not parse are skipped.
        mFirebaseDatabase.child("userPoints").child(userId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                int totalBalance = 0;
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    try {
                        totalBalance += Integer.parseInt(String.valueOf(d.child("balance").getValue()));
                    } catch (NumberFormatException ignored) {
                    }
                }

                // Writing the total triggers the persistent balance listener, which then updates
                // textViewPoints and points.
                mFirebaseDatabase.child("users").child(userId).child("balance").setValue(totalBalance);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        // Clears the list and hides the views before reloading, so rows from the old load are not
        // shown again under the new adapter.
        recyclerView.setVisibility(View.GONE);
        paymentHistoryList.clear();
        textViewNoPayments.setVisibility(View.GONE);

        // Restarts the list chain; it does not wait for the balance recomputation above to finish.
        getTotalItems(userId);
    }
}
