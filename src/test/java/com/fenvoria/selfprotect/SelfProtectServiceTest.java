/*
 * Creates SelfProtectService through Robolectric and feeds it screen broadcasts and SIM data.
 * press() stands for one power-button press: it moves the clock, flips the screen state and
 * broadcasts it, so three calls send off, on, off. simSetup() sets the device SIM serial and
 * stores emergency numbers and the SIM-change flag; the SMS checks follow start() directly.
 */
package com.fenvoria.selfprotect;

import static com.fenvoria.selfprotect.TestUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.*;

import com.fenvoria.selfprotect.preference.UserSetttingsPreference;
import com.fenvoria.selfprotect.services.SelfProtectService;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSmsManager;

/** The background service's power-button help request and SIM change SMS. */
@RunWith(RobolectricTestRunner.class)
public class SelfProtectServiceTest {

    /**
     * Starts true, so the first press sends ACTION_SCREEN_OFF.
     */
    private boolean mScreenOn = true;

    private void press(int seconds) {
        // The clock moves before the broadcast, so the argument is the gap since the previous
        // press. Gaps of 0, 2, 2 put three presses within 4 seconds, while 0, 3, 3 spans 6.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        mScreenOn = !mScreenOn;
        app().sendBroadcast(new Intent(mScreenOn ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        idle();
    }

    private static ServiceController<?> start() {
        return Robolectric.buildService(SelfProtectService.class).create();
    }

    @Test
    public void threePowerPressesWithinFiveSecondsSendHelpUntilStopped() {
        String uid = signIn();
        deviceData().setUserLocation(new LatLng(23.7808, 90.4067));
        ServiceController<?> service = start();
        press(0);
        press(2);
        press(2);
        assertHelpRequestSent(uid);

        // After destroy, three instant presses must start nothing, and the count of stored
        // requests stays at 1.
        service.destroy();
        press(0);
        press(0);
        press(0);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(1, requestsOf(uid).size());
    }

    private static UserSetttingsPreference simSetup(String deviceSerial) {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimSerialNumber(deviceSerial);
        UserSetttingsPreference prefs = deviceData();
        prefs.setUserPrimaryFnfNumber("01711111111");
        prefs.setUserSecondaryFnfNumber("01822222222");
        prefs.setUserSimChangedPrefs(true);
        // Clearing the SMS record makes each check see only what a later start() sends.
        sms().clearLastSentTextMessageParams();
        return prefs;
    }

    private static ShadowSmsManager sms() {
        return shadowOf(SmsManager.getDefault());
    }

    private static void assertSmsTo(String number) {
        assertEquals(number, sms().getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("The SIM card of my phone was changed. New SIM serial number: 8902",
                sms().getLastSentTextMessageParams().getText());
    }

    @Test
    public void changedSimIsReportedToBothEmergencyNumbers() {
        UserSetttingsPreference prefs = simSetup("8902");
        start();
        // Only the last SMS is recorded, and with both numbers set, it goes to the secondary; the
        // device serial is then stored.
        assertSmsTo("01822222222");
        assertEquals("8902", prefs.getUserSimSerialNumber());

        prefs.setUserSimSerialNumber("8901");
        prefs.setUserSecondaryFnfNumber("");
        // With a different stored serial and an empty secondary, the last SMS goes to the primary.
        start();
        assertSmsTo("01711111111");
    }

    @Test
    public void nothingSentForFewOrSpreadPressesOrUnchangedSim() {
        String uid = signIn();
        UserSetttingsPreference prefs = simSetup("8901");
        start().destroy();
        prefs.setUserSimSerialNumber("");
        start().destroy();
        prefs.setUserSimSerialNumber("8900");
        prefs.setUserSimChangedPrefs(false);
        start();
        // One null check covers all three starts, including an empty stored serial and a different
        // serial with the SIM-change flag off.
        assertNull(sms().getLastSentTextMessageParams());

        press(0);
        press(3);
        press(3);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(requestsOf(uid).isEmpty());
    }
}
