/* Stand-in for the Firebase Storage SDK (not served here): an upload progress listener. */
package com.google.firebase.storage;

public interface OnProgressListener<T> {

    void onProgress(T snapshot);
}
