/*
 * Collects a complaint form, uploads picked images and an audio file to Firebase Storage, and
 * writes the complaint as a new pushed child under "complains" in the Realtime Database.
 * onCreateView wires the views, recycler, database references and listeners; picks come back
 * through onActivityResult, which starts the uploads. mImageUploadsInProgress and
 * mComplainWaitingForImages let a submit made while images are still uploading wait until
 * onImageUploadEnded sees the count reach zero. Finished image URLs collect in imageUrl and the
 * latest audio URL in audioUrl; both go out with the complaint and are cleared only after a
 * successful save.
 */
package com.fenvoria.selfprotect.fragment.complain;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.adapter.ComplainImageAdapter;
import com.fenvoria.selfprotect.config.Constant;
import com.fenvoria.selfprotect.dialog.SelfProtectAlertDialog;
import com.fenvoria.selfprotect.model.ComplainImage;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.app.Activity.RESULT_OK;

public class ComplainFragment extends Fragment {



    private EditText mComplainDetailsEditText,mSomeoneElseVictimAddressAndPhone,
    mComplainSubjectEditText,mSomeoneElseVictimNameEditText;
    private LinearLayout mSomeoneElseInfoLinearLayout;
    private RadioGroup mRadioGroupComplain;
    private ProgressDialog mComplainProcessingDialog,mUploadingProgressDialog;

    private DatabaseReference mComplainRef;
    private StorageReference mStorageReference;
    private UserSetttingsPreference mUserInfoPreferences;

    private ComplainImageAdapter mAdapter;
    private RecyclerView mRecyclerViewOfImageComplain;
    /**
     * Picked image Uris shown in the recycler; an entry is added even if its upload later fails.
     */
    private List<ComplainImage> complainImages;
    /**
     * Download URLs of finished uploads, appended as each completes, so their order follows
     * completion rather than pick order.
     */
    private List<String> imageUrl;
    /**
     * Only the latest audio upload counts: a new successful upload overwrites this, and it stays
     * null until one succeeds.
     */
    private String audioUrl;
    /**
     * Raised before each putFile and lowered once per upload in either its success or its failure
     * listener, so it returns to zero when every started upload has ended.
     */
    private int mImageUploadsInProgress;
    /**
     * The one complaint map held back until uploads end; null when no save is pending.
     */
    private Map mComplainWaitingForImages;

    /**
     * complainByUserId stays null if no user was signed in when the view was created; it is used
     * in storage paths and as by_user_id.
     */
    private String  complainSubject,complainDetails, complainVictimsName, complainVictimInfo,complainByUserId;
    /**
     * Starts true, so until the radio group changes, the user's own stored name and phone fill the
     * victim fields.
     */
    private boolean isUserVictim=true;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView runs first because it finds the recycler that setUpRecyclerView configures and
        // creates the lists the listeners use; initializeDatabaseRef supplies mUserInfoPreferences
        // used on submit.
        View view = inflater.inflate(R.layout.fragment_complain, container, false);
        initView(view);
        setUpRecyclerView();

        initializeDatabaseRef();


