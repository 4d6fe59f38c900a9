/*
 * Builds an emergency help request from values kept in UserSetttingsPreference. Constructing an
 * instance immediately opens the device's SMS app with a prefilled message holding a place name
 * and a map link for the last stored position. Saving to the database happens only when
 * saveUserHelpRequestInDatabase is called. The timestamp is fixed at construction, so a saved
 * record carries the time the object was made, not the time it was saved.
 */
package com.fenvoria.selfprotect.helprequest;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelpRequest {

    private static final String TAG = "HelpRequest";
    String userSimSerailNo;
    String userLastKnowLongitude;
    String userLastKnownLatitude;
    String userImeiNo;
    String userId;
    /**
     * Unix time in seconds as a string. Integer division truncates, so 12345 ms becomes "12".
     */
    String requestTimeStamp = "";
    Context context;

    UserSetttingsPreference userSetttingsPreference;
    DatabaseReference mUserHelpRequestRef;
    /**
     * Reused by every save on this instance; each call overwrites the same eight keys.
     */
    Map userRequestMap;
    private String userLacId;
    private String userCid;

    public HelpRequest(Context context) {
        this.context=context;
        userSetttingsPreference = new UserSetttingsPreference(context);
        // userId stays null when nobody is signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        mUserHelpRequestRef = FirebaseDatabase.getInstance().getReference().child("help_request");
        userRequestMap = new HashMap<>();
        requestTimeStamp = String.valueOf(System.currentTimeMillis() / 1000L);

        //send sms
        sendSmsToMeherpurPoliceNumber(context);
    }

    /**
     * Reverse-geocodes the stored latitude and longitude to at most one address and puts that
     * address's sub-admin area in the message. Only IOException from the geocoder is caught; in
     * that case the area stays empty and the message is still composed.
     */
    private void sendSmsToMeherpurPoliceNumber(Context context) {
        String userLastLatitude = userSetttingsPreference.getUserLastLatitude();
        String userLastLongitude = userSetttingsPreference.getUserLastLongitude(); 
        
        
        String subAdminArea="";
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(context, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(Double.valueOf(userLastLatitude),Double.valueOf(userLastLongitude), 1);
            if (addresses != null && !addresses.isEmpty()) {
                subAdminArea=addresses.get(0).getSubAdminArea();
                // The locality is only logged, not used in the message.
                String location = addresses.get(0).getLocality();
                Log.e("LOC","locality: "+location);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The area is joined with no separating spaces. The map link carries the stored latitude
        // and longitude strings exactly as they are kept in preferences.
        String message="I'm in danger.Plz Help me.My Location:"+subAdminArea+"Link:"+"https://maps.google.com/?q="+userLastLatitude+","+userLastLongitude;
        // The recipient is fixed here. The user still has to press send in the messaging app.
        String number="01000000000";

        //open sms app with prefilled sender number and message
        composeMmsMessage(message,number);

    }

    /**
     * ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the given number, and
     * the sms_body extra prefills the text. The message is only composed here; the user sends it
     * from that app.
     */
    public void composeMmsMessage(String message, String address) {
        Uri smsuri= Uri.parse("smsto:"+address);
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsuri);
        intent.putExtra("sms_body", message);
        // The background service starts this from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.e(TAG, "composeMmsMessage: sent");
    }

    /**
     * Reads the latest stored values at call time, so the position and device ids can be newer
     * than requestTimeStamp. push() creates a new unique key, so each call adds a new node under
     * help_request rather than overwriting one.
     */
    public void saveUserHelpRequestInDatabase() {

        userLastKnownLatitude = userSetttingsPreference.getUserLastLatitude();
        userLastKnowLongitude = userSetttingsPreference.getUserLastLongitude();
        userImeiNo = userSetttingsPreference.getUserImei();
        userSimSerailNo = userSetttingsPreference.getUserSimSerialNumber();
        userLacId=userSetttingsPreference.getUserLacId();
        userCid=userSetttingsPreference.getUserCid();

        userRequestMap.put("userId", userId);
        userRequestMap.put("latitude", userLastKnownLatitude);
        userRequestMap.put("longitude", userLastKnowLongitude);
        userRequestMap.put("request_timestamp", requestTimeStamp);
        userRequestMap.put("imei", userImeiNo);
        userRequestMap.put("sim_serial_no", userSimSerailNo);
        userRequestMap.put("lac_id", userLacId);
        userRequestMap.put("c_id", userCid);

        String parentKey = mUserHelpRequestRef.push().getKey();
        // The toast reports the outcome of the write; the stored context must still be usable when
        // this callback runs.
        mUserHelpRequestRef.child(parentKey).setValue(userRequestMap).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(context, "Request successfully saved!", Toast.LENGTH_SHORT).show();


                } else {
                    Toast.makeText(context, "Request could not be saved, try again!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
