/*
 * Wraps one private SharedPreferences file holding the user's profile, emergency numbers, switches
 * and last device readings. Each setter writes with apply, so later reads see the value at once
 * while the disk write happens in the background. Numbers such as coordinates and cell ids are
 * stored as strings for readers to parse. getUserLocation turns the saved pair back into a LatLng.
 */
package com.fenvoria.selfprotect.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvoria.selfprotect.config.Constant;
import com.google.android.gms.maps.model.LatLng;

/**
 * The user's settings and last known device data, kept in the USER_SETTINGS_PREFS shared
 * preferences. String values default to "" when nothing is stored, the last fix to "0".
 */
public class UserSetttingsPreference {

    private static final String IS_REGISTERED = "is_registered";

    private SharedPreferences mPreferences;

    /**
     * Every instance opens the same named file, so a value set through one instance is read by
     * another, such as MainActivity's static instance and the service's own.
     */
    public UserSetttingsPreference(Context context) {
        mPreferences = context.getSharedPreferences(Constant.USER_SETTINGS_PREFS, Context.MODE_PRIVATE);
    }

    private String getString(String key) {
        // A missing key reads as "", which callers compare against to mean unset.
        return mPreferences.getString(key, "");
    }

    private void putString(String key, String value) {
        // Uses one edit per key, so a setter for two keys makes two separate apply calls.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getUserName() {
        return getString(Constant.USER_NAME);
    }

    public void setUserName(String name) {
        putString(Constant.USER_NAME, name);
    }

    public String getUserPhoneNumber() {
        return getString(Constant.USER_PHONE_NO);
    }

    public void setUserPhoneNumber(String phoneNumber) {
        putString(Constant.USER_PHONE_NO, phoneNumber);
    }

    /**
     * Callers parse the last fix as a number, so it reads "0" until one is saved.
     */
    public String getUserLastLatitude() {
        return mPreferences.getString(Constant.USER_LOCATION_LAT, "0");
    }

    public String getUserLastLongitude() {
        return mPreferences.getString(Constant.USER_LOCATION_LONG, "0");
    }

    /**
     * Saves the fix under the same keys getUserLastLatitude and getUserLastLongitude read.
     */
    public void setUserLocation(LatLng latLng) {
        putString(Constant.USER_LOCATION_LAT, String.valueOf(latLng.latitude));
        // String.valueOf(23.7808) gives "23.7808", which getUserLastLatitude returns and
        // getUserLocation parses back to 23.7808.
        putString(Constant.USER_LOCATION_LONG, String.valueOf(latLng.longitude));
    }

    /**
     * The last saved fix, or null when none has been saved.
     */
    public LatLng getUserLocation() {
        // Both keys must exist; otherwise the "0" defaults would produce a fix at 0,0.
        if (!mPreferences.contains(Constant.USER_LOCATION_LAT) || !mPreferences.contains(Constant.USER_LOCATION_LONG)) {
            return null;
        }
        return new LatLng(Double.parseDouble(getUserLastLatitude()), Double.parseDouble(getUserLastLongitude()));
    }

    public String getUserLacId() {
        return getString(Constant.USER_LAC_ID);
    }

    public String getUserCid() {
        return getString(Constant.USER_C_ID);
    }

    public void setUserLacAndCid(int lac, int cid) {
        // Stored as decimal text, so lac 1234 becomes "1234"; the getters return the text
        // unparsed.
        putString(Constant.USER_LAC_ID, String.valueOf(lac));
        putString(Constant.USER_C_ID, String.valueOf(cid));
    }

    public String getUserSimSerialNumber() {
        return getString(Constant.USER_SIM_SERIAL_NO);
    }

    public void setUserSimSerialNumber(String simSerialNumber) {
        putString(Constant.USER_SIM_SERIAL_NO, simSerialNumber);
    }

    public String getUserImei() {
        return getString(Constant.USER_IMEI_NO);
    }

    public void setUserImei(String imei) {
        putString(Constant.USER_IMEI_NO, imei);
    }

    public boolean getUserEnableBackgroundPrefs() {
        // Both switches read false until they have been set.
        return mPreferences.getBoolean(Constant.IS_CHECKED_BG_ENABLED, false);
    }

    public void setUserEnableBackgroundPrefs(boolean isEnabled) {
        mPreferences.edit().putBoolean(Constant.IS_CHECKED_BG_ENABLED, isEnabled).apply();
    }

    public boolean getUserSendSmsIfSimChangedPrefs() {
        return mPreferences.getBoolean(Constant.IS_CHECKED_SEND_SMS_IF_SIM_CHANGED_PREFS, false);
    }

    public void setUserSimChangedPrefs(boolean isChecked) {
        mPreferences.edit().putBoolean(Constant.IS_CHECKED_SEND_SMS_IF_SIM_CHANGED_PREFS, isChecked).apply();
    }

    public String getUserPrimaryFNFnumber() {
        return getString(Constant.FNF_PRIMARY_NUMBER);
    }

    public void setUserPrimaryFnfNumber(String number) {
        putString(Constant.FNF_PRIMARY_NUMBER, number);
    }

    public String getUserSecondaryFNFnumber() {
        return getString(Constant.FNF_SECONDARY_NUMBER);
    }

    public void setUserSecondaryFnfNumber(String number) {
        putString(Constant.FNF_SECONDARY_NUMBER, number);
    }

    public void registerUser(boolean isRegistered) {
        // Stored under a key defined in this class rather than in Constant.
        mPreferences.edit().putBoolean(IS_REGISTERED, isRegistered).apply();
    }
}