        mRadioGroupComplain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int selectedOption) {
                // Switches on the checked button's id; any other id leaves the state unchanged.
                switch (selectedOption) {
                    case R.id.radio_button_i_am_victim:
                        isUserVictim=true;
                        hideSomeoneInfoTakingLinarLayout();
                        break;
                    case R.id.radio_button_someone_is_victim:
                        isUserVictim=false;
                        showSomeoneInfoTakingLinearLayout();
                        break;
                }

            }
        });

        view.findViewById(R.id.button_complain_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                complainSubject=mComplainSubjectEditText.getText().toString();
                complainDetails=mComplainDetailsEditText.getText().toString();

                complainSubject=mComplainSubjectEditText.getText().toString();
                complainDetails=mComplainDetailsEditText.getText().toString();


                // Victim details come from stored preferences for the user, or from the
                // someone-else inputs otherwise.
                if (isUserVictim){
                    complainVictimsName=mUserInfoPreferences.getUserName();
                    complainVictimInfo=mUserInfoPreferences.getUserPhoneNumber();

                }else {
                    complainVictimsName=mSomeoneElseVictimNameEditText.getText().toString();
                    complainVictimInfo=mSomeoneElseVictimAddressAndPhone.getText().toString();
                }


                // Validation flags only the first empty field; nothing is shown or saved unless
                // all four are non-empty.
                if (isUserInputedAllFields(complainSubject,complainDetails, complainVictimsName, complainVictimInfo)){
                    Log.e("COMPLAIN", "onClick: "+complainSubject );
                    Log.e("COMPLAIN", "onClick: "+complainDetails );
                    Log.e("COMPLAIN", "onClick: "+complainVictimsName );
                    Log.e("COMPLAIN", "onClick: "+ complainVictimInfo);
                    mComplainProcessingDialog.show();

                    Map<String, String> complian_details=new HashMap<String, String>();
                    complian_details.put("subject",complainSubject);
                    complian_details.put("details",complainDetails);
                    complian_details.put("victim_name", complainVictimsName);
                    complian_details.put("victim_info", complainVictimInfo);
                    complian_details.put("by_user_id", complainByUserId);
                    // Seconds since the epoch as text; integer division drops the milliseconds, so
                    // 1234567 ms becomes "1234".
                    complian_details.put("timestamp", String.valueOf(System.currentTimeMillis()/1000));
                    complian_details.put("latitude", mUserInfoPreferences.getUserLastLatitude());
                    complian_details.put("longitude", mUserInfoPreferences.getUserLastLongitude());
                    // Null when no audio upload has succeeded yet.
                    complian_details.put("audio", audioUrl);

                    // Images still uploading belong to this complaint too, so the save waits for
                    // the last of them.
                    if (mImageUploadsInProgress > 0) {
                        // Only one complaint can wait; a second submit during the same uploads
                        // replaces this map, so only the last one is saved.
                        mComplainWaitingForImages = complian_details;
                    } else {
                        saveUserComplainInFirebase(complian_details);
                    }



                }

            }
        });

        view.findViewById(R.id.button_collect_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EXTRA_ALLOW_MULTIPLE lets the picker return several images, which then arrive as
                // ClipData instead of a single data Uri.
                Intent imageIntent=new Intent();
                imageIntent.setType("image/*");
                imageIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                imageIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(imageIntent, "Select Picture"), Constant.PICK_MULTIPLE_IMAGE_REQUEST_CODE);
            }
        });

        view.findViewById(R.id.button_collect_audio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent audioIntent=new Intent();
                audioIntent.setType("audio/*");
                audioIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(audioIntent, "Select Audio"), Constant.PICK_AUDIO_REQUEST_CODE);
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes fall through untouched, as do cancelled picks whose result is not
        // RESULT_OK.
        switch (requestCode){
            case Constant.PICK_MULTIPLE_IMAGE_REQUEST_CODE:
                if (resultCode==RESULT_OK) {
                    try {
                        // The pick's time and the loop index name the storage file, so picks land
                        // at images/complain/<uid>/<time>_0.jpg, <time>_1.jpg and so on, and a
                        // later pick never reuses a path.
                        if (data.getClipData()!=null) {
                            ClipData clipData = data.getClipData();
                                // Each picked image is listed for display and uploaded with its
                                // index, so one pick of three gives indexes 0, 1 and 2.
                                for (int i=0;i<clipData.getItemCount();i++){
                                    Uri uri=clipData.getItemAt(i).getUri();
                                    complainImages.add(new ComplainImage(uri));
                                    uploadMultipleImageToStorage(uri,i);

                                }

                        }
                        else if (data!=null){
                            // Single-image result: the Uri arrives through getData and always uses
                            // index 0.
                            Uri uri=data.getData();
                            complainImages.add(new ComplainImage(uri));
                            uploadMultipleImageToStorage(uri,0);
                            

                        }

                        // A new adapter over the whole accumulated list is set each time, so
                        // images from earlier picks stay visible.
                        if (complainImages.size()>0){
                            mAdapter=new ComplainImageAdapter(complainImages, getContext());
                            mRecyclerViewOfImageComplain.setAdapter(mAdapter);

                        }


                    } catch (Exception e) {
                        // Any exception while handling the pick is shown as a short toast with its
                        // message.
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case Constant.PICK_AUDIO_REQUEST_CODE:
                if (resultCode==RESULT_OK) {
                    if (data!=null){
                        Uri audioUri=data.getData();
                        // The upload dialog is not cancelable, so it blocks the form until the
                        // upload's success or failure listener closes it.
                        mUploadingProgressDialog.show();
                        uploadAudioToStorage(audioUri);
                    }
                }
                break;

        }
    }

    private void uploadAudioToStorage(Uri audioUri) {
        if (audioUri!=null){
            // Named by the upload's time, so no upload replaces an earlier one, and named .mp3
            // whatever the picked format.
            String path = "audios/complain/" + complainByUserId + "/" + System.currentTimeMillis() + ".mp3" ;
            // The download URL is taken from the finished upload's snapshot and kept for the next
            // submitted complaint.
            mStorageReference.child(path).putFile(audioUri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            audioUrl = taskSnapshot.getDownloadUrl().toString();
                            mUploadingProgressDialog.dismiss();
                            Toast.makeText(getContext(),"Upload Successfully ", Toast.LENGTH_SHORT).show();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mUploadingProgressDialog.hide();
                    Toast.makeText(getContext(), "Something Went wrong "+e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * A null Uri is skipped before the counter is raised, so the count stays balanced with the
     * listeners that lower it.
     */
    private void uploadMultipleImageToStorage(Uri data, int i) {
        if (data!=null){
            String path = "images/complain/" +complainByUserId+"/"+System.currentTimeMillis()+"_"+i+".jpg" ;
            // Raised before the upload starts, so a submit that arrives in between already sees
            // the upload as pending.
            mImageUploadsInProgress++;
            mStorageReference.child(path).putFile(data)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // On success the URL joins imageUrl; on failure the image is dropped,
                            // but the upload still counts as ended so a waiting complaint is not
                            // held forever.
                            String url=taskSnapshot.getDownloadUrl().toString();
                            imageUrl.add(url);
                            onImageUploadEnded();

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Toast.makeText(getContext(), "Please "+ e.getMessage(), Toast.LENGTH_SHORT).show();
                    onImageUploadEnded();
                }
            });
        }
    }

    /** Saves a complaint that was submitted while images uploaded, once the last upload ends. */
    private void onImageUploadEnded() {
        // Example: three uploads running and submit pressed after the first finishes leaves the
        // count at 2 with the map stored; the next end makes it 1, and the last makes it 0 and
        // saves.
        mImageUploadsInProgress--;
        if (mImageUploadsInProgress == 0 && mComplainWaitingForImages != null) {
            saveUserComplainInFirebase(mComplainWaitingForImages);
            // Cleared after the save is started, so later upload ends with no new submit do not
            // save the same complaint again.
            mComplainWaitingForImages = null;
        }
    }

    /**
     * Writes the map under a fresh key, then adds each image URL as its own child under that key;
     * the completion listener reports the result to the user.
     */
    private void saveUserComplainInFirebase(Map map){

        // push() creates a new unique key on the client, so every complaint gets its own node even
        // if the contents repeat.
        String complain_primary_key=mComplainRef.push().getKey();
        // The image children below are issued right after this write, while imageUrl still holds
        // this complaint's URLs; the listener that clears the list runs only once this write
        // completes.
        mComplainRef.child(complain_primary_key).setValue(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()){
                            // The next complaint starts without this one's images and audio.
                            imageUrl.clear();
                            // Clearing the display list and notifying the adapter empties the
                            // image strip for the next complaint.
                            complainImages.clear();
                            audioUrl = null;
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            // The success dialog gets a null intent, so its Close button only
                            // dismisses it.
                            mComplainProcessingDialog.dismiss();
                            SelfProtectAlertDialog selfProtectAlertDialog=new SelfProtectAlertDialog(getContext(), "Complain Successful!", "We've received your complain. We'll try to take action as soon as possible. please be patience and be careful. We'll let you know your complain update soon. ",
                                    null, true, R.drawable.ic_warning_speech_bubble, "Close");
                            selfProtectAlertDialog.showAlertDialog();
                        }else {
                            // On failure the attachments are kept, so a later submit sends them
                            // again.
                            mComplainProcessingDialog.hide();
                            Toast.makeText(getContext(), "We're having trouble taking your complain, try later!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // Each URL becomes its own child under images/0, images/1 and so on. Uploads still running
        // at submit have ended by now, as the save waited for them.
        for (int i=0;i<imageUrl.size();i++){
            mComplainRef.child(complain_primary_key).child("images").child(String.valueOf(i)).setValue(imageUrl.get(i));
        }


    }

    /**
     * The user id is read only here, once per created view; the preferences object is built on the
     * fragment's context.
     */
    private void initializeDatabaseRef() {

        if (FirebaseAuth.getInstance().getCurrentUser()!=null){
            complainByUserId=FirebaseAuth.getInstance().getCurrentUser().getUid();
        }
        mComplainRef= FirebaseDatabase.getInstance().getReference().child("complains");
        mUserInfoPreferences=new UserSetttingsPreference(getContext());
    }

    /**
     * Visibility is set only when it differs from the target state;
     * showSomeoneInfoTakingLinearLayout below does the same for VISIBLE.
     */
    private void hideSomeoneInfoTakingLinarLayout(){
        if (mSomeoneElseInfoLinearLayout.getVisibility()!=View.GONE)
        mSomeoneElseInfoLinearLayout.setVisibility(View.GONE);
    }

    private void showSomeoneInfoTakingLinearLayout(){
        if (mSomeoneElseInfoLinearLayout.getVisibility()!=View.VISIBLE)
            mSomeoneElseInfoLinearLayout.setVisibility(View.VISIBLE);
    }

    private void initView(View view) {
        mRadioGroupComplain=view.findViewById(R.id.radio_group_complain);
        mSomeoneElseInfoLinearLayout=view.findViewById(R.id.linear_layout_someone_else_victim_info);
        mSomeoneElseVictimNameEditText=view.findViewById(R.id.edit_text_someone_victim_name);
        mSomeoneElseVictimAddressAndPhone=view.findViewById(R.id.edit_text_someone_victime_address_phone);

        mComplainSubjectEditText=view.findViewById(R.id.edit_text_subject_of_complain);
        mComplainDetailsEditText=view.findViewById(R.id.edit_text_details_of_complain);

        mComplainProcessingDialog=new ProgressDialog(getContext());
        mComplainProcessingDialog.setMessage("Processing...");

        mUploadingProgressDialog=new ProgressDialog(getContext());
        mUploadingProgressDialog.setMessage("Please Wait while Uploading Audio");
        // The processing dialog stays cancelable, but the audio dialog does not.
        mUploadingProgressDialog.setCancelable(false);
        
        mRecyclerViewOfImageComplain=view.findViewById(R.id.recycler_view_images_of_complain);

        // The lists are created here, once per view, so recreating the view also drops earlier
        // picks and URLs.
        complainImages=new ArrayList<>();
        imageUrl=new ArrayList<>();
        mStorageReference= FirebaseStorage.getInstance().getReference();



    }

    private void setUpRecyclerView() {

        mRecyclerViewOfImageComplain.setHasFixedSize(true);
        LinearLayoutManager layoutManager=new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,false);
        mRecyclerViewOfImageComplain.setLayoutManager(layoutManager);
        mRecyclerViewOfImageComplain.setItemAnimator(new DefaultItemAnimator());
        // mAdapter is still null on first setup; the real adapter is attached after the first
        // image pick.
        mRecyclerViewOfImageComplain.setAdapter(mAdapter);

    }

    /**
     * Checks in order subject, details, name, info and stops at the first empty one; only an exact
     * empty string fails, so spaces count as input. An empty stored name or phone flags the
     * matching someone-else field.
     */
    private boolean isUserInputedAllFields(String complain_subject, String complain_details, String complain_victim_name, String complain_victim_info) {

        if (complain_subject.equals("")){
            setNotEmptyWarningTextAndWarningColorToEditText(mComplainSubjectEditText,"complain subject");
            return false;
        }
        else  if (complain_details.equals("")){
            setNotEmptyWarningTextAndWarningColorToEditText(mComplainDetailsEditText,"complain details");
            return false;
        }
        else  if (complain_victim_name.equals("")){
            setNotEmptyWarningTextAndWarningColorToEditText(mSomeoneElseVictimNameEditText,"victim names");
            return false;
        }
        else  if (complain_victim_info.equals("")){
            setNotEmptyWarningTextAndWarningColorToEditText(mSomeoneElseVictimAddressAndPhone,"victim phone or address");
            return false;
        }else {

            return true;
        }

    }

    /**
     * The warning is given through the hint, which the flagged field shows because it is empty, as
     * long as the field itself is shown.
     */
    private void setNotEmptyWarningTextAndWarningColorToEditText(EditText editText,String field) {
        // A field of the hidden someone-else form can't show its hint, so a toast says it too.
        if (!editText.isShown()) {
            Toast.makeText(getContext(), "Please input " + field, Toast.LENGTH_SHORT).show();
        }
        // Colour is set before the hint text so the prompt appears in the primary colour.
        editText.setHintTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        editText.setHint("input "+field);
    }
}
