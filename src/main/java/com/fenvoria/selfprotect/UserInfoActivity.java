/*
 * Collects sign-up details, creates an email/password account with FirebaseAuth, and on success
 * requests a verification email. Control runs from createAccount (field checks) to createUser
 * (account creation) to sendVerificationEmail. When the email has been sent, that method's
 * listener writes the form values to the Realtime Database under users/<uid>, signs the user out
 * and returns to LoginActivity. The form values are copied into member fields in createAccount and
 * read back inside the asynchronous listeners, so those fields carry the state between the steps.
 * A failed creation is shown as field errors and toasts, and an existing account sends the user to
 * LoginActivity instead.
 */
package com.fenvoria.selfprotect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity extends AppCompatActivity {

    private static final String TAG = "SIGN_UP";

    private EditText mNameEditText;
    private EditText mNidEditText;
    private EditText mAddresEditText;
    private EditText mPhoneEditText;
    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mConfirmPasswordEditText;
    private CheckBox mAcceptTermsAndConditionCheckBox;

    private String mName;
    private String mNid;
    private String mAddress;
    private String mPhone;
    private String mEmail;
    private String mPassword;
    private String mRetypedPassword;
    /**
     * Uid of the account just created; set in createUser's success listener and written into the
     * stored profile map.
     */
    private String mUserUniqueId;

    private DatabaseReference mUserInfoDatabaseRef;

    private FirebaseAuth mAuth;

    /**
     * Progress dialog shown while the account request runs; setCancelable(false) in
     * initViewAndVariable keeps the user from dismissing it early.
     */
    private ProgressDialog mSignUpDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initViewAndVariable();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Back always leads to LoginActivity and closes this screen, rather than returning to whatever
     * was beneath it.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * Public with a single View parameter, the signature android:onClick requires. Reads every
     * field again on each tap, so the member strings hold the form as it was at the moment of
     * submission.
     */
    public void createAccount(View view) {
        mName = mNameEditText.getText().toString();
        mNid = mNidEditText.getText().toString();
        mAddress = mAddresEditText.getText().toString();
        mPhone = mPhoneEditText.getText().toString();
        mEmail = mEmailEditText.getText().toString();
        mPassword = mPasswordEditText.getText().toString();
        mRetypedPassword = mConfirmPasswordEditText.getText().toString();

        // If any required field is empty nothing happens and no message is shown; the national id
        // is not part of this check, so it may be blank.
        if (isUserInputAll(mName, mAddress, mPhone, mEmail, mPassword, mRetypedPassword)) {

            // Terms are checked before password equality, so when both are wrong only the terms
            // toast appears.
            if (!mAcceptTermsAndConditionCheckBox.isChecked()) {
                Toast.makeText(this, "Please check if you read Terms & Condition", Toast.LENGTH_LONG).show();
            } else if (
                    !mPassword.equals(mRetypedPassword)
            ) {
                Toast.makeText(getApplicationContext(), R.string.please_enter_same_password,
                        Toast.LENGTH_SHORT).show();
            } else {
                createUser();
            }
        }
    }

    /**
     * Shows the dialog, then starts the asynchronous create; both branches of the listener dismiss
     * it. A successful create leaves the new user signed in, which sendVerificationEmail depends
     * on.
     */
    private void createUser() {
        mSignUpDialog.show();
        mAuth.createUserWithEmailAndPassword(mEmail, mPassword)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            sendVerificationEmail();
                            mSignUpDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "please verify your email first and login ", Toast.LENGTH_LONG).show();
                            // The verification request completes only on a later callback, so the
                            // uid is in place when that callback builds the profile map.
                            mUserUniqueId = mAuth.getCurrentUser().getUid();
                            Log.e(TAG, "onComplete: user is created and verification mail sent");
                        } else {

                            mSignUpDialog.dismiss();
                            // Marks the offending field first; the branches below then add a
                            // toast, and for a collision also leave for LoginActivity.
                            showSignUpException(task);
                            if (task.getException() instanceof FirebaseAuthUserCollisionException) {
                                Log.e(TAG, "exception: " + task.getException().getMessage());
                                Toast.makeText(getApplicationContext(), "Your Account is already created. Now Login Please", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                Log.e(TAG, "exception: " + task.getException().getMessage());
                                Toast.makeText(getApplicationContext(), task.getException() + " ", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * Rethrows the task's exception so the catch clauses can dispatch on its type; the
     * weak-password clause must come before the invalid-credentials clause, which is its
     * superclass. If the task holds no exception, throw null raises a NullPointerException, which
     * the last clause catches.
     */
    private void showSignUpException(Task<AuthResult> task) {
        try {
            throw task.getException();
        } catch (FirebaseAuthWeakPasswordException e) {
            mPasswordEditText.setError(e.getReason());
            mPasswordEditText.requestFocus();
        } catch (FirebaseAuthInvalidCredentialsException e) {
            mEmailEditText.setError(e.getMessage());
            mEmailEditText.requestFocus();
        } catch (FirebaseAuthUserCollisionException e) {
            mEmailEditText.setError(e.getMessage());
            mEmailEditText.requestFocus();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void sendVerificationEmail() {
        // Does nothing when no user is signed in, and the form data is then never saved.
        if (!(FirebaseAuth.getInstance().getCurrentUser() == null)) {
            FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                // Built only after the email was sent; if sending fails, the
                                // profile is not written and the user stays signed in on this
                                // screen.
                                Map<String, Object> userInfoMap = new HashMap<>();
                                userInfoMap.put("email", mEmail);
                                userInfoMap.put("name", mName);
                                userInfoMap.put("address", mAddress);
                                userInfoMap.put("phoneNumber", mPhone);
                                userInfoMap.put("nationalId", mNid);
                                // New profiles always start with the phone marked unverified.
                                userInfoMap.put("phoneVerified", false);
                                userInfoMap.put("userUniqueId", mUserUniqueId);
                                Log.e(TAG, "onComplete: sending verification email successful");
                                // Must run before signOut, because saveUserInfoToFireBaseDatabase
                                // reads the current user's uid and after signOut getCurrentUser
                                // returns null.
                                saveUserInfoToFireBaseDatabase(userInfoMap);
                                // Signing out makes the user log in again through LoginActivity
                                // after verifying.
                                FirebaseAuth.getInstance().signOut();
                                Log.e(TAG, "signed out user");
                                goToLoginActivity();
                            } else {
                                Log.e(TAG, "error in sending verification mail: " + task.getException().getMessage());
                                Toast.makeText(UserInfoActivity.this, "Error in sending verfiication mail, Please try again!", Toast.LENGTH_SHORT).show();
                                Toast.makeText(getApplicationContext(), task.getException().getMessage() + " ", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void goToLoginActivity() {
        startActivity(new Intent(UserInfoActivity.this, LoginActivity.class));
        finish();
    }

    private void saveUserInfoToFireBaseDatabase(Map<String, Object> userInfoMap) {
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // updateChildren merges these keys into users/<uid>, replacing the listed ones and keeping
        // any others. The write is not awaited, so the log below does not mean it completed.
        mUserInfoDatabaseRef.child("users").child(userId).updateChildren(userInfoMap);
        Log.e(TAG, "onComplete: saved user info to fireabse");
    }

    private void initViewAndVariable() {
        mAuth = FirebaseAuth.getInstance();
        mUserInfoDatabaseRef = FirebaseDatabase.getInstance().getReference();
        mNameEditText = findViewById(R.id.activity_user_info_name_edit_text);
        mNidEditText = findViewById(R.id.activity_user_info_nid_edit_text);
        mAddresEditText = findViewById(R.id.activity_user_info_address_edit_text);
        mPhoneEditText = findViewById(R.id.activity_user_info_phone_edit_text);
        mEmailEditText = findViewById(R.id.activity_user_info_mail_edit_text);
        mPasswordEditText = findViewById(R.id.activity_user_info_password_edit_text);
        mConfirmPasswordEditText = findViewById(R.id.activity_user_info_retype_password_edit_text);
        mAcceptTermsAndConditionCheckBox = findViewById(R.id.activity_user_info_accept_check_box);

        mSignUpDialog = new ProgressDialog(this);
        mSignUpDialog.setMessage("Creating your account...");
        mSignUpDialog.setCancelable(false);
    }

    /**
     * Exact comparison with the empty string, so a field holding only spaces counts as filled.
     * Example: a name of " " with the other five filled returns true.
     */
    private boolean isUserInputAll(String name, String address, String phone, String email, String password, String retypedPsw) {
        return !name.equals("") && !address.equals("") && !phone.equals("") && !email.equals("") && !password.equals("") && !retypedPsw.equals("");
    }

    public void showPrivacyPolicyAlertDialog(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflaterAndroid = (LayoutInflater) getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent because the AlertDialog supplies the window; the close icon and
        // the WebView are looked up in this view, not in the activity.
        View mView = layoutInflaterAndroid.inflate(R.layout.dialog_privacy_policy_alert, null);
        builder.setView(mView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();

        ImageView closeDialog = mView.findViewById(R.id.close_privacy_policy_dialog_imageview);
        WebView webView = mView.findViewById(R.id.privacy_policy_webview);
        // Loads a bundled HTML file from the app's assets folder, so no network is needed.
        webView.loadUrl("file:///android_asset/privacy_policy.html");

        closeDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
