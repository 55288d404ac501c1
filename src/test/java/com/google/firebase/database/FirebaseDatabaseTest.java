/*
 * Pins down how the in-memory database orders, limits, stores and delivers data, using the query
 * shapes the app's screens rely on. Each test starts from an empty database and reads results
 * through keys, which attaches a single-value listener and runs the main looper until it fires.
 * Ordering by a child, a start value and a count limit are checked for the match search and the
 * paged history. Value types, key order and deletes are checked for stored data, and a standing
 * listener's lifetime for live reads.
 */
package com.google.firebase.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravator.mathcash.TestSupport;
import com.bravator.mathcash.models.FunWithMathPlayers;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules of the in-memory database that the app's screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseDatabaseTest {
    /**
     * One root reference shared by every test in the class; the data behind it is cleared before
     * each test.
     */
    private final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

    @Before
    public void setUp() {
        TestSupport.clearDatabase();
    }

    /** Runs a query once and gives its children's keys in the order delivered. */
    private static List<String> keys(Query query) {
        List<String> keys = new ArrayList<>();
        boolean[] done = {false};
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Children are added in the order the query delivers them, so the list records
                // ordering as well as membership.
                for (DataSnapshot d : snapshot.getChildren()) keys.add(d.getKey());
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idleUntil(() -> done[0]);
        return keys;
    }

    @Test
    public void opponentSearchTakesTwentyOldestMatchesFromTheMinimumCreateDate() {
        long t = 1_000_000L;
        // Entry u i gets t + 100 - i, so higher numbers are older: u24 holds t + 76 and u0 holds t
        // + 100.
        for (int i = 0; i < 25; i++) root.child("oneVoneMatch/u" + i + "/createDate").setValue(t + 100 - i);
        // Just under the minimum, so startAt(t) must leave it out.
        root.child("oneVoneMatch/old/createDate").setValue(t - 1);
        // Has no createDate at all, so the query ordered on it and starting at t must leave it out
        // too.
        root.child("oneVoneMatch/none/opponent").setValue("0");
        // A server timestamp becomes the current clock time, far above t + 100, so this entry
        // sorts last.
        root.child("oneVoneMatch/now").setValue(new HashMap<>(Map.of("createDate", ServerValue.TIMESTAMP)));

        Long minimum = t;
        List<String> found = keys(root.child("oneVoneMatch").orderByChild("createDate").startAt(minimum).limitToFirst(20));

        // The twenty oldest from t upward: u24 at t + 76 through u5 at t + 95.
        assertEquals(20, found.size());
        assertEquals("u24", found.get(0));
        assertEquals("u5", found.get(19));
        // Starting at t + 96 with no limit leaves u4 down to u0 and then the timestamped entry.
        assertEquals(List.of("u4", "u3", "u2", "u1", "u0", "now"),
                keys(root.child("oneVoneMatch").orderByChild("createDate").startAt(t + 96)));
    }

    @Test
    public void earningHistoryPagesNewestFirstByReversedCreateDate() {
        for (int i = 1; i <= 30; i++) {
            Map<String, Object> point = new HashMap<>();
            point.put("createDate", 5000L + i);
            point.put("reversedCreateDate", -(5000L + i));
            point.put("points", 10);
            root.child("userPoints/me/p" + i).setValue(point);
        }
        Query byDate = root.child("userPoints/me").orderByChild("reversedCreateDate");
        assertEquals(List.of("p30"), keys(byDate.limitToFirst(1)));

        // A page of 21 starting at -5030 runs from p30 down to p10.
        List<String> page = keys(byDate.startAt(-5030L).limitToFirst(21));
        assertEquals(21, page.size());
        assertEquals("p30", page.get(0));
        assertEquals("p10", page.get(20));
        // The next page starts at p10's own value, -5010, so p10 repeats and only p10 to p1
        // follow, 10 keys.
        assertEquals(10, keys(byDate.startAt(-5010L).limitToFirst(21)).size());
    }

    @Test
    public void valuesAreStoredAsTheRealDatabaseGivesThem() {
        FunWithMathPlayers player = new FunWithMathPlayers();
        player.setScore(7);
        player.setIsPrizeGiven(true);
        root.child("m/players/a").setValue(player);
        root.child("m/n/2.5").setValue(2.5);
        root.child("m/n/10").setValue(3.0);
        root.child("m/n/9").setValue("nine");
        root.child("m/gone").setValue("x");
        root.child("m/gone").setValue(null);

        DataSnapshot[] seen = new DataSnapshot[1];
        root.child("m").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                seen[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        TestSupport.idleUntil(() -> seen[0] != null);
        DataSnapshot m = seen[0];
        // An int written through a model object comes back as a Long.
        assertEquals(7L, m.child("players/a/score").getValue());
        assertEquals(true, m.child("players").child("a").child("isPrizeGiven").getValue());
        assertEquals(2.5, m.child("n/2.5").getValue());
        // A whole-number double such as 3.0 comes back as the Long 3.
        assertEquals(3L, m.child("n/10").getValue());
        // Integer-like keys sort first and numerically, so 9 comes before 10, and a key such as
        // 2.5 follows them.
        assertEquals(List.of("9", "10", "2.5"), keys(root.child("m/n")));
        assertEquals(3, m.child("n").getChildrenCount());
        // Writing null deletes the node.
        assertFalse(m.child("gone").exists());
        assertEquals(List.of("a"), keys(root.child("m/players").orderByKey().equalTo("a").limitToFirst(1)));
    }

    @Test
    public void valueListenerHearsWritesBelowItUntilRemoved() {
        List<Object> heard = new ArrayList<>();
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The first call carries the state at attach time, when nothing is stored, so
                // heard starts with null.
                heard.add(snapshot.child("premiumTickets").getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        Query user = root.child("users/me");
        user.addValueEventListener(listener);
        TestSupport.idleUntil(() -> heard.size() == 1);
        root.child("users/me/premiumTickets").setValue(3);
        // A write under another user does not reach the listener on users/me, so only one more
        // call is heard.
        root.child("users/other/premiumTickets").setValue(4);
        TestSupport.idleUntil(() -> heard.size() == 2);
        assertEquals(3L, heard.get(1));

        boolean[] completed = {false};
        user.removeEventListener(listener);
        // The completion callback gets a null error on success; the listener was removed first, so
        // the delete adds nothing to heard.
        root.child("users/me").setValue(null, (error, ref) -> completed[0] = error == null);
        TestSupport.idleUntil(() -> completed[0]);
        assertEquals(2, heard.size());
        assertTrue(heard.get(0) == null);
    }
}
