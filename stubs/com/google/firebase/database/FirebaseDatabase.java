/* Stand-in for the Firebase Realtime Database SDK (not served here): one JSON-like tree in memory
 * for the process. Writes apply at once; tasks and listeners hear later on the main thread. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase sInstance;

    /** String, Boolean or Number leaves under TreeMap nodes, or null. */
    private Object mRoot;
    /** Lasting listeners: {query, listener, data last sent}. */
    private final List<Object[]> mWatches = new ArrayList<>();
    private long mPushCount;

    public static synchronized FirebaseDatabase getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseDatabase();
        }
        return sInstance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    Object read(String path) {
        return copy(new DataSnapshot(null, mRoot).child(path).mValue);
    }

    /** Sets each relative path's value, then tells the listeners whose data changed. */
    Task<Void> write(String path, Map<String, ?> values) {
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            mRoot = put(mRoot, Query.segments(Query.join(path, entry.getKey())), 0, copy(entry.getValue()));
        }
        for (Object[] watch : mWatches) {
            DataSnapshot snapshot = ((Query) watch[0]).snapshot();
            if (!Objects.equals(snapshot.mValue, watch[2])) {
                watch[2] = snapshot.mValue;
                send(watch, snapshot, false);
            }
        }
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        post(() -> source.setResult(null));
        return source.getTask();
    }

    void listen(Query query, ValueEventListener listener, boolean once) {
        DataSnapshot snapshot = query.snapshot();
        Object[] watch = {query, listener, snapshot.mValue};
        if (!once) {
            mWatches.add(watch);
        }
        send(watch, snapshot, once);
    }

    /** Posts the data to the watch's listener, unless it is removed first (once: never added). */
    private void send(Object[] watch, DataSnapshot snapshot, boolean once) {
        post(() -> {
            if (once || mWatches.contains(watch)) {
                ((ValueEventListener) watch[1]).onDataChange(snapshot);
            }
        });
    }

    void unlisten(ValueEventListener listener) {
        mWatches.removeIf(watch -> watch[1] == listener);
    }

    /** Unique keys that sort, as strings, in creation order. */
    String nextPushKey() {
        return String.format("-K%015d", ++mPushCount);
    }

    /** Deep copy in tree form, dropping nulls and empty nodes. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> node = new TreeMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = copy(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        } else if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Number) {
            return value;
        }
        throw new IllegalArgumentException("Can't store a " + value.getClass().getName());
    }

    /** The node with the value at segments[i..] replaced; null once empty. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length || (value == null && !(node instanceof Map))) {
            return i == segments.length ? value : node;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>();
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            map.remove(segments[i]);
        } else {
            map.put(segments[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
