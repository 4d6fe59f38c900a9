/* Stand-in for the Firebase Auth SDK (not served here): sign-up password too short. */
package com.google.firebase.auth;

public class FirebaseAuthWeakPasswordException extends FirebaseAuthInvalidCredentialsException {

    private final String mReason;

    public FirebaseAuthWeakPasswordException(String message, String reason) {
        super(message);
        mReason = reason;
    }

    public String getReason() {
        return mReason;
    }
}
