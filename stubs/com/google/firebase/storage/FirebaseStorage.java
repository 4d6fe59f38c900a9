/* Stand-in for the Firebase Storage SDK (not served here): a bucket in <files dir>/firebase-storage. */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage sInstance;

    public static synchronized FirebaseStorage getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseStorage();
        }
        return sInstance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
