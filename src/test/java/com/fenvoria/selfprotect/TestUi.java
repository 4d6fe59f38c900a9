package com.fenvoria.selfprotect;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenvoria.selfprotect.config.Constant;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.*;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** Shared user steps: sign in, launch, type, click, wait, see the screen started, read the database. */
final class TestUi {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives background threads this long, then runs the main looper. */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        idle();
    }

    /** Signs out, then creates this account (password secret1), which signs it in; returns its uid. */
    static String signUp(String email) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.signOut();
        auth.createUserWithEmailAndPassword(email, "secret1");
        idle();
        return auth.getCurrentUser().getUid();
    }

    /** A new signed-in user with a unique email; returns its uid. */
    static String signIn() {
        return signUp("u" + System.nanoTime() + "@test.example");
    }

    static Intent launcher() {
        return app().getPackageManager().getLaunchIntentForPackage("com.fenvoria.selfprotect");
    }

    static LoginActivity launch() {
        return Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
    }

    /** MainActivity, with the permissions it asks for granted. */
    static MainActivity openMain() {
        shadowOf(app()).grantPermissions(Constant.FINE_LOCATION, Constant.SMS, Constant.TELEPHONE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The device reports a GPS fix at 23.7808, 90.4067 (the Places data's centre). */
    static void reportFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.7808);
        fix.setLongitude(90.4067);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(fix);
        idle();
    }

    /** IMEI, SIM serial and cell the app stored from the phone. */
    static UserSetttingsPreference deviceData() {
        UserSetttingsPreference prefs = new UserSetttingsPreference(app());
        prefs.setUserImei("3569");
        prefs.setUserSimSerialNumber("8901");
        prefs.setUserLacAndCid(4, 7);
        return prefs;
    }

    /** The intent the activity last started, checked to be for this screen. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    static void type(TextView view, String text) {
        view.setText(text);
    }

    static void type(View root, int id, String text) {
        type(root.findViewById(id), text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** Clicks the view showing exactly this text (the layout gives it no id). */
    static void clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(view -> !text(view).equals(text));
        found.get(0).performClick();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** A map of these key, value pairs (values may be null). */
    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static DatabaseReference ref(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /** The query's value, read once with a single-value listener. */
    static Object read(Query query) {
        DataSnapshot[] out = new DataSnapshot[1];
        query.addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot;
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return out[0].getValue();
    }

    /** The user's help requests by key, oldest first. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> requestsOf(String uid) {
        Map<String, Object> found = new TreeMap<>();
        Object requests = read(ref("help_request").orderByChild("userId").equalTo(uid));
        if (requests != null) found.putAll((Map<String, Object>) requests);
        return found;
    }

    /** The SMS app was opened to the police number with the fix, and the request saved with the device data. */
    static void assertHelpRequestSent(String uid) {
        Intent sms = shadowOf(app()).getNextStartedActivity();
        assertEquals("smsto:01000000000", sms.getDataString());
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith("https://maps.google.com/?q=23.7808,90.4067"));
        String saved = requestsOf(uid).values().toString();
        long time = Long.parseLong(saved.replaceAll(".*request_timestamp=(\\d+).*", "$1"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - time) < 5);
        assertEquals("[{c_id=7, imei=3569, lac_id=4, latitude=23.7808, longitude=90.4067, request_timestamp="
                + time + ", sim_serial_no=8901, userId=" + uid + "}]", saved);
        assertEquals("Request successfully saved!", ShadowToast.getTextOfLatestToast());
    }
}
