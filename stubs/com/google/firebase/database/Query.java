// Stand-in for Firebase Realtime Database's Query (not served by the registry): ordering by key or
// by a child's value (null < false < true < numbers < strings < objects, ties by key), startAt,
// equalTo and limitToFirst over the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    final FirebaseDatabase db;
    final List<String> path;
    private boolean ordered;
    private List<String> orderChild; // null: by key
    private Object start;
    private Object equal;
    private int limit;

    Query(FirebaseDatabase db, List<String> path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Each call replaces the earlier setting; the real Query throws IllegalArgumentException for a
     * second orderBy, a second limit, or a repeated startAt/equalTo.
     */
    private Query copy() {
        Query q = new Query(db, path);
        q.orderChild = orderChild;
        q.start = start;
        q.equal = equal;
        q.limit = limit;
        q.ordered = true;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderChild = null;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = split(child);
        return q;
    }

    public Query startAt(double value) {
        Query q = copy();
        q.start = value;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.equal = value;
        return q;
    }

    /**
     * A limit of zero or less means no limit here, whereas the real limitToFirst throws for it.
     */
    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public void addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(listener);
    }

    String key() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    static List<String> split(String path) {
        List<String> keys = new ArrayList<>(Arrays.asList(path.split("/")));
        keys.removeIf(String::isEmpty);
        return keys;
    }

    /** This query's data in a tree: the node itself, or its children in query order, filtered and limited. */
    Object select(Object root) {
        Object node = FirebaseDatabase.at(root, path);
        if (!ordered || !(node instanceof Map)) return node;
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        entries.sort((a, b) -> {
            int c = orderChild == null ? 0 : compare(sortValue(a), sortValue(b));
            return c != 0 ? c : FirebaseDatabase.KEYS.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) {
            if (limit > 0 && result.size() == limit) break;
            if ((start == null || compareTo(e, start) >= 0) && (equal == null || compareTo(e, equal) == 0)) {
                result.put(e.getKey(), e.getValue());
            }
        }
        return result.isEmpty() ? null : result;
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        return FirebaseDatabase.at(e.getValue(), orderChild);
    }

    private int compareTo(Map.Entry<String, Object> e, Object bound) {
        return orderChild == null ? FirebaseDatabase.KEYS.compare(e.getKey(), String.valueOf(bound))
                : compare(sortValue(e), bound);
    }

    private static int rank(Object v) {
        return v == null ? 0 : Boolean.FALSE.equals(v) ? 1 : Boolean.TRUE.equals(v) ? 2
                : v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        return ra == 4 ? ((String) a).compareTo((String) b) : 0;
    }
}
