package com.fenvoria.selfprotect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvoria.selfprotect.config.Constant;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.robolectric.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

/** A new signed-in user, who granted the permissions, on a screen of MainActivity. */
abstract class SignedInScreen {

    final Application app = RuntimeEnvironment.getApplication();
    final UserSetttingsPreference prefs = new UserSetttingsPreference(app);
    String uid;
    MainActivity activity;

    void signIn() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        auth.createUserWithEmailAndPassword("u" + System.nanoTime() + "@test.example", "secret1");
        idle();
        uid = auth.getCurrentUser().getUid();
    }

    void open(int button) {
        shadowOf(app).grantPermissions(Constant.FINE_LOCATION, Constant.SMS, Constant.TELEPHONE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click(button);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        click(activity.findViewById(id));
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void fill(TextView view, String text) {
        view.setText(text);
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

    String storedText(String path) throws Exception {
        return new String(Files.readAllBytes(stored(path).toPath()));
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Object read(Query query) {
        final DataSnapshot[] result = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return result[0].getValue();
    }
}
