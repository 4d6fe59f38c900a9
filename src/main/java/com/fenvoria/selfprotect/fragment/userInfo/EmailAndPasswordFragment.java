/*
 * Registers a new account with email and password through Firebase Authentication, then sends a
 * verification email, marks the user as registered in preferences, signs out and opens the login
 * screen. A button click runs createUser, which checks that all three fields are filled, the terms
 * box is ticked and both passwords match before asking Firebase to create the user. A successful
 * creation signs the new user in, which fires the auth state listener added in onStart. That
 * listener, not the create callback, drives sendVerificationEmail and every step after it. The
 * listener is removed in onStop, so only a started fragment reacts.
 */
package com.fenvoria.selfprotect.fragment.userInfo;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenvoria.selfprotect.LoginActivity;
import com.fenvoria.selfprotect.MainActivity;
import com.fenvoria.selfprotect.R;

public class EmailAndPasswordFragment extends Fragment {

    private String mUserUniqueId;
    private FirebaseAuth mAuth;
    /**
     * The same instance must be passed to both addAuthStateListener and removeAuthStateListener,
     * so it is created once in onCreate and kept here.
     */
    public AuthenticationDetector mAuthListener;
    private FirebaseUser mUser;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private Button mCreateUserButton;
    private CheckBox mAcceptTermsAndConditionCheckBox;
    /**
     * These three are refilled from the text fields on each createUser call and read only inside
     * that call.
     */
    private String mEmail;
    private String mPassword;
    private String mRetypedPassword;
    private DatabaseReference mUserInfoDatabaseRef;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up here rather than in onStart so the auth object and listener already exist when
        // onStart registers the listener.
        mAuth = FirebaseAuth.getInstance();
        mUser = mAuth.getCurrentUser();
        mAuthListener = new AuthenticationDetector();

        //get database reference
        mUserInfoDatabaseRef = FirebaseDatabase.getInstance().getReference();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_email_and_password, container, false);

        // Must run before the listener is set below, since mCreateUserButton is null until
        // initView assigns it.
        initView(view);

        mCreateUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createUser();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        //Starting Authentication Listener
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Added again by onStart, so a stopped screen no longer reacts to auth changes.
        mAuth.removeAuthStateListener(mAuthListener);
    }


    /**
     * Firebase calls this once when it is registered and again on each sign-in or sign-out.
     * Because of the call at registration, a user already signed in when the fragment starts is
     * sent the email, signed out and taken to login without pressing the button.
     */
    private class AuthenticationDetector implements FirebaseAuth.AuthStateListener {
        @Override
        public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
            // The null check ignores the call that follows signOut in sendVerificationEmail, so
            // the send-and-leave flow runs once per sign-in.
            if (firebaseAuth.getCurrentUser() != null) {
                sendVerificationEmail();
            }
        }
    }

    /**
     * Each id must exist in the inflated layout, or its field stays null and the first use of it
     * throws.
     */
    private void initView(View view) {
        mEmailEditText = view.findViewById(R.id.fragment_email_edit_text);
        mPasswordEditText = view.findViewById(R.id.fragment_password_edit_text);
        mConfirmPasswordEditText = view.findViewById(R.id.fragment_retype_password_edit_text);
        mCreateUserButton = view.findViewById(R.id.fragment_email_and_password_create_user_button);
        mAcceptTermsAndConditionCheckBox = view.findViewById(R.id.fragment_email_and_password_terms_and_condition_check_box);
    }

    private void createUser() {
        // getText().toString() yields an empty string for an empty field, which is what
        // isUserInputAll tests for.
        mEmail = mEmailEditText.getText().toString();
        mPassword = mPasswordEditText.getText().toString();
        mRetypedPassword = mConfirmPasswordEditText.getText().toString();

        //if the user input field is not empty and check box is checked
        if (isUserInputAll(mEmail, mPassword, mRetypedPassword) && mAcceptTermsAndConditionCheckBox.isChecked()) {
            // Compared exactly, so a trailing space in one field makes them differ. This runs only
            // after the emptiness and checkbox test, so an empty form shows the all-fields
            // message, not the mismatch one.
            if (mPassword.equals(mRetypedPassword)) {

                // Creating a new user
                mAuth.createUserWithEmailAndPassword(mEmail, mPassword)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {

                                // If sign in fails, display a message to the user. If sign in succeeds
                                // the auth state listener will be notified and logic to handle the
                                // signed in user can be handled in the listener.
                                if (task.isSuccessful()) {
                                    Toast.makeText(getContext(), "A Verification Mail is sent ", Toast.LENGTH_LONG).show();
                                    // getCurrentUser is not null here because a successful
                                    // creation leaves the new user signed in.
                                    mUserUniqueId = mAuth.getCurrentUser().getUid();

                                } else if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                    // An email that already has an account lands here; the message
                                    // asks the user to verify and log in instead of registering
                                    // again.
                                    Toast.makeText(getContext(), "We have sent you a verification link to your email. Please Verify first and login", Toast.LENGTH_SHORT).show();

                                } else {
                                    // Concatenating the exception shows its toString, which
                                    // includes the exception class name as well as its message.
                                    Toast.makeText(getContext(), task.getException() + " ", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            } else {
                Toast.makeText(getContext(), R.string.please_enter_same_password, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.please_enter_all_fields, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * sends email for verification
     */
    private void sendVerificationEmail() {

        // This is called only from the listener after its non-null check, so the current user is
        // the one just signed in. The callback runs once the send has finished.
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getContext(), "You Are Successfully Registered", Toast.LENGTH_LONG).show();
                            saveUserInfoToFireBaseDatabase();
                            // Signing out fires the listener again with no user, which it ignores.
                            // goToLoginActivity then sets the registered flag and starts
                            // LoginActivity.
                            FirebaseAuth.getInstance().signOut();
                            goToLoginActivity();
                        } else {
                            // On failure the user stays signed in and this screen stays open,
                            // showing the exception's message.
                            Toast.makeText(getContext(), task.getException().getMessage() + " ", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void saveUserInfoToFireBaseDatabase() {
    }

    //This method set user info on Preferences
    private void goToLoginActivity() {
        // The registered flag is written before LoginActivity starts. The hosting activity is not
        // finished, so it remains on the back stack.
        setUserInfo();
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    //marks the user as registered in preferences
    private void setUserInfo() {
        // Goes through a static field on MainActivity, so that field has to be set up before
        // registration reaches this point.
        MainActivity.sUserInfoPreferences.registerUser(true);
    }

    /**
     * Checks if use input text u to email, password and confirmpassword fields are empty or not
     *
     * @param email
     * @param password
     * @param retypedPassword
     * @return
     */
    private boolean isUserInputAll(String email, String password, String retypedPassword) {

        return !(email.equals("") || password.equals("") || retypedPassword.equals(""));
    }

}
