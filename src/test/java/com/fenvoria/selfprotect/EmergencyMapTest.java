/*
 * Tests the Emergency screen against a local places server. Each test signs up a new verified
 * account, opens MainActivity, takes the GoogleMap from the nested fragments and reports a
 * location fix. Taps are sent as real touch events on the feature list. Markers are found as
 * tagged child views of the map layout, and an info window as the map's last child. Search results
 * and the dial intent arrive after the tap, so the helpers poll in 50 ms steps with fixed upper
 * limits.
 */
package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvoria.selfprotect.config.Constant;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import places.PlacesServer;

/** Emergency home, nearby places and calling a place, from MainActivity's Emergency screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w600dp-h800dp")
public class EmergencyMapTest {
    /**
     * Serves the canned nearby-place results; it is stopped after each test.
     */
    private PlacesServer server;
    private MainActivity activity;
    private RelativeLayout map;
    private RecyclerView features;
    private GoogleMap googleMap;

    @Before
    public void openEmergencyScreenWithFix() throws Exception {
        server = PlacesServer.start();
        // PLACES_API_URL is a static field, so pointing it at this server redirects every later
        // places request in the run.
        Constant.PLACES_API_URL = server.getBaseUrl();
        // nanoTime gives a new address for each test, so sign-ups never collide with earlier
        // accounts.
        String email = "map" + System.nanoTime() + "@example.com";
        signUp(email);
        FirebaseAuth.getInstance().openVerificationLink(email);
        activity = openMain();
        // Lets the activity and its nested fragments finish starting before their views are looked
        // up.
        idle();
        map = activity.findViewById(R.id.fragment_near_me_map_view);
        // The map fragment is then reached through three fragment managers in turn: MainActivity's
        // container, EmergencyFragment's child manager, then NearMeFragment's child manager.
        features = activity.findViewById(R.id.fragment_near_me_recycler_view);
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment_container)
                .getChildFragmentManager().findFragmentById(R.id.emergency_near_me_container)
                .getChildFragmentManager().findFragmentById(R.id.fragment_near_me_map_view))
                .getMapAsync(m -> googleMap = m);
        // Every test starts with this fix reported; the last test then opens a new activity that
        // has not had it.
        reportFix();
    }

    @After
    public void stopServerAndSignOut() {
        server.stop();
        FirebaseAuth.getInstance().signOut(); // the stand-in's state outlives this class
    }

    @Test
    public void fixShowsCurrentLocationAndMyLocationShowsYou() {
        RelativeLayout.LayoutParams toolbar = (RelativeLayout.LayoutParams) map.findViewById(4).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, toolbar.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(30, toolbar.topMargin);
        // The fix produces a single "Current Location" marker and centres the camera on it at zoom
        // 15.
        Marker me = markers().get(0);
        assertEquals("Current Location", me.getTitle());
        assertEquals(23.7808, me.getPosition().latitude, 1e-9);
        assertEquals(1, markers().size());
        assertEquals(23.7808, googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, googleMap.getCameraPosition().zoom, 0);
        UserSetttingsPreference prefs = new UserSetttingsPreference(activity);
        // The fix is also saved, as the strings that String.valueOf writes, for example "23.7808".
        assertEquals("23.7808", prefs.getUserLastLatitude());
        assertEquals("90.4067", prefs.getUserLastLongitude());

        activity.findViewById(R.id.emergency_my_location_button).performClick();
        idle();
        // My Location replaces the marker rather than adding one, still at the fix.
        assertEquals(1, markers().size());
        assertEquals("It's You", markers().get(0).getTitle());
        assertEquals(90.4067, markers().get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void featureTapsShowNearbyPlacesOfThatType() {
        // Feature 0 yields one marker, and the tapped item's text turns colorPrimary.
        TextView bus = tap(0, 1);
        assertEquals(activity.getColor(R.color.colorPrimary), bus.getCurrentTextColor());
        Marker terminal = markers().get(0);
        assertEquals(1, markers().size());
        assertEquals("Mohakhali Bus Terminal", terminal.getTitle());
        assertEquals("Mohakhali, Dhaka<!-0-!>sp-bus-1", terminal.getSnippet());
        // The marker's z-index equals the place's rating, 3.9, so higher-rated places draw on top.
        assertEquals(3.9f, terminal.getZIndex(), 1e-6);
        View window = openInfoWindow(0);
        assertEquals("Mohakhali Bus Terminal", text(window, R.id.name_of_location_text_view));
        // The info window shows the part of the snippet before the separator as the address.
        assertEquals("Mohakhali, Dhaka", text(window, R.id.address_of_location_text_view));
        assertEquals(3.9f, ((RatingBar) window.findViewById(R.id.rating_of_location_rating_bar)).getRating(), 1e-6);

        TextView atm = tap(1, 2);
        assertEquals(activity.getColor(R.color.colorPrimary), atm.getCurrentTextColor());
        // Choosing another feature resets the previous item's colour and replaces its markers with
        // the two ATM markers.
        assertEquals(activity.getColor(R.color.colorDefaultNavigationViewItem), bus.getCurrentTextColor());
        List<String> titles = new ArrayList<>();
        for (Marker m : markers()) titles.add(m.getTitle() + "/" + m.getZIndex());
        // Sorted because the order of marker views is not asserted; each entry is title/z-index,
        // for example "City Bank ATM/4.1".
        titles.sort(null);
        assertEquals("[City Bank ATM/4.1, DBBL ATM Booth/2.5]", titles.toString());

        activity.findViewById(R.id.emergency_my_location_button).performClick();
        idle();
        // The "It's You" marker has no snippet, yet its info window still shows the title.
        assertEquals("It's You", text(openInfoWindow(0), R.id.name_of_location_text_view)); // no snippet
    }

    @Test
    public void infoWindowTapDialsThePlace() {
        tap(0, 1);
        openInfoWindow(0).performClick();
        // The dial intent comes some time after the tap, so waitForDial polls for it.
        Intent dial = waitForDial();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The place's number goes into the tel: URI unchanged.
        assertEquals("tel:01711000001", dial.getDataString());
    }

    @Test
    public void placeWithoutUsableNumberIsNotDialled() {
        tap(2, 2);
        // Of the two results, the place without a number is the second marker.
        assertEquals("Lake View Cafe", markers().get(1).getTitle());
        openInfoWindow(1).performClick(); // no phone: a toast
        // Waits up to 50 steps of 50 ms for the toast.
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) pause(50);
        assertEquals("This Phone Number isn't in Use", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        tap(4, 1);
        assertEquals("Embassy of Norland", markers().get(0).getTitle());
        openInfoWindow(0).performClick(); // "+880 ...": neither dialled nor toasted
        for (int i = 0; i < 10; i++) pause(50);
        // After half a second there is neither a dial nor a second toast; the count stays at the
        // one toast from above.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void noConnectionShowsDialogAndStartsNoSearch() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, Connectivity.isConnected returns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        // tap waits for 1 marker, which is already true, so it returns after its single 50 ms
        // pause.
        TextView bus = tap(0, 1);
        // This is EmergencyFragment's shared no-connection dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No Internet Connection", text(ShadowDialog.getLatestDialog().getWindow()
                .getDecorView(), R.id.dialog_title_textView));
        // No search starts, so the item is not highlighted and only the fix marker remains.
        assertNotEquals(activity.getColor(R.color.colorPrimary), bus.getCurrentTextColor());
        assertEquals("Current Location", markers().get(0).getTitle());
        assertEquals(1, markers().size());
    }

    @Test
    public void placeTypeBeforeTheFirstFixAsksToTryAgain() {
        // A new MainActivity has not had a fix reported, so a place type cannot be searched yet.
        activity = openMain();
        idle();
        features = activity.findViewById(R.id.fragment_near_me_recycler_view);
        map = activity.findViewById(R.id.fragment_near_me_map_view);
        // Expecting zero markers lets tap return at once; the toast is checked next.
        tap(0, 0);
        assertEquals("Finding your location, please try again", ShadowToast.getTextOfLatestToast());
        assertTrue(markers().isEmpty());
    }

    /** A real tap on the feature list's item; waits for the expected marker count (or a dialog). */
    private TextView tap(int position, int expectedMarkers) {
        View item = features.getLayoutManager().findViewByPosition(position);
        // The centre of the item in the list's coordinates; for example, left 0 and width 300 give
        // x = 150.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        features.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN followed by UP 50 ms later at the same spot is a single tap to
        // RecyclerTouchListener's detector, which reports onClick on the UP.
        features.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Polls up to 100 times at 50 ms, five seconds in all, for the expected count. The extra
        // pause adds 50 ms after the count is reached.
        for (int i = 0; i < 100 && markers().size() != expectedMarkers; i++) pause(50);
        pause(50);
        return item.findViewById(R.id.item_text_view);
    }

    private View openInfoWindow(int index) {
        List<View> views = markerViews();
        views.get(index).performClick();
        // The info window is taken to be the child added last to the map layout.
        return map.getChildAt(map.getChildCount() - 1);
    }

    private Intent waitForDial() {
        Intent intent = null;
        for (int i = 0; i < 100 && intent == null; i++) {
            pause(50);
            // Null until an activity has been started; each call takes the started intent off the
            // queue.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        // Null if nothing was started within five seconds.
        return intent;
    }

    private List<View> markerViews() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only children tagged with a Marker count; other views in the map layout are skipped.
            if (map.getChildAt(i).getTag() instanceof Marker) views.add(map.getChildAt(i));
        }
        return views;
    }

    private List<Marker> markers() {
        List<Marker> list = new ArrayList<>();
        // Marker order follows the child order of the map layout.
        for (View v : markerViews()) list.add((Marker) v.getTag());
        return list;
    }
}
