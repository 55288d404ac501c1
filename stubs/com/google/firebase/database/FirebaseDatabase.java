// Stand-in for Firebase Realtime Database's FirebaseDatabase (not served by the registry):
// one in-memory tree per process, with the listeners registered on it; callbacks go to the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Key order: keys that are 32-bit ints first, numerically, then the others as strings. */
    static final Comparator<String> KEYS = (a, b) -> {
        Integer x = asInt(a), y = asInt(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    /** Stored nodes are never changed after storing (copy on write): null, Long, Double, Boolean, String or a TreeMap. */
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean once;
        boolean active = true;

        Registration(Query query, ValueEventListener listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<>());
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long v = Long.parseLong(key);
        return v == (int) v ? (int) v : null;
    }

    /** Writes a value; null or empty removes. Emptying the whole tree also ends every listener (a fresh database). */
    synchronized void write(List<String> path, Object value, DatabaseReference ref,
                            DatabaseReference.CompletionListener completion) {
        Object node = toNode(value, System.currentTimeMillis());
        // The real database keeps its listeners attached when the root is removed and sends them a
        // null snapshot.
        if (path.isEmpty() && node == null) {
            for (Registration r : registrations) r.active = false;
            registrations.clear();
        }
        Object old = root;
        root = put(root, path, 0, node);
        for (Registration r : registrations) {
            if (r.once) continue;
            Object after = r.query.select(root);
            if (!Objects.equals(r.query.select(old), after)) deliver(r, after);
        }
        // Completion always reports success here, never a DatabaseError as the real database can,
        // and onCancelled is never called.
        if (completion != null) post(() -> completion.onComplete(null, ref));
    }

    synchronized void listen(Query query, ValueEventListener listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        registrations.add(r);
        deliver(r, query.select(root));
    }

    /**
     * Removes the listener from every query it was added to, unlike the real removeEventListener,
     * which detaches it only from the query it is called on.
     */
    synchronized void unlisten(ValueEventListener listener) {
        registrations.removeIf(r -> {
            if (r.listener != listener) return false;
            r.active = false;
            return true;
        });
    }

    private void deliver(Registration r, Object value) {
        DataSnapshot snapshot = new DataSnapshot(r.query.key(), value);
        post(() -> {
            synchronized (this) {
                if (!r.active) return;
                if (r.once) {
                    r.active = false;
                    registrations.remove(r);
                }
            }
            r.listener.onDataChange(snapshot);
        });
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    static Object at(Object node, List<String> path) {
        for (String key : path) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (node instanceof Map) map.putAll((Map<String, ?>) node);
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) map.remove(path.get(i));
        else map.put(path.get(i), child);
        return map.isEmpty() ? null : map;
    }

    /** Turns what the app writes into stored form: whole numbers Long, Maps and POJOs (bean getters) nodes. */
    private static Object toNode(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Number) {
            if (!(v instanceof Double || v instanceof Float)) return ((Number) v).longValue();
            double d = ((Number) v).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9e18 ? (Object) (long) d : (Object) d;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        TreeMap<String, Object> map = new TreeMap<>(KEYS);
        if (v instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) v;
            // TIMESTAMP becomes the device clock at write time here; the real database fills in
            // the server's time.
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) return now;
            for (Map.Entry<?, ?> e : in.entrySet()) putChild(map, String.valueOf(e.getKey()), e.getValue(), now);
        } else if (v instanceof List) {
            List<?> in = (List<?>) v;
            for (int i = 0; i < in.size(); i++) putChild(map, String.valueOf(i), in.get(i), now);
        } else {
            try {
                // Annotations such as @Exclude and @PropertyName are ignored here, unlike the real
                // mapper, which honours them.
                for (Method m : v.getClass().getMethods()) {
                    String n = m.getName();
                    int p = n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0;
                    if (p == 0 || n.length() == p || m.getParameterCount() > 0
                            || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) continue;
                    putChild(map, Character.toLowerCase(n.charAt(p)) + n.substring(p + 1), m.invoke(v), now);
                }
                for (Field f : v.getClass().getFields()) {
                    if (!Modifier.isStatic(f.getModifiers()) && !map.containsKey(f.getName())) {
                        putChild(map, f.getName(), f.get(v), now);
                    }
                }
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not serialize " + v.getClass().getName(), e);
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putChild(TreeMap<String, Object> map, String key, Object value, long now) {
        Object node = toNode(value, now);
        if (node != null) map.put(key, node);
    }
}
