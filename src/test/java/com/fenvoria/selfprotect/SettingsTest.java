/*
 * Exercises the Settings screen for a signed-in user through the shared uid, activity, app and
 * prefs fields and the open, click and pick helpers. Each test first stores a users/<uid> profile
 * with open(Object), whose fnf argument decides whether an emergency-numbers node exists, and then
 * opens Settings from the main screen. device() sets the fake GSM phone's IMEI, SIM serial and
 * cell location, which Settings writes into the user node. Results are read back from the database
 * and the screen.
 */
package com.fenvoria.selfprotect;

import static android.content.DialogInterface.*;
import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.Window;
import android.widget.*;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.fenvoria.selfprotect.services.SelfProtectService;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.Map;

/** Profile, emergency contacts, switches, links and logout, on the Settings screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends SignedInScreen {

    /**
     * Reference to the signed-in user's node, from which profile, fnf and device fields are read.
     */
    private DatabaseReference user;

    @Before
    public void signInOnGsmPhone() {
        uid = signIn();
        user = ref("users/" + uid);
        // IMEI 3569 gives SIM serial 893569, and LAC 1201 gives CID 1202; the backfill check
        // expects these values.
        device("3569", 1201);
    }

    @Test
    public void profile() throws Exception {
        // Unlike the open(null) tests, where the numbers dialog is the latest dialog right after
        // opening, this one stores an fnf node.
        open(map("primary", "1"));
        assertEquals("Asha|0171", shown(activity.getWindow(), R.id.profileName, R.id.phone));
        Dialog edit = null;
        // Each of the three views must open the edit dialog filled with the stored name and phone;
        // the last one opened is then edited.
        for (int id : new int[] {R.id.phone, R.id.edit_profile_textview, R.id.profileName}) {
            click(id);
            edit = ShadowDialog.getLatestDialog();
            assertEquals("Asha|0171", shown(edit.getWindow(), R.id.name_edit_text, R.id.phone_edit_text));
        }
        type(edit.findViewById(R.id.name_edit_text), "Rupa");
        type(edit.findViewById(R.id.phone_edit_text), "0181");
        click(edit.findViewById(R.id.submit_button));
        // The submit must update both the database and the text on screen.
        assertEquals("Rupa|0181", read(user.child("name")) + "|" + read(user.child("phoneNumber")));
        assertEquals("Rupa|0181", shown(activity.getWindow(), R.id.profileName, R.id.phone));

        File photo = new File(app.getCacheDir(), "me.png");
        // An 8×8 PNG in the cache directory is the picked image; its bytes are compared with the
        // stored copy below.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 0, new FileOutputStream(photo));
        pick(R.id.profileImage, "image/*", new Intent().setData(Uri.fromFile(photo)));
        Dialog progress = ShadowDialog.getLatestDialog();
        idle();
        assertEquals("Uploaded 100%", shadowOf((ProgressDialog) progress).getMessage().toString());
        File copy = stored("images/" + uid + ".jpg");
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals("file://" + copy, read(user.child("profile_url")));
        assertEquals("Profile Image Uploaded Successfully", ShadowToast.getTextOfLatestToast());
        ImageView image = activity.findViewById(R.id.profileImage);
        // Glide loads off the main thread, so this polls up to 50 times at 100 ms, about 5
        // seconds, before the final check.
        for (int i = 0; i < 50 && !(image.getDrawable() instanceof GlideDrawable); i++) pause(100);
        assertTrue(image.getDrawable() instanceof GlideDrawable);
    }

    @Test
    public void emergencyNumbersAndDeviceData() {
        open(null);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count()); // not one per backfill write
        // Opening Settings must have added the device fields as strings beside the stored name and
        // phone.
        assertEquals(map("name", "Asha", "phoneNumber", "0171", "imei", "3569", "sim_serial_no", "893569",
                "lac_id", "1201", "c_id", "1202"), read(user));
        Dialog dialog = fnf("0191", "0192");
        assertEquals("Save Successfully in Database", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(map("primary", "0191", "secondary", "0192"), read(user.child("fnf")));
        // Saved numbers must also reach the local preferences, and reopening the dialog must show
        // them.
        assertEquals("0191|0192", prefs.getUserPrimaryFNFnumber() + "|" + prefs.getUserSecondaryFNFnumber());
        click(R.id.linear_layout_manage_fnf_numbers);
        assertEquals("0191|0192", shown(ShadowDialog.getLatestDialog().getWindow(),
                R.id.emergency_alert_dialog_primary_contact_edit_text, R.id.emergency_alert_dialog_secondary_contact_edit_text));
    }

    @Test
    public void switchesLinksAndLogout() {
        open(map("primary", "1"));
        String service = SelfProtectService.class.getName();
        click(R.id.switch_enable_in_background);
        assertTrue(prefs.getUserEnableBackgroundPrefs());
        // getNextStartedService and getNextStoppedService pop their queues, so each check sees
        // only that switch click's change.
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());
        click(R.id.switch_enable_in_background);
        assertFalse(prefs.getUserEnableBackgroundPrefs());
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(R.id.switch_send_sms_if_sim_changed);
        assertTrue(prefs.getUserSendSmsIfSimChangedPrefs());
        click(R.id.linear_layout_about_us);
        TestUi.started(activity, AboutUsActivity.class);
        click(R.id.linear_layout_rate_us_playstore);
        assertEquals("market://details?id=com.fenvoria.selfprotect", started().getDataString());

        // Negative runs first: the checks at the top of the second pass show that No kept the user
        // signed in, started nothing and left Settings open. Yes then signs out and opens
        // LoginActivity.
        for (int button : new int[] {BUTTON_NEGATIVE, BUTTON_POSITIVE}) {
            assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
            assertNull(started());
            assertFalse(activity.isFinishing());
            click(R.id.linear_layout_logout);
            AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Are you sure want to logout?", shadowOf(logout).getMessage());
            click(logout.getButton(button));
        }
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        TestUi.started(activity, LoginActivity.class);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNumbersAndReopenedSettings() {
        open(null);
        Dialog dialog = fnf("", "0192");
        assertEquals("Please provide your primary emergency number", ShadowToast.getTextOfLatestToast());
        fnf("0191", "");
        assertEquals("Please provide your secondary emergency number", ShadowToast.getTextOfLatestToast());
        // Both saves with an empty field must be turned back with a toast, leaving the dialog open
        // and no fnf node stored.
        assertTrue(dialog.isShowing());
        click(R.id.switch_enable_in_background);
        click(R.id.switch_send_sms_if_sim_changed);
        // The services queued by the switch clicks are cleared, so the later null check sees only
        // what reopening starts.
        shadowOf(app).clearStartedServices();
        Map<?, ?> stored = (Map<?, ?>) read(user);
        assertNull(stored.get("fnf"));

        // The phone data changes before reopening, yet the user node must equal the stored copy,
        // so existing device fields are not rewritten. The switches must keep their state without
        // starting the service again.
        device("1", 3);
        click(R.id.main_settings_button);
        assertTrue(((Switch) activity.findViewById(R.id.switch_enable_in_background)).isChecked());
        assertTrue(((Switch) activity.findViewById(R.id.switch_send_sms_if_sim_changed)).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(stored, read(user));

        click(R.id.main_complain_button); // Settings left: its listener hears no later change
        user.child("profile_url").setValue("file:///me.png");
        idle();
    }

    private void device(String id, int lac) {
        ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
        phone.setDeviceId(id);
        phone.setSimSerialNumber("89" + id);
        phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(lac, lac + 1);
        phone.setCellLocation(cell);
    }

    /** Stores users/<uid> as name Asha, phone 0171 and this fnf node (null: none), then opens Settings. */
    private void open(Object fnf) {
        user.setValue(map("name", "Asha", "phoneNumber", "0171", "fnf", fnf));
        open(R.id.main_settings_button);
    }

    /** Fills the latest emergency-numbers dialog and saves. */
    private Dialog fnf(String primary, String secondary) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.findViewById(R.id.emergency_alert_dialog_primary_contact_edit_text), primary);
        type(dialog.findViewById(R.id.emergency_alert_dialog_secondary_contact_edit_text), secondary);
        click(dialog.findViewById(R.id.emergency_alert_dialog_save_button));
        return dialog;
    }

    private static String shown(Window window, int first, int second) {
        // Joins the texts of two views with "|" so one assertion checks both.
        return text(window.findViewById(first)) + "|" + text(window.findViewById(second));
    }

    private Intent started() {
        // Pops the next activity Settings started, or null if none is queued.
        return shadowOf(activity).getNextStartedActivity();
    }
}
