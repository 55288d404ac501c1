// Stand-in for Firebase Realtime Database's DatabaseReference (not served by the registry):
// a path in the in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, List<String> path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        childPath.addAll(split(pathString));
        return new DatabaseReference(db, childPath);
    }

    public void setValue(Object value) {
        db.write(path, value, this, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.write(path, value, this, listener);
    }

    public void removeValue(CompletionListener listener) {
        db.write(path, null, this, listener);
    }
}
