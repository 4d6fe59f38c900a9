package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.view.ViewPager;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app starts at the manifest's launcher, LoginActivity, with the intro pages and the
 * login form. This is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsIntroPagesAndLoginForm() {
        // A new start: nobody is signed in (the auth stand-in lives for the whole test run).
        FirebaseAuth.getInstance().signOut();
        assertEquals(LoginActivity.class.getName(), launcher().getComponent().getClassName());

        LoginActivity activity = launch();

        ViewPager pager = activity.findViewById(R.id.login_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("Send Help Request", text(pager.getChildAt(0), R.id.slider_item_headline_text_view));
        assertNotNull(activity.findViewById(R.id.login_email_edit_text));
        assertNotNull(activity.findViewById(R.id.login_password_edit_text));
        assertNotNull(activity.findViewById(R.id.login_button));
    }
}
