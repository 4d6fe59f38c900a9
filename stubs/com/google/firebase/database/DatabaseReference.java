/* Stand-in for the Firebase Realtime Database SDK (not served here): a location in the tree. */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(mDatabase, join(mPath, path));
    }

    /** A child with a new unique key; such keys sort in creation order. */
    public DatabaseReference push() {
        return child(mDatabase.nextPushKey());
    }

    public String getKey() {
        return key(mPath);
    }

    /** Stores a String, Boolean, Number or Map (nested) here; null removes. */
    public Task<Void> setValue(Object value) {
        return mDatabase.write(mPath, Collections.singletonMap("", value));
    }

    /** Sets the given children, keeping the others. */
    public Task<Void> updateChildren(Map<String, Object> values) {
        return mDatabase.write(mPath, values);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
