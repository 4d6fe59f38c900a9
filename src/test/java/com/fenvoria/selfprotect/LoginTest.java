/*
 * Covers the login screen: logging in with the account made in setup, the messages for empty,
 * wrong and unverified input, and the password-recovery dialog. Before each test, signUpAndLaunch
 * makes a new unverified account with a users/<uid> profile, signs out and launches LoginActivity.
 * logIn and send type, click, run the looper and return the latest toast.
 */
package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.R.id.*;
import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.fenvoria.selfprotect.preference.UserSetttingsPreference;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Log in and password recovery, from the launcher's LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final FirebaseAuth auth = FirebaseAuth.getInstance();
    /**
     * nanoTime gives each test instance a new address, so no test meets an account left by
     * another.
     */
    private final String email = "user" + System.nanoTime() + "@example.com";
    private LoginActivity login;
    private View screen;

    /** A signed-up account (not yet verified) with its users/<uid> profile. */
    @Before
    public void signUpAndLaunch() {
        ref("users/" + signUp(email)).updateChildren(Map.of("name", "Rina Akter", "phoneNumber", "01711000000"));
        // Signing out first makes the launch show the login form; a signed-in relaunch goes to
        // MainActivity instead, as the first test checks.
        auth.signOut();
        login = launch();
        screen = login.getWindow().getDecorView();
    }

    private CharSequence logIn(String password) {
        type(screen, login_email_edit_text, email);
        type(screen, login_password_edit_text, password);
        click(screen, login_button);
        idle();
        // This is the latest toast of the whole test, so a click that shows no toast returns an
        // older one, or null if none has shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Opens the recovery dialog and checks it holds the typed email. */
    private View recover(String typed) {
        type(screen, login_email_edit_text, typed);
        click(screen, login_forgot_password_text_view);
        View view = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(typed, text(field(view)));
        return view;
    }

    private static EditText field(View view) {
        return view.findViewById(forgot_password_email_edittext);
    }

    private CharSequence send(View view, String address) {
        type(view, forgot_password_email_edittext, address);
        click(view, send_recover_link_button);
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void verifiedAccountLogsInToMainWithProfileAndRelaunchSkipsLogin() throws Exception {
        // The account is verified only here; the same password on an unverified account gives the
        // verify message in the next test.
        auth.openVerificationLink(email);
        logIn("secret1");
        started(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // The profile stored in setup must be copied into the local preferences on login.
        UserSetttingsPreference preferences = new UserSetttingsPreference(login);
        assertEquals("Rina Akter", preferences.getUserName());
        assertEquals("01711000000", preferences.getUserPhoneNumber());

        // A relaunch while still signed in must go straight to MainActivity; the signOut
        // afterwards leaves no signed-in state.
        started(launch(), MainActivity.class);
        auth.signOut();
    }

    @Test
    public void emptyFieldWrongPasswordAndUnverifiedAccountStayOnLogin() {
        assertEquals(login.getString(R.string.please_enter_email_and_password), logIn(""));
        assertEquals("The password is wrong.", logIn("secret2"));
        assertEquals("Please verify your email first, then login", logIn("secret1"));
        // A refused unverified login must leave nobody signed in and start nothing.
        assertNull(auth.getCurrentUser());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordSendsResetMailToTypedEmail() {
        assertEquals("We've sent a recovery email, please check!", send(recover(email), email));
        assertTrue(auth.getSentPasswordResetEmails().contains(email));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void recoveryWithBlankOrUnknownAddressStaysOpen() {
        View view = recover("");
        // Null means no toast has shown in this test at all, so a blank address is turned back
        // without a send; the field gets a hint and hint colour instead.
        assertNull(send(view, " "));
        assertEquals("Input your email", field(view).getHint().toString());
        assertEquals(login.getResources().getColor(R.color.colorPrimary), field(view).getCurrentHintTextColor());
        assertEquals("No account has this email address.", send(view, "no" + email));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
