/*
 * Shows payment requests in a RecyclerView with two view types: one row per PaymentHistory, with
 * amount, points, manner, remarks, date and status, plus a load-more row at the end. That row
 * appears while the list holds some payments but fewer than numberOfPayments. Tapping it disables
 * it and calls LoadMoreClickListener, and the next bind enables it again.
 */
package com.bravator.mathcash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravator.mathcash.LoadMoreClickListener;
import com.bravator.mathcash.R;
import com.bravator.mathcash.models.PaymentHistory;
import com.bravator.mathcash.utilities.DateCalendar;

import java.util.List;
import java.util.Locale;

/**
 * Lists the payments; while fewer than numberOfPayments are shown, a last row asks for more.
 */
public class PaymentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions below the list size are payment rows; the one position after them is the load-more
     * row.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private LoadMoreClickListener loadMoreClickListener;
    private Context context;
    private String userId;
    private List<PaymentHistory> paymentHistoryList;
    /**
     * Total number of payments; it is compared with the list size to decide whether the load-more
     * row is added.
     */
    private int numberOfPayments;

    public PaymentAdapter(LoadMoreClickListener loadMoreClickListener, Context context, String userId, List<PaymentHistory> paymentHistoryList, int numberOfPayments) {
        this.loadMoreClickListener = loadMoreClickListener;
        this.context = context;
        this.userId = userId;
        this.paymentHistoryList = paymentHistoryList;
        this.numberOfPayments = numberOfPayments;
    }

    @Override
    public int getItemCount() {
        // With 10 of 25 payments loaded this gives 11 rows; with 25 of 25, or with an empty list,
        // there is no extra row.
        boolean hasMore = !paymentHistoryList.isEmpty() && paymentHistoryList.size() < numberOfPayments;
        return paymentHistoryList.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < paymentHistoryList.size() ? TYPE_ITEM : TYPE_LOAD_MORE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LOAD_MORE) {
            View view = inflater.inflate(R.layout.row_load_more, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled so that more taps do not call the listener before onBindViewHolder
                    // enables the row again.
                    v.setEnabled(false);
                    loadMoreClickListener.onLoadMoreClick();
                }
            });
            // The load-more row binds no data, so an empty anonymous holder is enough.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ItemViewHolder(inflater.inflate(R.layout.row_payment, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            PaymentHistory paymentHistory = paymentHistoryList.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            // Locale.US keeps a dot as the decimal separator, and %.2f pads to cents, so an amount
            // of 2.5 prints as "$2.50".
            itemViewHolder.textViewAmount.setText(String.format(Locale.US, "$%.2f (%d points) via %s",
                    paymentHistory.getAmountRequested(), paymentHistory.getPointEquivalent(), paymentHistory.getManner()));
            itemViewHolder.textViewRemarks.setText(paymentHistory.getRemarks());
            itemViewHolder.textViewDate.setText(DateCalendar.convertMillisToDateFormat(paymentHistory.getCreateDate(), "MMM dd, yyyy hh:mm a"));
            // Status 1 shows Paid; every other value, 0 included, shows Pending.
            itemViewHolder.textViewStatus.setText(paymentHistory.getStatus() == 1 ? "Paid" : "Pending");
        } else {
            // Enables the load-more row again after its click disabled it.
            holder.itemView.setEnabled(true);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textViewAmount, textViewRemarks, textViewDate, textViewStatus;

        ItemViewHolder(View view) {
            super(view);
            textViewAmount = view.findViewById(R.id.row_payment_tv_amount);
            textViewRemarks = view.findViewById(R.id.row_payment_tv_remarks);
            textViewDate = view.findViewById(R.id.row_payment_tv_date);
            textViewStatus = view.findViewById(R.id.row_payment_tv_status);
        }
    }
}
