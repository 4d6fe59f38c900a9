/*
 * Shows a user's help requests in a RecyclerView, one row per HelpReqestDetails, with a static map
 * image, a formatted date, a geocoded place name and a coloured status label. Tapping a row's
 * delete icon asks for confirmation, then removes the node under help_request by its stored key
 * and drops the item from the list. The adapter edits the same list object the caller passed in,
 * so the caller sees removals. The Activity is used for the dialog and colour resources, while the
 * Context is used for Glide and the Geocoder.
 */
package com.fenvoria.selfprotect.helprequest;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.fenvoria.selfprotect.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HelpRequestsAdapter extends RecyclerView.Adapter<HelpRequestsAdapter.HelpRequestViewHolder> {

    private static final String TAG = "HELP_REQUSET_ADAPTER";
    private List<HelpReqestDetails> helpReqestDetailsList;
    private Context mContext;
    /**
     * Points at help_request; each item's node is addressed through its parent key.
     */
    private DatabaseReference mHelpRequestDeleteDataRef;
    private Activity activity;

    public HelpRequestsAdapter(List<HelpReqestDetails> helpReqestDetailsList, Context context, Activity activity) {
        this.helpReqestDetailsList = helpReqestDetailsList;
        mContext = context;
        this.activity = activity;

        //get reference
        mHelpRequestDeleteDataRef = FirebaseDatabase.getInstance().getReference().child("help_request");

    }

    @NonNull
    @Override
    public HelpRequestViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_user_help_requests_layout, parent, false);
        return new HelpRequestViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HelpRequestViewHolder holder, final int position) {

        HelpReqestDetails helpReqestDetails = helpReqestDetailsList.get(position);

        //set request status
        if (helpReqestDetails.getRequest_status() != null) {
            // The colour is chosen from the status string; see setStatusOfRequest.
            holder.setStatusOfRequest(helpReqestDetails.getRequest_status(), holder.mStatusRequestTextView);
        } else {
            // A recycled row may still show another request's status.
            holder.mStatusRequestTextView.setText("");
        }

        //Set map in imageview
        holder.setMapInImageView(mContext, holder.mHelpRequestMapImageView, helpReqestDetails.getLatitude(),
                helpReqestDetails.getLongitude());

        //Set date and time of request
        holder.setDateAndTime(holder.mDateAndTimeTextView, helpReqestDetails.getRequest_timestamp());

        //set nearest place
        holder.setNearestPlaceOfRequest(helpReqestDetails.getLatitude(), helpReqestDetails.getLongitude(),
                holder.mNearesPlaceOfRequestTextView);

        Log.e(TAG, "userid: " + helpReqestDetails.getUserId());

        //Set request delete button
        holder.mDeleteRequestImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the key at the bound position when the icon is clicked. After a removal,
                // the rows rebound by notifyItemRangeChanged capture their new positions here.
                String reqParentKey = helpReqestDetailsList.get(position).getRequestParentKey();
                //delete request from recyclerview and firebase
                showUserAConfirmationDialog(reqParentKey, position);
            }
        });

    }

    /**
     * The database delete and the list removal happen only on Yes. No, or tapping outside the
     * dialog because it is cancelable, dismisses it with no change.
     */
    private void showUserAConfirmationDialog(final String requetKeyParent, final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Are you sure want to delete this request?");
        builder.setCancelable(true);
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The delete is started without waiting for its result, and the row is
                        // removed immediately afterwards either way.
                        deleteRequestFromFirebase(requetKeyParent);
                        removeRequstFromList(position);

                        dialog.cancel();
                    }
                });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Example: with five items and pos 1, item 1 is removed from the list, its row animates out,
     * and rows from position 1 onward are rebound so their delete handlers use the updated
     * positions.
     */
    private void removeRequstFromList(int pos) {
        //removed request from helpRequestList
        helpReqestDetailsList.remove(pos);

        //Notify recyclerview
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, helpReqestDetailsList.size());
    }

    private void deleteRequestFromFirebase(String parentKey) {
        // removeValue deletes the node and everything under it. The key comes from
        // setRequestParentKey, which the loading activity calls for each item.
        mHelpRequestDeleteDataRef.child(parentKey).removeValue();
    }

    @Override
    public int getItemCount() {
        return helpReqestDetailsList.size();
    }

    public class HelpRequestViewHolder extends RecyclerView.ViewHolder {

        private ImageView mHelpRequestMapImageView;
        private TextView mDateAndTimeTextView;
        private TextView mNearesPlaceOfRequestTextView;
        private ImageView mDeleteRequestImageView;
        private TextView mStatusRequestTextView;

        public HelpRequestViewHolder(View itemView) {
            super(itemView);

            mHelpRequestMapImageView = itemView.findViewById(R.id.item_request_map_imageview);
            mDateAndTimeTextView = itemView.findViewById(R.id.item_request_dateAndtime_textview);
            mNearesPlaceOfRequestTextView = itemView.findViewById(R.id.item_near_address_place_textview);
            mDeleteRequestImageView = itemView.findViewById(R.id.item_delete_request_imageview);
            mStatusRequestTextView = itemView.findViewById(R.id.item_request_status_textview);
        }

        /**
         * Requests a map image centred on the coordinates with one red marker at the same point.
         * Glide loads it asynchronously and centre-crops it into the view.
         */
        public void setMapInImageView(Context context, ImageView mHelpRequestMapImageView, String latitude, String longitude) {
            Glide.with(context)
                    .load("http://maps.google.com/maps/api/staticmap?center=" + latitude + "," + longitude + "&zoom=15&size=400x200&sensor=false&markers=color:red%7Clabel:C%7C" + latitude + "," + longitude)
                    .centerCrop()
                    .into(mHelpRequestMapImageView);
        }

        /**
         * Example: "90" becomes 90000 ms since the epoch before formatting.
         */
        public void setDateAndTime(TextView mDateAndTimeTextView, String request_timestamp) {
            //convert from unix timestamp
            Date time = new Date(Long.valueOf(request_timestamp) * 1000);
            // With no locale or zone given, SimpleDateFormat uses the device defaults, so the
            // shown time is local time.
            String date = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(time);
            mDateAndTimeTextView.setText(date);
        }

        public void setNearestPlaceOfRequest(String latitude, String longitude, TextView mNearesPlaceOfRequestTextView) {

            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(mContext, Locale.getDefault());

            // Any failure, including a non-numeric coordinate, is caught, and the text view is
            // left empty, not showing the place of a request this recycled row showed before.
            mNearesPlaceOfRequestTextView.setText("");
            try {
                // Only the first result is used. Its first address line is shortened by
                // splitWithCommaAndReturnFirstFourAddresses before display.
                addresses = geocoder.getFromLocation(Double.valueOf(latitude), Double.valueOf(longitude), 1);
                if (addresses != null) {
                    if (addresses.size()>0){
                        String nearestPlace=addresses.get(0).getAddressLine(0);
                        mNearesPlaceOfRequestTextView.setText("Near - "+splitWithCommaAndReturnFirstFourAddresses(nearestPlace));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Keeps four comma-separated pieces when there are more than three: "a, b, c, d, e" gives
         * "a, b, c, d". Three or fewer return the input unchanged. Spaces after commas are kept.
         */
        private String splitWithCommaAndReturnFirstFourAddresses(String inputString) {
            String[] arrOfStr = inputString.split(",");
            if (arrOfStr.length>3){
                return arrOfStr[0]+","+arrOfStr[1]+","+arrOfStr[2]+","+arrOfStr[3];
            }else {
                return inputString;
            }
        }

        /**
         * Exact, case-sensitive matches: "solved" and "active" get their own colours, and any
         * other string, such as "pending" or "Solved", gets the pending colour. The raw status
         * text is shown in every case. The caller has already ruled out null.
         */
        public void setStatusOfRequest(String statusName, TextView textView) {
            if (statusName.equals("solved")) {
                decorateTextViewAsResolved(textView, statusName);

            } else if (statusName.equals("active")) {
                decorateTextViewAsActive(textView, statusName);

            } else {
                decorateTextViewAsPending(textView, statusName);
            }
        }
    }

    /**
     * These three helpers differ only in the colour resource; each takes its colour from the
     * Activity's resources.
     */
    private void decorateTextViewAsActive(TextView textView,String statusName){
        textView.setText(statusName);
        textView.setTextColor(activity.getResources().getColor(R.color.colorRequestActive));
    }
    private void decorateTextViewAsResolved(TextView textView,String statusName){
        textView.setText(statusName);
        textView.setTextColor(activity.getResources().getColor(R.color.colorRequestResolved));
    }
    private void decorateTextViewAsPending(TextView textView,String statusName){
        textView.setText(statusName);
        textView.setTextColor(activity.getResources().getColor(R.color.colorRequestPending));
    }
}
