/* Stand-in for the Firebase Realtime Database SDK (not served here): a location, maybe ordered
 * by a child's value (values of one type; then by key) and filtered to one value. */
package com.google.firebase.database;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase mDatabase;
    final String mPath;
    private final String mOrderBy;
    private final String mEqualTo;

    Query(FirebaseDatabase database, String path, String orderBy, String equalTo) {
        mDatabase = database;
        mPath = path;
        mOrderBy = orderBy;
        mEqualTo = equalTo;
    }

    /** Fires (later, on the main thread) with the data now and after each change to it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        mDatabase.listen(this, listener, false);
        return listener;
    }

    /** Stops a lasting listener, with the data not yet sent to it. */
    public void removeEventListener(ValueEventListener listener) {
        mDatabase.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        mDatabase.listen(this, listener, true);
    }

    public Query orderByChild(String path) {
        return new Query(mDatabase, mPath, path, mEqualTo);
    }

    /** Keeps the children whose orderByChild child is this value. */
    public Query equalTo(String value) {
        return new Query(mDatabase, mPath, mOrderBy, value);
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object value = mDatabase.read(mPath);
        if (mOrderBy != null && value instanceof Map) {
            List<DataSnapshot> children = (List<DataSnapshot>) new DataSnapshot(null, value).getChildren();
            children.removeIf(child -> mEqualTo != null && !mEqualTo.equals(child.child(mOrderBy).mValue));
            // Stable, so equal values stay in key order.
            children.sort(Comparator.comparing(child -> (Comparable<Object>) child.child(mOrderBy).mValue,
                    Comparator.nullsFirst(Comparator.naturalOrder())));
            Map<String, Object> ordered = new LinkedHashMap<>();
            for (DataSnapshot child : children) {
                ordered.put(child.getKey(), child.mValue);
            }
            value = ordered.isEmpty() ? null : ordered;
        }
        return new DataSnapshot(key(mPath), value);
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    static String[] segments(String path) {
        path = join("", path);
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** Joins two paths, dropping empty segments. */
    static String join(String parent, String child) {
        return (parent + "/" + child).replaceAll("/+", "/").replaceAll("^/|/$", "");
    }
}
