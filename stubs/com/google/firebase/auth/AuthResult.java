/* Stand-in for the Firebase Auth SDK (not served here): the result of a sign-up or sign-in. */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
