/*
 * Binds one row per PlayersResult, showing rank, name, score and time left; the list is displayed
 * in the order it was given. The row count is the list size, with no extra rows.
 */
package com.bravator.mathcash.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravator.mathcash.R;
import com.bravator.mathcash.models.PlayersResult;

import java.util.List;

public class PlayersResultAdapter extends RecyclerView.Adapter<PlayersResultAdapter.ViewHolder> {

    private Context context;
    private List<PlayersResult> playersResultList;

    public PlayersResultAdapter(Context context, List<PlayersResult> playersResultList) {
        this.context = context;
        this.playersResultList = playersResultList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.row_players_result, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PlayersResult playersResult = playersResultList.get(position);
        // The rank comes from the position alone, so the list must already be sorted best first;
        // players with equal results still get different ranks.
        holder.textViewRank.setText(String.valueOf(position + 1));
        holder.textViewName.setText(playersResult.getName());
        // The score is shown as stored, followed by " pts".
        holder.textViewScore.setText(playersResult.getScore() + " pts");
        // The time left is shown as stored, followed by "s left"; no unit conversion is done here.
        holder.textViewTimeLeft.setText(playersResult.getTimeLeft() + "s left");
    }

    @Override
    public int getItemCount() {
        return playersResultList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView textViewRank, textViewName, textViewScore, textViewTimeLeft;

        ViewHolder(View itemView) {
            super(itemView);
            textViewRank = itemView.findViewById(R.id.row_players_result_tv_rank);
            textViewName = itemView.findViewById(R.id.row_players_result_tv_name);
            textViewScore = itemView.findViewById(R.id.row_players_result_tv_score);
            textViewTimeLeft = itemView.findViewById(R.id.row_players_result_tv_time_left);
        }
    }
}
