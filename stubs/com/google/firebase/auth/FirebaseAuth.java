/* Stand-in for the Firebase Auth SDK (not served here): email/password accounts, the signed-in
 * user and the mails sent, in memory for the process; results come later on the main thread. */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    private static FirebaseAuth sInstance;

    /** By lower-cased email. */
    private final Map<String, FirebaseUser> mAccounts = new HashMap<>();
    private final List<AuthStateListener> mListeners = new ArrayList<>();
    final List<String> mVerificationEmails = new ArrayList<>();
    private final List<String> mResetEmails = new ArrayList<>();
    private FirebaseUser mCurrentUser;

    /** Told on registration and after each sign-in and sign-out. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAuth();
        }
        return sInstance;
    }

    /**
     * Null at each process start here, as no session is stored; the real SDK keeps the signed-in
     * user across app restarts.
     */
    public FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    /** Creates the account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        // An empty email or password fails the returned task here, as a bad format or a weak
        // password, while the real SDK throws IllegalArgumentException from the call itself.
        return later(() -> {
            checkFormat(email);
            if (password.length() < 6) {
                String reason = "Password should be at least 6 characters";
                throw new FirebaseAuthWeakPasswordException("Weak password: " + reason, reason);
            } else if (mAccounts.containsKey(email.toLowerCase())) {
                throw new FirebaseAuthUserCollisionException("This email address is already in use.");
            }
            FirebaseUser user = new FirebaseUser(UUID.randomUUID().toString(), email, password);
            mAccounts.put(email.toLowerCase(), user);
            return signIn(user);
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return later(() -> {
            FirebaseUser user = account(email);
            if (!user.mPassword.equals(password)) {
                throw new FirebaseAuthInvalidCredentialsException("The password is wrong.");
            }
            return signIn(user);
        });
    }

    public void signOut() {
        signIn(null);
    }

    public void addAuthStateListener(final AuthStateListener listener) {
        mListeners.add(listener);
        post(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        mListeners.remove(listener);
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return later(() -> {
            mResetEmails.add(account(email).getEmail());
            return null;
        });
    }

    /** Outside world: addresses verification mails went to, oldest first. */
    public List<String> getSentVerificationEmails() {
        // This method, getSentPasswordResetEmails and openVerificationLink have no counterpart in
        // the real FirebaseAuth, which sends actual mail instead of recording the addresses.
        return new ArrayList<>(mVerificationEmails);
    }

    /** Outside world: addresses password reset mails went to, oldest first. */
    public List<String> getSentPasswordResetEmails() {
        return new ArrayList<>(mResetEmails);
    }

    /** Outside world: what the verification mail's link does. */
    public void openVerificationLink(String email) throws FirebaseAuthException {
        account(email).mEmailVerified = true;
    }

    /** Runs work later on the main thread; its result or exception completes the task. */
    <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        post(() -> {
            try {
                source.setResult(work.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    private AuthResult signIn(final FirebaseUser user) {
        mCurrentUser = user;
        for (final AuthStateListener listener : new ArrayList<>(mListeners)) {
            post(() -> listener.onAuthStateChanged(this));
        }
        return () -> user;
    }

    private FirebaseUser account(String email) throws FirebaseAuthException {
        checkFormat(email);
        FirebaseUser user = mAccounts.get(email.toLowerCase());
        if (user == null) {
            throw new FirebaseAuthInvalidCredentialsException("No account has this email address.");
        }
        return user;
    }

    private static void checkFormat(String email) throws FirebaseAuthException {
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new FirebaseAuthInvalidCredentialsException("The email address is badly formatted.");
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
