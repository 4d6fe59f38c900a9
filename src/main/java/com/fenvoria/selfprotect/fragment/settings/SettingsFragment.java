/*
 * Shows the signed-in user's profile from the realtime database node users/<uid>, keeps two
 * switches in step with stored preferences, and lets the user edit name, phone, profile picture
 * and two emergency contact numbers. onCreate builds the preference store, and onCreateView wires
 * the views and copies telephony identifiers into those preferences. onStart then attaches a
 * listener on the user node that fills the views, backfills missing device fields from the
 * preferences and copies emergency numbers back into them. onStop detaches that listener. A picked
 * image comes back through onActivityResult, is uploaded to storage, and its download URL is
 * written to the user node, where the listener picks it up for display.
 */
package com.fenvoria.selfprotect.fragment.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.fenvoria.selfprotect.AboutUsActivity;
import com.fenvoria.selfprotect.LoginActivity;
import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.config.Constant;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;
import com.fenvoria.selfprotect.services.SelfProtectService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class SettingsFragment extends Fragment {

    private CircleImageView mUserProfileImage;
    private TextView mUserName;
    private TextView mEditProfile;
    private TextView mUserPhone;
    private Switch mEnableInBackgroundSwitch;
    private Switch mSendSmsIfSimChangedSwitch;
    private LinearLayout mManageFNFnumbersLayout;
    private LinearLayout mAboutUsLayout;
    private LinearLayout mRateUsLayout;
    private LinearLayout mLogOutlayout;
    /**
     * Content URI of the picked image, set only in onActivityResult and read by uploadImage.
     */
    private Uri filePath;
    /**
     * Uid of the signed-in user, taken in initView; it names both the user node and the storage
     * file of the profile image.
     */
    private String mUserId;
    private StorageReference mStorageReference;
    private DatabaseReference mUserInfoDataBaseReference;
    private UserSetttingsPreference mUserSettingsPreference;
    /**
     * Last emergency numbers seen by the user-node listener, used to prefill the emergency-number
     * dialog; they stay null until the listener has read them.
     */
    private String mPrimaryFnfNumberFromDB;
    private String mSecondaryFnfNumberFromDB;
    /**
     * Kept so that onStop removes exactly the listener that onStart added.
     */
    private ValueEventListener mUserInfoListener;
    /**
     * The most recently created emergency-number dialog, checked in showAlertDialogOfFnfNumber so
     * that a second one is not opened over a visible one.
     */
    private AlertDialog mFnfDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here because onCreateView and onStart both read it, and onCreate runs before
        // both of them.
        mUserSettingsPreference = new UserSetttingsPreference(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Must run first: the switch methods and listeners below use the fields it sets, and it
        // also builds the database reference that onStart listens on.
        initView(rootView);

        // Both switches get their stored state before their change listeners are attached further
        // down, so these setChecked calls neither save a preference nor start or stop the service.
        applyPreferenceOnBackgroundEnabledSwitch();
        applyPreferenceOnSimChangedSwitch();
        // Runs on every view creation, so the SIM serial, IMEI and cell ids in preferences are
        // refreshed before onStart's listener may copy them to the database.
        saveUserSimCardIdInPreference();

        mUserProfileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addProfileImage();
            }
        });

        // Tapping the name, the edit link or the phone all open the same edit dialog.
        mUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProfileInfo();
            }
        });

        mEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProfileInfo();
            }
        });

        // The new state is saved before the service is started or stopped, so the switch shows the
        // same choice when the view is rebuilt.
        mEnableInBackgroundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveUserPreferenceOfBackgroundSwitchState(b);
                if (b) {
                    startBackgroundService();
                } else {
                    stopBackgroundService();
                }
            }
        });

        // Only stores the flag; no service is started or stopped here.
        mSendSmsIfSimChangedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                saveUserPreferenceSendSMSIfSimChangedSwitchState(b);
            }
        });

        mManageFNFnumbersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                manageFnfNumbers();
            }
        });
        mAboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAboutUs();
            }
        });
        mRateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToPlayStore();
            }
        });
        mLogOutlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAndSendUserToSignInActivity();
            }
        });

        mUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProfileInfo();
            }
        });

        mUserPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeProfileInfo();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // This listener is called once with the current user node and again after every change to
        // it. That includes the writes made inside it, so each backfill below causes one more
        // call, which then finds the child present. It is removed in onStop.
        mUserInfoListener = mUserInfoDataBaseReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Name and phone are set only when present; a missing child leaves the text as it
                // was.
                if (dataSnapshot.child("name").exists()) {
                    String userName = dataSnapshot.child("name").getValue(String.class);
                    mUserName.setText(userName);
                }

                if (dataSnapshot.child("phoneNumber").exists()) {
                    String userPhoneNo = dataSnapshot.child("phoneNumber").getValue(String.class);
                    mUserPhone.setText(userPhoneNo);
                }

                // profile_url is written by uploadImage, so a finished upload arrives here and
                // Glide loads the new picture.
                if (dataSnapshot.hasChild("profile_url")) {
                    String profileUrl = dataSnapshot.child("profile_url").getValue(String.class);
                    Glide.with(getContext()).load(profileUrl).into(mUserProfileImage);
                }

                // Each missing device field is filled from the value in preferences, which
                // saveUserSimCardIdInPreference refreshed in onCreateView.
                if (!dataSnapshot.hasChild("imei")) {
                    saveUserImeiNoInFirebase();
                }

                if (!dataSnapshot.hasChild("sim_serial_no")) {
                    saveUserSimSerailNoInFirebase();
                }

                // lac_id is pushed only when the preference holds a non-empty value, while c_id
                // below is pushed whenever the child is missing.
                if (!mUserSettingsPreference.getUserLacId().equals("")) {
                    if (!dataSnapshot.hasChild("lac_id")) {
                        saveUserLacId();
                    }
                }

                if (!dataSnapshot.hasChild("c_id")) {
                    saveUserCid();
                }

                // With no fnf node the user is asked for both numbers right away.
                if (!dataSnapshot.hasChild("fnf")){
                    showAlertDialogOfFnfNumber();
                }

                /*
                * if fnf is in the realtime database, the prefs are updated from it so that
                * they always hold the numbers stored in the database.
                * */

                if(dataSnapshot.hasChild("fnf")) {
                    // toString accepts any stored value type, so a number saved as numeric still
                    // reads as text here.
                    if (dataSnapshot.child("fnf").hasChild("primary")) {
                        mPrimaryFnfNumberFromDB = dataSnapshot.child("fnf").child("primary").getValue().toString();
                        mUserSettingsPreference.setUserPrimaryFnfNumber(mPrimaryFnfNumberFromDB);
                        savePrimaryFnfNumberInSharedPref(mPrimaryFnfNumberFromDB);
                    }
                    else{
                        // An fnf node without a primary number also opens the dialog.
                        showAlertDialogOfFnfNumber();
                    }
                }

                // The secondary number is handled on its own; a missing secondary with a present
                // primary does not open the dialog.
                if (dataSnapshot.hasChild("fnf") && dataSnapshot.child("fnf").hasChild("secondary")) {
                    mSecondaryFnfNumberFromDB = dataSnapshot.child("fnf").child("secondary").getValue().toString();
                    mUserSettingsPreference.setUserSecondaryFnfNumber(mSecondaryFnfNumberFromDB);
                    saveSecondaryFnfNumberInSharedPref(mSecondaryFnfNumberFromDB);
                }

                Log.e("Constraints","primary fnf: "+mUserSettingsPreference.getUserPrimaryFNFnumber());
                Log.e("Constraints","secondary fnf: "+mUserSettingsPreference.getUserSecondaryFNFnumber());

            }

            // A cancelled read leaves every view and preference unchanged.
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the add in onStart; without it every restart would add one more listener, and
        // each database change would then update the views several times.
        mUserInfoDataBaseReference.removeEventListener(mUserInfoListener);
    }

    private void savePrimaryFnfNumberInSharedPref(String primaryFnf) {

        mUserSettingsPreference.setUserPrimaryFnfNumber(primaryFnf);

        Log.e("Constraints","savedPrimaryNumber: "+mUserSettingsPreference.getUserPrimaryFNFnumber());
    }

    private void saveSecondaryFnfNumberInSharedPref(String secondaryFnf) {
        mUserSettingsPreference.setUserSecondaryFnfNumber(secondaryFnf);

        Log.e("Constraints","savedSecondaryNumber: "+mUserSettingsPreference.getUserSecondaryFNFnumber());
    }

    /**
     * Called only from the user-node listener when c_id is missing; the value comes from
     * preferences as stored.
     */
    private void saveUserCid() {
        String userCid = mUserSettingsPreference.getUserCid();
        mUserInfoDataBaseReference.child("c_id").setValue(userCid);
    }

    /**
     * Called only when lac_id is missing and the preference is non-empty.
     */
    private void saveUserLacId() {
        String userLacId = mUserSettingsPreference.getUserLacId();
        mUserInfoDataBaseReference.child("lac_id").setValue(userLacId);
    }

    /**
     * Called only when sim_serial_no is missing from the user node.
     */
    private void saveUserSimSerailNoInFirebase() {
        String userSimSerialNumber = mUserSettingsPreference.getUserSimSerialNumber();
        mUserInfoDataBaseReference.child("sim_serial_no").setValue(userSimSerialNumber);
    }

    /**
     * Called only when imei is missing from the user node.
     */
    private void saveUserImeiNoInFirebase() {
        String userImeiId = mUserSettingsPreference.getUserImei();
        mUserInfoDataBaseReference.child("imei").setValue(userImeiId);
    }

    //views initialization done here
    private void initView(View rootView) {
        mUserProfileImage = rootView.findViewById(R.id.profileImage);
        mUserName = rootView.findViewById(R.id.profileName);
        mUserPhone = rootView.findViewById(R.id.phone);
        mEditProfile = rootView.findViewById(R.id.edit_profile_textview);
        mEnableInBackgroundSwitch = rootView.findViewById(R.id.switch_enable_in_background);
        mSendSmsIfSimChangedSwitch = rootView.findViewById(R.id.switch_send_sms_if_sim_changed);
        mManageFNFnumbersLayout = rootView.findViewById(R.id.linear_layout_manage_fnf_numbers);
        mAboutUsLayout = rootView.findViewById(R.id.linear_layout_about_us);
        mRateUsLayout = rootView.findViewById(R.id.linear_layout_rate_us_playstore);
        mLogOutlayout = rootView.findViewById(R.id.linear_layout_logout);
        // Needs a signed-in user, since getCurrentUser returns null when no one is signed in.
        mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // All reads and backfill writes in this fragment go through this reference to users/<uid>.
        mUserInfoDataBaseReference = FirebaseDatabase.getInstance().getReference().child("users").child(mUserId);
        mStorageReference = FirebaseStorage.getInstance().getReference();
    }

    /**
     * Copies the stored background flag onto the switch.
     */
    private void applyPreferenceOnBackgroundEnabledSwitch() {
        if (mUserSettingsPreference.getUserEnableBackgroundPrefs()) {
            mEnableInBackgroundSwitch.setChecked(true);
        } else {
            mEnableInBackgroundSwitch.setChecked(false);
        }
    }

    private void saveUserPreferenceOfBackgroundSwitchState(boolean b) {
        mUserSettingsPreference.setUserEnableBackgroundPrefs(b);
    }

    /**
     * Copies the stored SIM-change flag onto the switch.
     */
    private void applyPreferenceOnSimChangedSwitch() {
        if (mUserSettingsPreference.getUserSendSmsIfSimChangedPrefs()) {
            mSendSmsIfSimChangedSwitch.setChecked(true);
        } else {
            mSendSmsIfSimChangedSwitch.setChecked(false);
        }

    }

    private void saveUserPreferenceSendSMSIfSimChangedSwitchState(boolean b) {
        mUserSettingsPreference.setUserSimChangedPrefs(b);
    }

    private void sendSmsSwitcherClicked() {

    }

    /**
     * A null SIM serial or device id, as when there is no SIM, leaves the previously stored value
     * in place.
     */
    private void saveUserSimCardIdInPreference() {
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
        String simSerialNo = telephonyManager.getSimSerialNumber();
        String imeiNo = telephonyManager.getDeviceId();
        Log.e("IMEI", "imei from settings fragment: " + imeiNo);

        if (simSerialNo != null) {
            mUserSettingsPreference.setUserSimSerialNumber(simSerialNo);
        }
        if (imeiNo != null) {
            mUserSettingsPreference.setUserImei(imeiNo);
        }

        // Cell ids are read only for GSM phones; other phone types leave the stored lac and cid
        // unchanged.
        int phoneType = telephonyManager.getPhoneType();
        switch (phoneType) {
            case TelephonyManager.PHONE_TYPE_GSM:
                // The cast is made only in the GSM branch, where getCellLocation returns a
                // GsmCellLocation.
                GsmCellLocation cellLocation = (GsmCellLocation) telephonyManager.getCellLocation();

                // The location can be null when none is available, and then the stored lac and cid
                // are kept.
                if (cellLocation!=null) {
                    int lac = cellLocation.getLac();
                    int cid = cellLocation.getCid();
                    Log.e("IMEI", "lac: " + lac);
                    Log.e("IMEI", "cid: " + cid);
                    mUserSettingsPreference.setUserLacAndCid(lac, cid);
                }

                break;
        }

    }

    /**
     * An explicit intent for SelfProtectService; starting a service that is already running does
     * not create a second one.
     */
    private void startBackgroundService() {
        Intent serviceIntent = new Intent(getContext(), SelfProtectService.class);
        getContext().startService(serviceIntent);
    }

    private void stopBackgroundService() {
        Intent serviceIntent = new Intent(getContext(), SelfProtectService.class);
        getContext().stopService(serviceIntent);
    }

    private void addProfileImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constant.PICK_IMAGE_REQUEST_CODE);
    }

    private void uploadImage() {
        // Does nothing if no image has been picked.
        if (filePath != null) {
            final ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            // A fixed path per user, images/<uid>.jpg, so each upload replaces that user's
            // previous picture.
            StorageReference storageRef = mStorageReference.child("images/" + mUserId + ".jpg");

            storageRef.putFile(filePath).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    // Storing the URL triggers the user-node listener, if it is attached, which
                    // then loads the uploaded image.
                    String downloadUrl = taskSnapshot.getDownloadUrl().toString();
                    mUserInfoDataBaseReference.child("profile_url").setValue(downloadUrl);

                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Profile Image Uploaded Successfully", Toast.LENGTH_SHORT).show();
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percentage of bytes sent: for 512000 of 2048000 bytes the result is
                            // 25.0, shown as "Uploaded 25%"; the int cast truncates, so 99.9 shows
                            // as 99.
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploaded " + ((int) progress) + "%");
                        }
                    });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a non-matching request code or a result without a URI does nothing.
        if (requestCode == Constant.PICK_IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            uploadImage();
            // Shows the local picture right away, before the upload finishes and the listener
            // loads the stored copy.
            Glide.with(getContext())
                    .load(filePath)
                    .asBitmap()
                    .centerCrop()
                    .into(mUserProfileImage);
        }

    }

    /**
     * Used by the name, edit-link and phone taps.
     */
    private void changeProfileInfo() {
        showEditProfileAlertDialog();
    }

    /**
     * The manage row opens the same dialog that the listener opens when numbers are missing.
     */
    private void manageFnfNumbers() {
        showAlertDialogOfFnfNumber();
    }

    //this method show alert dialog for primary and secondary friends and family numbers
    private void showAlertDialogOfFnfNumber() {
        // The user-node listener runs again after each of its own backfill writes; the dialog it
        // opened first is still showing then, so no second one is stacked on it.
        if (mFnfDialog != null && mFnfDialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_dialog_emergency_numbers, null);
        builder.setView(layout);
        builder.setCancelable(true);

        // Created before the buttons are wired so that their listeners can dismiss this dialog
        // instance.
        final AlertDialog dialog = builder.create();
        mFnfDialog = dialog;
        TextView titleTextView = layout.findViewById(R.id.emergency_alert_dialog_title_text_view);
        TextView descriptionTextView = layout.findViewById(R.id.emergency_alert_dialog_description_text_view);
        final EditText primaryContactEditText = layout.findViewById(R.id.emergency_alert_dialog_primary_contact_edit_text);
        final EditText secondaryContactEditText = layout.findViewById(R.id.emergency_alert_dialog_secondary_contact_edit_text);

        // Prefilled with the numbers last read from the database; they are null when nothing has
        // been read yet.
        primaryContactEditText.setText(mPrimaryFnfNumberFromDB);
        secondaryContactEditText.setText(mSecondaryFnfNumberFromDB);

        Button cancelButton = layout.findViewById(R.id.emergency_alert_dialog_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        Button saveButton = layout.findViewById(R.id.emergency_alert_dialog_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String primaryContact = primaryContactEditText.getText().toString();
                String secondaryContact = secondaryContactEditText.getText().toString();

                // Both numbers are required; an empty field shows a toast and keeps the dialog
                // open, and only a non-empty pair reaches the database.
                if (primaryContact.equals("")){
                    Toast.makeText(getContext(), "Please provide your primary emergency number", Toast.LENGTH_SHORT).show();
                }
                else if (secondaryContact.equals("")){
                    Toast.makeText(getContext(), "Please provide your secondary emergency number", Toast.LENGTH_SHORT).show();
                }
                else{
                    // The dialog is closed by saveFnfToDatabase only after a successful write.
                    saveFnfToDatabase(dialog, primaryContact, secondaryContact);
                }
            }
        });

        dialog.show();
    }

    /**
     * Opens a dialog prefilled with the name and phone currently on screen.
     */
    private void showEditProfileAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_profile_edit_layout, null);
        builder.setView(layout);
        builder.setCancelable(true);

        final EditText nameEditText = layout.findViewById(R.id.name_edit_text);
        nameEditText.setText(mUserName.getText().toString());
        final EditText mobileEditText = layout.findViewById(R.id.phone_edit_text);
        mobileEditText.setText(mUserPhone.getText().toString());
        Button submitButton = layout.findViewById(R.id.submit_button);

        final AlertDialog dialog = builder.create();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String profileName = nameEditText.getText().toString();
                String phoneNumber = mobileEditText.getText().toString();
                // Values are written without checks, so empty fields store empty strings; the
                // dialog closes before the writes complete.
                updateUserInfo(profileName, phoneNumber);
                dialog.dismiss();

            }

        });

        dialog.show();

    }

    /**
     * Name and phone are written as two independent setValue calls, so one can succeed while the
     * other fails. Each completion reads the user node once to refresh its own field.
     */
    private void updateUserInfo(String profileName, String phoneNumber) {
        // Built afresh but points at the same users/<uid> node as mUserInfoDataBaseReference for
        // the same signed-in user.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DatabaseReference reference = FirebaseDatabase.getInstance().getReference().child("users").child(userId);
        reference.child("name").setValue(profileName).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // Runs whether or not the write succeeded, and re-reads the node once to show the
                // stored name.
                mUserInfoDataBaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child("name").exists()) {
                            String userName = dataSnapshot.child("name").getValue(String.class);
                            mUserName.setText(userName);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getContext(), "Error While Updating UserName", Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });

        // The phone write is separate from the name write, so the two complete independently.
        reference.child("phoneNumber").setValue(phoneNumber).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Re-reads the node once after the phone write completes and shows the stored
                // phone number.
                mUserInfoDataBaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.child("phoneNumber").exists()) {
                            String userPhoneNo = dataSnapshot.child("phoneNumber").getValue(String.class);
                            mUserPhone.setText(userPhoneNo);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        Toast.makeText(getContext(), "Error While Updating PhoneNumber", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void saveFnfToDatabase(final AlertDialog alertDialog, String primary, String secondary) {

        // setValue with this map replaces the whole fnf node, so it ends up holding exactly
        // primary and secondary.
        Map<String, String> fnf = new HashMap<String, String>();

        fnf.put("primary", primary);
        fnf.put("secondary", secondary);

        String currentUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // A successful write also reaches the user-node listener, which copies the new numbers
        // into preferences and into the prefill fields.
        FirebaseDatabase.getInstance().getReference().child("users").child(currentUserId).
                child("fnf").setValue(fnf).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // On failure the dialog stays open so the user can try again with the same input.
                if(task.isSuccessful()){
                    Toast.makeText(getContext()
                            ,"Save Successfully in Database", Toast.LENGTH_SHORT).show();
                    alertDialog.dismiss();
                }
                else{
                    Toast.makeText(getContext()
                            ,"Please Try Again", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Opens the about screen on top of the current activity.
     */
    private void showAboutUs() {
        Intent intent = new Intent(getContext(), AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * Tries the store app's market scheme first; when no app handles it, ActivityNotFoundException
     * is thrown and the web URL for the same package is opened instead.
     */
    private void sendToPlayStore() {
        final String appPackageName = getActivity().getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Logout runs only after the user confirms it in this dialog.
     */
    private void logoutAndSendUserToSignInActivity() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getContext());
        builder.setMessage("Are you sure want to logout?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                logOutUser();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Acts only when a user is signed in; after signing out it opens LoginActivity and finishes
     * the host activity, so Back does not return to this screen.
     */
    private void logOutUser() {
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            FirebaseAuth.getInstance().signOut();
            Intent intent = new Intent(getContext(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }

    }
}
