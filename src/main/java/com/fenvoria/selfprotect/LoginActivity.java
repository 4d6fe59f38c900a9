/*
 * Chooses the first screen and signs a user in by email and password. onCreate sends a user who is
 * still signed in and verified straight to MainActivity; anyone else gets the intro slider and the
 * form. login checks the two fields and signs in through FirebaseAuth. A verified sign-in leads to
 * saveUserInfoAndGoToMainActivity, which reads the user's record once and copies name and phone
 * into UserSetttingsPreference before opening MainActivity, so the home screen finds them stored.
 * An unverified sign-in is undone at once.
 */
package com.fenvoria.selfprotect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvoria.selfprotect.adapter.SliderAdapter;
import com.fenvoria.selfprotect.config.Constant;
import com.fenvoria.selfprotect.dialog.SelfProtectAlertDialog;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Launcher: the intro pages and the login form. Only an account whose email was verified gets
 * in; its name and phone are copied from users/<uid> into the preferences first.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Assigned only after the form is inflated; the early return for a verified user leaves both
     * fields null.
     */
    private EditText mEmailEditText;
    private EditText mPasswordEditText;

    private FirebaseAuth mAuth;
    private UserSetttingsPreference mUserSettingsPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        mUserSettingsPreference = new UserSetttingsPreference(this);

        // A verified user who is still signed in goes straight to the home screen.
        FirebaseUser user = mAuth.getCurrentUser();
        // A user who is signed in but unverified falls through to the form, the same rule login
        // applies.
        if (user != null && user.isEmailVerified()) {
            goToMainActivity();
            // Skips setContentView and all listener wiring; goToMainActivity has already finished
            // this activity.
            return;
        }

        setContentView(R.layout.activity_login);
        ViewPager sliderViewPager = findViewById(R.id.login_view_pager);
        sliderViewPager.setAdapter(new SliderAdapter(this));
        mEmailEditText = findViewById(R.id.login_email_edit_text);
        mPasswordEditText = findViewById(R.id.login_password_edit_text);

        findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.login_forgot_password_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes whatever email is in the field, trimmed and possibly empty, to the
                // recovery dialog.
                new SelfProtectAlertDialog(LoginActivity.this)
                        .showRecoverPasswordAlertDialogBox(mEmailEditText.getText().toString().trim());
            }
        });
        findViewById(R.id.login_create_account_text_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, UserInfoActivity.class));
                // Finishing here means Back from the sign-up screen does not return to this form.
                finish();
            }
        });
    }

    private void login() {
        String email = mEmailEditText.getText().toString().trim();
        // The password is not trimmed, so spaces in it are kept as typed.
        String password = mPasswordEditText.getText().toString();
        // A blank email after trimming, or an empty password, stops here without any call to
        // FirebaseAuth.
        if (email.equals("") || password.equals("")) {
            Toast.makeText(this, R.string.please_enter_email_and_password, Toast.LENGTH_SHORT).show();
            return;
        }

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (!task.isSuccessful()) {
                            // Shows the exception's message from FirebaseAuth as it is, for
                            // example a wrong-password error.
                            Toast.makeText(LoginActivity.this, task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        } else if (mAuth.getCurrentUser().isEmailVerified()) {
                            saveUserInfoAndGoToMainActivity(mAuth.getCurrentUser().getUid());
                        } else {
                            Toast.makeText(LoginActivity.this, "Please verify your email first, then login", Toast.LENGTH_LONG).show();
                            // After signing out, getCurrentUser returns null, so the next launch
                            // shows this form again.
                            mAuth.signOut();
                        }
                    }
                });
    }

    private void saveUserInfoAndGoToMainActivity(String userId) {
        // A single read, not a live listener, so later changes to the record are not copied. A
        // field missing from the record leaves the stored value as it was.
        FirebaseDatabase.getInstance().getReference().child(Constant.USER_TABLE_NAME).child(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.hasChild("name")) {
                            mUserSettingsPreference.setUserName(dataSnapshot.child("name").getValue(String.class));
                        }
                        if (dataSnapshot.hasChild("phoneNumber")) {
                            mUserSettingsPreference.setUserPhoneNumber(dataSnapshot.child("phoneNumber").getValue(String.class));
                        }
                        goToMainActivity();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // On a failed read the user stays on this screen, still signed in, and
                        // MainActivity is not opened.
                        Toast.makeText(LoginActivity.this, databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void goToMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the login screen from the back stack, so Back from the home screen
        // leaves the app.
        finish();
    }
}
