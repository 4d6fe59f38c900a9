/*
 * Shared keys and codes used across the app: preference file names and the keys stored under them,
 * request codes for picker and permission results, Android permission names, a zoom level and web
 * addresses. Code refers to these fields instead of repeating the literals, so a key read in one
 * class matches the key written in another.
 */
package com.fenvoria.selfprotect.config;

public class Constant {

    public static final String USER_TABLE_NAME="users";
    public static final String SHARED_PREFERENCES_NAME="shared_preference";
    public static final String FIRST_TIME_ASKING_PERMISSION="first_time_permission";
    public static final String IS_FIRST_TIME="first_time";

    /**
     * Used as case labels in the same switch in ComplainFragment.onActivityResult, so these two
     * values have to stay distinct from each other.
     */
    public static final int PICK_MULTIPLE_IMAGE_REQUEST_CODE=101;
    public static final int PICK_AUDIO_REQUEST_CODE=201;

    /**
     * Key names under which the user's contacts, settings, identity and last position are stored
     * as preference values.
     */
    public static String FNF_PRIMARY_NUMBER="fnf_primary_number";
    public static String FNF_SECONDARY_NUMBER="fnf_secondary_number";
    public static String USER_SETTINGS_PREFS="user_settings_prefs";
    public static String IS_CHECKED_SEND_SMS_IF_SIM_CHANGED_PREFS="is_checked_sim_prefs";
    public static String IS_CHECKED_BG_ENABLED="is_background_enabled";

    public static String USER_NAME="user_name";
    public static String USER_PHONE_NO="user_phone_no";
    public static String USER_SIM_SERIAL_NO="user_sim_card_id";
    public static String USER_IMEI_NO="imei";
    public static String USER_LAC_ID="lac_id";
    public static String USER_C_ID="c_id";
    public static String USER_LOCATION_LAT="user_latitude";
    public static String USER_LOCATION_LONG="user_longitude";


    public static final String USER_LOCATION="user_location";

    public static final int PERMISSIONS_REQUEST_CODE=69;
    public static final float DEFAULT_ZOOM=15f;


    //CODES
    public static final int PICK_IMAGE_REQUEST_CODE=99;
    /**
     * Equal to the value Android reports for a granted permission, so a permission check result
     * can be compared against it.
     */
    public static final int GRANTED=0;

    //PERMISSIONS CODE

    public static final String IS_PERMITTED="permission";
    /**
     * Full Android permission names, in the form the runtime permission request and check calls
     * take.
     */
    public static final String FINE_LOCATION="android.permission.ACCESS_FINE_LOCATION";
    public static final String SMS="android.permission.SEND_SMS";
    public static final String CONTACTS="android.permission.READ_CONTACTS";
    public static final String TELEPHONE="android.permission.READ_PHONE_STATE";

    //RESOURCES
    public static final String URL_SELFPROTECTAPP="https://www.guard-app.example/";
    /**
     * Base address of the Places web service (nearbysearch and details); a setting, so a run can
     * point it at another server.
     */
    public static String PLACES_API_URL="https://maps.googleapis.com/maps/api/place/";

}
