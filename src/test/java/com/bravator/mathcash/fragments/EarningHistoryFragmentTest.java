/*
 * Checks the earning history list on the main screen against a database filled by the test. The
 * first load shows the twenty newest entries and one further row that loads the rest when clicked.
 * An empty history instead shows a button that opens the offers screen for the logged-in user.
 * setUp clears the database before each test, so the empty case needs no writes.
 */
package com.bravator.mathcash.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravator.mathcash.FunWithMathOfferActivity;
import com.bravator.mathcash.MainActivity;
import com.bravator.mathcash.MainActivityTest;
import com.bravator.mathcash.R;
import com.bravator.mathcash.TestSupport;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EarningHistoryFragmentTest {

    @Before
    public void setUp() {
        TestSupport.clearDatabase();
    }

    @Test
    public void listsTwentyNewestFirstThenTheRestOnLoadMore() {
        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        for (int i = 1; i <= 25; i++) {
            // Entry i gets the base time plus i seconds, and reversedCreateDate is its negative,
            // so ascending order on the reversed field puts entry 25 first.
            long createDate = 1700000000000L + i * 1000L;
            Map<String, Object> point = Map.of("createDate", createDate, "reversedCreateDate", -createDate,
                    "points", i, "balance", i, "code", "ads", "log", "entry " + i);
            // Keys run from k11 to k35, all of the same length, so their order as strings matches
            // i.
            db.child("userPoints/u1/k" + (10 + i)).setValue(point);
        }
        db.child("users/u1/pointsCount").setValue(25);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivityTest.loginIntent("u1")).setup().get();
        RecyclerView recyclerView = activity.findViewById(R.id.fragment_history_recyclerview);
        TestSupport.idleUntil(() -> recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0);

        // Twenty entries plus one extra row; that row, at position 20, is the one clicked below to
        // load the rest.
        assertEquals(21, recyclerView.getAdapter().getItemCount());
        // Newest first means position p holds entry 25 minus p, so position 19 holds entry 6.
        assertEquals("entry 6", logAt(recyclerView, 19));
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_history_progressbar).getVisibility());

        // Scrolling first gives position 20 an attached holder whose item view can be clicked.
        recyclerView.scrollToPosition(20);
        TestSupport.idleUntil(() -> recyclerView.findViewHolderForAdapterPosition(20) != null);
        recyclerView.findViewHolderForAdapterPosition(20).itemView.performClick();
        // After the load the extra row is gone: 25 rows, one for each entry.
        TestSupport.idleUntil(() -> recyclerView.getAdapter().getItemCount() == 25);

        for (int position = 0; position < 25; position++) {
            assertEquals("entry " + (25 - position), logAt(recyclerView, position));
        }
    }

    @Test
    public void emptyHistoryEarnNowOpensTheOffers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, MainActivityTest.loginIntent("u1")).setup().get();
        View noEarnings = activity.findViewById(R.id.fragment_history_ll_no_earnings);
        TestSupport.idleUntil(() -> noEarnings.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_history_progressbar).getVisibility());

        activity.findViewById(R.id.fragment_history_button_earn_now).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FunWithMathOfferActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("u1", intent.getStringExtra("userId"));
    }

    /**
     * Creates and binds a holder straight from the adapter, with the view type the adapter gives
     * for that position, so any position can be read whether or not its row is on screen.
     */
    private static String logAt(RecyclerView recyclerView, int position) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(recyclerView, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return ((TextView) holder.itemView.findViewById(R.id.row_earning_history_tv_log)).getText().toString();
    }
}
