/* Stand-in for the Firebase Auth SDK (not served here): one account, kept in memory. */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {

    private final String mUid;
    private final String mEmail;
    final String mPassword;
    boolean mEmailVerified;

    FirebaseUser(String uid, String email, String password) {
        mUid = uid;
        mEmail = email;
        mPassword = password;
    }

    public String getUid() {
        return mUid;
    }

    public String getEmail() {
        return mEmail;
    }

    /** False until FirebaseAuth.openVerificationLink. */
    public boolean isEmailVerified() {
        return mEmailVerified;
    }

    /** Records a verification mail to this address. */
    public Task<Void> sendEmailVerification() {
        final FirebaseAuth auth = FirebaseAuth.getInstance();
        return auth.later(() -> {
            auth.mVerificationEmails.add(mEmail);
            return null;
        });
    }
}
