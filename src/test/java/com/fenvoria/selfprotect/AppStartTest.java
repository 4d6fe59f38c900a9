package com.fenvoria.selfprotect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J1: the app starts at the manifest's launcher, LoginActivity, with the intro pages and the
 * login form. This is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsIntroPagesAndLoginForm() {
        // A new start: nobody is signed in (the auth stand-in lives for the whole test run).
        FirebaseAuth.getInstance().signOut();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.fenvoria.selfprotect");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();

        ViewPager pager = activity.findViewById(R.id.login_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        TextView headline = pager.getChildAt(0).findViewById(R.id.slider_item_headline_text_view);
        assertEquals("Send Help Request", headline.getText().toString());
        assertNotNull(activity.findViewById(R.id.login_email_edit_text));
        assertNotNull(activity.findViewById(R.id.login_password_edit_text));
        assertNotNull(activity.findViewById(R.id.login_button));
    }
}
