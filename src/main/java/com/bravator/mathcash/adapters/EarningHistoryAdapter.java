/*
 * Shows earning entries in a RecyclerView with two view types: one row per EarningHistory, with
 * log, formatted date and points, plus a load-more row at the end. That row appears while the list
 * holds some entries but fewer than totalItems. Tapping it disables it and calls
 * LoadMoreClickListener, and binding enables it again.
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
import com.bravator.mathcash.models.EarningHistory;
import com.bravator.mathcash.utilities.DateCalendar;

import java.util.List;

/**
 * Lists the earnings; while fewer than totalItems are shown, a last row asks for more.
 */
public class EarningHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Positions below the list size are item rows; the one position after them is the load-more
     * row.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private LoadMoreClickListener loadMoreClickListener;
    private Context context;
    private List<EarningHistory> earningHistoryList;
    /**
     * Total number of entries; it is compared with the list size to decide whether a load-more row
     * is shown.
     */
    private int totalItems;

    public EarningHistoryAdapter(LoadMoreClickListener loadMoreClickListener, Context context, List<EarningHistory> earningHistoryList, int totalItems) {
        this.loadMoreClickListener = loadMoreClickListener;
        this.context = context;
        this.earningHistoryList = earningHistoryList;
        this.totalItems = totalItems;
    }

    @Override
    public int getItemCount() {
        // With 20 of 35 loaded this gives 21 rows; with 35 of 35, or with an empty list, there is
        // no extra row.
        boolean hasMore = !earningHistoryList.isEmpty() && earningHistoryList.size() < totalItems;
        return earningHistoryList.size() + (hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < earningHistoryList.size() ? TYPE_ITEM : TYPE_LOAD_MORE;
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
                    // Disabled so that further taps do not call the listener again before
                    // onBindViewHolder enables the row.
                    v.setEnabled(false);
                    loadMoreClickListener.onLoadMoreClick();
                }
            });
            // The load-more row binds no views, so an empty anonymous holder is enough.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        return new ItemViewHolder(inflater.inflate(R.layout.row_earning_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            EarningHistory earningHistory = earningHistoryList.get(position);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            itemViewHolder.textViewLog.setText(earningHistory.getLog());
            // Shows the create date as abbreviated month, day and year, with 12-hour time and
            // AM/PM.
            itemViewHolder.textViewDate.setText(DateCalendar.convertMillisToDateFormat(earningHistory.getCreateDate(), "MMM dd, yyyy hh:mm a"));
            itemViewHolder.textViewPoints.setText(String.valueOf(earningHistory.getPoints()));
        } else {
            // Enables the load-more row again after its click disabled it.
            holder.itemView.setEnabled(true);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView textViewLog, textViewDate, textViewPoints;

        ItemViewHolder(View view) {
            super(view);
            textViewLog = view.findViewById(R.id.row_earning_history_tv_log);
            textViewDate = view.findViewById(R.id.row_earning_history_tv_date);
            textViewPoints = view.findViewById(R.id.row_earning_history_tv_points);
        }
    }
}
