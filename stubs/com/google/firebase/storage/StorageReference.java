/* Stand-in for the Firebase Storage SDK (not served here): a path in the local bucket folder. */
package com.google.firebase.storage;

import android.net.Uri;

public class StorageReference {

    private final String mPath;

    StorageReference(String path) {
        mPath = path;
    }

    public StorageReference child(String path) {
        return new StorageReference(mPath.isEmpty() ? path : mPath + "/" + path);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(uri, mPath);
    }
}
