/*
 * Drives the Emergency screen's help button and the my-requests list against the database reached
 * through ref(). The help test goes through the confirmation dialog twice: first it checks the SMS
 * intent the app starts, then that a request is saved. The list tests seed help_request children
 * with push(), open the list through openMyRequests(), and check order, status text and colour,
 * row rebinding and deletion. The tall h2000dp screen lets every seeded row be laid out at once,
 * so getChildAt(i) reaches row i.
 */
package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.fenvoria.selfprotect.helprequest.UsersHelpRequestListActivity;
import com.google.firebase.database.DatabaseReference;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

/** A help request from the Emergency screen, and my help requests. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class HelpRequestTest {

    @Test
    public void helpButtonOnEmergencyScreenOpensSmsAppAndSavesRequest() {
        String uid = signIn();
        deviceData();
        MainActivity main = openMain();
        idle();

        // Pressing No must close the dialog and queue no activity.
        View help = main.findViewById(R.id.near_me_help_floating_action_button);
        help.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Are You Sure?", text(dialog.findViewById(R.id.dialog_title_textView)));
        dialog.findViewById(R.id.dialog_action_button_no).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        help.performClick(); // before any fix: the message links to 0,0
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_button_help_me).performClick();
        idle();
        // getNextStartedActivity pops the intent the Help me button started; only the end of its
        // sms_body is checked here.
        assertTrue(shadowOf(app()).getNextStartedActivity().getStringExtra("sms_body").endsWith("?q=0,0"));
        // The node written by this first send is removed, so when assertHelpRequestSent runs, the
        // node holds only what the second send writes.
        ref("help_request").removeValue();
        reportFix();
        help.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_action_button_help_me).performClick();
        idle();
        assertHelpRequestSent(uid);
    }

    /**
     * Adds one request under a generated push key, with fixed coordinates and the seconds
     * timestamp stored as a string. The key is returned so tests can find or miss it among the
     * user's requests later.
     */
    private static String push(String uid, long time, String status) {
        DatabaseReference ref = ref("help_request").push();
        ref.setValue(map("userId", uid, "latitude", "23.78", "longitude", "90.4", "request_timestamp", "" + time,
                "request_status", status));
        return ref.getKey();
    }

    private static RecyclerView openMyRequests() {
        // No static map service here: its images fail at once.
        Glide.get(app()).unregister(GlideUrl.class, InputStream.class);
        MainActivity main = openMain();
        main.findViewById(R.id.main_requests_button).performClick();
        // started() returns the intent the main screen sent, and the list activity is built from
        // it so it gets the same extras the app passed.
        Intent intent = started(main, UsersHelpRequestListActivity.class);
        Activity list = Robolectric.buildActivity(UsersHelpRequestListActivity.class, intent).setup().get();
        idle();
        return list.findViewById(R.id.recyclerview_user_help_requests);
    }

    private static AlertDialog deleteFirstRow(RecyclerView rows) {
        // Only the top row's delete icon is clicked; with newest-first order, that row is the
        // newest request.
        rows.getChildAt(0).findViewById(R.id.item_delete_request_imageview).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void myRequestsShowsOwnNewestFirstAndDeletesOnYes() {
        String uid = signIn();
        // Timestamps are 3600 s apart and pushed oldest first; the newest request has no status.
        push(uid, 1500032400L, "solved");
        push(uid, 1500036000L, "active");
        push(uid, 1500039600L, "waiting");
        String newest = push(uid, 1500043200L, null);
        RecyclerView rows = openMyRequests();

        String[] statuses = {"", "waiting", "active", "solved"};
        int[] colors = {0, R.color.colorRequestPending, R.color.colorRequestActive, R.color.colorRequestResolved};
        assertEquals(4, rows.getAdapter().getItemCount());
        // Rows must come newest first, with row i holding 1500043200 − 3600·i seconds; for
        // example, row 2 is 1500036000, the active request. The date is formatted in the local
        // zone from milliseconds.
        for (int i = 0; i < 4; i++) {
            View row = rows.getChildAt(i);
            assertEquals(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date((1500043200L - 3600 * i) * 1000)),
                    text(row.findViewById(R.id.item_request_dateAndtime_textview)));
            TextView status = row.findViewById(R.id.item_request_status_textview);
            assertEquals(statuses[i], text(status));
            // colors[0] only fills the slot; the statusless row shows empty text and its colour is
            // not checked.
            if (i > 0) assertEquals(app().getColor(colors[i]), status.getCurrentTextColor());
        }
        // A row reused for the request with no status, whose place the geocoder can't find, keeps
        // neither the status nor the place it showed.
        RecyclerView.ViewHolder reused = rows.getChildViewHolder(rows.getChildAt(1));
        TextView place = reused.itemView.findViewById(R.id.item_near_address_place_textview);
        place.setText("Near - Road 1, Dhaka");
        // Position 0, the statusless request, is bound into the holder that was showing the
        // waiting row.
        rows.getAdapter().bindViewHolder(reused, 0);
        assertEquals("|", text(reused.itemView, R.id.item_request_status_textview) + "|" + text(place));

        AlertDialog dialog = deleteFirstRow(rows);
        assertEquals("Are you sure want to delete this request?", text(dialog.findViewById(android.R.id.message)));
        // Yes must remove both the adapter row and the stored child, leaving the other three keys.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Set<String> left = requestsOf(uid).keySet();
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals(3, left.size());
        assertFalse(left.contains(newest));

        ((ViewGroup) ((ViewGroup) rows.getParent()).getChildAt(0)).getChildAt(0).performClick();
        // The click just above reaches the first child of the first view in the list's parent, and
        // it must finish the list activity.
        assertTrue(((Activity) rows.getContext()).isFinishing());
    }

    @Test
    public void myRequestsHidesOtherUsersAndKeepsRequestOnNo() {
        // This request belongs to the first signed-in account; the list opened for the second uid
        // must show only its own one.
        push(signIn(), 1500000000L, "active");
        String uid = signIn();
        String mine = push(uid, 1500043200L, "solved");
        RecyclerView rows = openMyRequests();
        assertEquals(1, rows.getAdapter().getItemCount());

        // No must keep both the row and the stored child.
        deleteFirstRow(rows).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rows.getAdapter().getItemCount());
        assertTrue(requestsOf(uid).containsKey(mine));
    }
}
