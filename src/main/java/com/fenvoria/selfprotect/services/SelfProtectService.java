/*
 * Background service that counts screen-off and screen-on broadcasts as power-button presses and
 * turns three of them within five seconds into a help request saved through HelpRequest. The
 * receiver is registered in onCreate and unregistered in onDestroy. onCreate also runs the SIM
 * check once per service creation: it compares the SIM serial with the saved one and, if they
 * differ, texts the two emergency numbers.
 */
package com.fenvoria.selfprotect.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.fenvoria.selfprotect.helprequest.HelpRequest;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs while the background switch is on. Three power-button presses (each turns the screen off
 * or on) within a few seconds send a help request. When it starts with the SIM switch on, a SIM
 * serial that differs from the saved one is reported by SMS to both emergency numbers.
 */
public class SelfProtectService extends Service {

    private static final int PRESSES_FOR_HELP = 3;
    /**
     * A press older than this, measured from the newest press, is dropped; two presses exactly
     * 5000 ms apart still count together.
     */
    private static final long PRESSES_WINDOW_MILLIS = 5000;

    /**
     * Press times in milliseconds since boot, oldest first.
     */
    private final List<Long> mPressTimes = new ArrayList<>();
    private UserSetttingsPreference mUserSettingsPreference;

    private final BroadcastReceiver mPowerButtonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPowerButtonPressed();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mUserSettingsPreference = new UserSetttingsPreference(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered in code, which is why
        // registration happens here rather than in the manifest.
        registerReceiver(mPowerButtonReceiver, filter);
        sendSmsIfSimChanged();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate and the SIM check again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mPowerButtonReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onPowerButtonPressed() {
        // elapsedRealtime keeps counting through deep sleep and is not affected by wall-clock
        // changes.
        long now = SystemClock.elapsedRealtime();
        mPressTimes.add(now);
        // Only the presses of the last few seconds count.
        while (now - mPressTimes.get(0) > PRESSES_WINDOW_MILLIS) {
            mPressTimes.remove(0);
        }
        if (mPressTimes.size() >= PRESSES_FOR_HELP) {
            // Clearing the list means a fourth quick press starts a new count instead of sending
            // again.
            mPressTimes.clear();
            new HelpRequest(this).saveUserHelpRequestInDatabase();
        }
    }

    private void sendSmsIfSimChanged() {
        if (!mUserSettingsPreference.getUserSendSmsIfSimChangedPrefs()) {
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNo = telephonyManager.getSimSerialNumber();
        String savedSimSerialNo = mUserSettingsPreference.getUserSimSerialNumber();
        // Nothing is sent when no serial is available, none has been saved yet, or the serial is
        // unchanged.
        if (simSerialNo == null || savedSimSerialNo.equals("") || simSerialNo.equals(savedSimSerialNo)) {
            return;
        }

        String message = "The SIM card of my phone was changed. New SIM serial number: " + simSerialNo;
        SmsManager smsManager = SmsManager.getDefault();
        for (String number : new String[]{mUserSettingsPreference.getUserPrimaryFNFnumber(),
                mUserSettingsPreference.getUserSecondaryFNFnumber()}) {
            // An empty emergency number, the "" default, is skipped.
            if (!number.equals("")) {
                smsManager.sendTextMessage(number, null, message, null, null);
            }
        }
        // The new serial is saved only after sending, so the same new SIM is reported once.
        mUserSettingsPreference.setUserSimSerialNumber(simSerialNo);
    }
}
