/*
 * Covers the sign-up form reached from the login screen's Create account link, and its
 * privacy-policy dialog. Before each test, openSignUp() signs out, launches LoginActivity, clicks
 * the link and builds UserInfoActivity from the intent the login screen started. create() fills
 * every field with one fixed profile, sets the terms box, clicks Create Account by its text and
 * returns the latest toast, so tests vary only the email, the passwords and the box.
 */
package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.R.id.*;
import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.Scanner;

/** Sign up and the privacy policy, on UserInfoActivity as "Create account" on login opens it. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * A new address per test instance keeps sign-up from meeting an existing account, except where
     * a test makes one with signUp().
     */
    private final String email = "new" + System.nanoTime() + "@example.com";
    private UserInfoActivity activity;
    private View form;

    @Before
    public void openSignUp() {
        auth.signOut();
        LoginActivity login = launch();
        click(login.getWindow().getDecorView(), login_create_account_text_view);
        activity = Robolectric.buildActivity(UserInfoActivity.class, started(login, UserInfoActivity.class))
                .setup().get();
        form = activity.getWindow().getDecorView();
    }

    private CharSequence create(String mail, String password, String retyped, boolean terms) {
        type(form, activity_user_info_name_edit_text, "Rina Akter");
        type(form, activity_user_info_nid_edit_text, "1990123456");
        type(form, activity_user_info_address_edit_text, "Road 5, Dhaka");
        type(form, activity_user_info_phone_edit_text, "01711000000");
        type(form, activity_user_info_mail_edit_text, mail);
        type(form, activity_user_info_password_edit_text, password);
        type(form, activity_user_info_retype_password_edit_text, retyped);
        ((CheckBox) form.findViewById(activity_user_info_accept_check_box)).setChecked(terms);
        clickText(activity, "Create Account");
        idle();
        // This is the latest toast of the test, or null if none has shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    private CharSequence error(int id) {
        return ((EditText) form.findViewById(id)).getError();
    }

    private void assertBackAtLogin() {
        started(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void filledFormCreatesAccountSendsMailStoresProfileAndReturnsToLogin() {
        create(email, "secret1", "secret1", true);
        // The first dialog shown must be the progress dialog.
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof ProgressDialog);
        assertTrue(auth.getSentVerificationEmails().contains(email));
        // The new account must not stay signed in; the form returns to login instead.
        assertNull(auth.getCurrentUser());
        assertBackAtLogin();

        // Signing in only to learn the uid, then out again, lets the test read back the stored
        // profile, with phoneVerified false and userUniqueId set to that uid.
        auth.signInWithEmailAndPassword(email, "secret1");
        idle();
        String uid = auth.getCurrentUser().getUid();
        auth.signOut();
        assertEquals(Map.of("email", email, "name", "Rina Akter", "address", "Road 5, Dhaka", "phoneNumber", "01711000000", "nationalId",
                "1990123456", "phoneVerified", false, "userUniqueId", uid), read(ref("users/" + uid)));
    }

    @Test
    public void formRulesInOrderAndSignUpErrors() {
        // An empty email gives no toast and no dialog. The next checks show that terms are tested
        // before matching passwords, and neither case shows a progress dialog.
        assertNull(create("", "secret1", "secret1", true));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        assertEquals("Please check if you read Terms & Condition", create(email, "secret1", "secret1", false));
        assertEquals(activity.getString(R.string.please_enter_same_password), create(email, "secret1", "secret2", true));
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A short password and a malformed address pass the form's own checks and are reported as
        // errors on the matching field, not as toasts.
        create(email, "abc", "abc", true);
        assertEquals("Password should be at least 6 characters", error(activity_user_info_password_edit_text));
        assertNull(error(activity_user_info_mail_edit_text));
        create("rina.example.com", "secret1", "secret1", true);
        assertEquals("The email address is badly formatted.", error(activity_user_info_mail_edit_text));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An account already made with this email makes sign-up fail with a toast, and the form
        // still returns to login.
        signUp(email);
        auth.signOut();
        assertEquals("Your Account is already created. Now Login Please", create(email, "secret1", "secret1", true));
        assertBackAtLogin();
    }

    @Test
    public void privacyPolicyShowsBundledPageClosesAndBackGoesToLogin() throws Exception {
        clickText(activity, "Privacy Policy");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(privacy_policy_webview);
        // The dialog must load the bundled asset page, and that asset must hold the policy
        // heading.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        assertNotNull(new Scanner(activity.getAssets().open("privacy_policy.html"))
                .findWithinHorizon("Privacy Policy</h1>", 0));

        dialog.findViewById(close_privacy_policy_dialog_imageview).performClick();
        assertFalse(dialog.isShowing());
        // Back from the form must return to LoginActivity and finish the form.
        activity.onBackPressed();
        assertBackAtLogin();
    }
}
