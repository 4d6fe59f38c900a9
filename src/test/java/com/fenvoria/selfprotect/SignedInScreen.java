package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.fenvoria.selfprotect.preference.UserSetttingsPreference;

import java.io.File;
import java.nio.file.Files;

/** A new signed-in user, who granted the permissions, on a screen of MainActivity. */
abstract class SignedInScreen {

    final Application app = app();
    final UserSetttingsPreference prefs = new UserSetttingsPreference(app);
    String uid;
    MainActivity activity;

    void open(int button) {
        activity = openMain();
        idle();
        click(button);
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    /** Clicks and lets the main looper run. */
    static void click(View view) {
        view.performClick();
        idle();
    }

    /** Taps a picker's button, checks that its chooser asks for the type, and picks the result. */
    void pick(int button, String type, Intent result) {
        click(button);
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(type, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, result);
    }

    Uri file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return Uri.fromFile(file);
    }

    File stored(String path) {
        return new File(app.getFilesDir(), "firebase-storage/" + path);
    }
}
