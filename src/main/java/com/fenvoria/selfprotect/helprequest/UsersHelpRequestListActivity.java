/*
 * Loads the signed-in user's help requests once from help_request, filtered by userId, and shows
 * them newest first through HelpRequestsAdapter. The RecyclerView is set up first, then the
 * database reference and list are created, then the single-value query runs. The adapter is built
 * and attached only after data arrives, and each item is given its node key so the adapter can
 * delete it.
 */
package com.fenvoria.selfprotect.helprequest;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.fenvoria.selfprotect.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UsersHelpRequestListActivity extends AppCompatActivity {

    private RecyclerView mHelpRequestRecyclerView;
    private DatabaseReference mUserHelpRequestRef;
    private List<HelpReqestDetails> mUserRequestLists;
    private String mUserId;

    private HelpRequestsAdapter mHelpRequestAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_help_request_list);

        // mUserId stays null when nobody is signed in.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        }

        // get recyclerview reference and populate it with loaded requests
        setupRecyclerView();
        // Must run before fetchAndPopulateRecyclerViewItem, which uses both the reference and the
        // list created here.
        initReferences();

        // fetch data from firebase and add to list
        fetchAndPopulateRecyclerViewItem();

    }

    private void fetchAndPopulateRecyclerViewItem() {

        // Matches only nodes whose userId child equals mUserId. Results are ordered by that child
        // and then by key, so for one user they come in key order.
        Query requestQuery = mUserHelpRequestRef.orderByChild("userId").equalTo(mUserId);
        // Reads once, so later changes in the database do not update the shown list.
        requestQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When nothing matches, no adapter is attached and the list stays empty.
                if (dataSnapshot.exists()) {
                    mUserRequestLists.clear();
                    HelpReqestDetails helpReqestDetails;
                    for (DataSnapshot child: dataSnapshot.getChildren()){
                        // getValue maps the stored fields by name; the node key is not one of
                        // those fields, so it is set on the next line.
                        helpReqestDetails=child.getValue(HelpReqestDetails.class);
                        helpReqestDetails.setRequestParentKey(child.getKey());
                        mUserRequestLists.add(helpReqestDetails);
                    }

                    //Reverse the list
                    Collections.reverse(mUserRequestLists);

                    // A new adapter is built for each result. The Activity is passed for dialogs
                    // and colours, and the application context for images and geocoding.
                    mHelpRequestAdapter = new HelpRequestsAdapter(mUserRequestLists, getApplicationContext(),
                            UsersHelpRequestListActivity.this);
                    mHelpRequestRecyclerView.setAdapter(mHelpRequestAdapter);
                    mHelpRequestAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Only a toast is shown on failure; the list is left as it was.
                Toast.makeText(getApplicationContext(), databaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Initialize database reference and userRequestList
     */
    private void initReferences() {
        mUserHelpRequestRef = FirebaseDatabase.getInstance().getReference().child("help_request");
        mUserRequestLists = new ArrayList<>();
    }

    private void setupRecyclerView() {
        mHelpRequestRecyclerView = findViewById(R.id.recyclerview_user_help_requests);
        // Declares that the RecyclerView's own size does not depend on its contents, so item
        // changes do not force it to re-measure itself.
        mHelpRequestRecyclerView.setHasFixedSize(true);
        mHelpRequestRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        mHelpRequestRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }


    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * This method handles the back click event
     */
    public void goBackToMainActivity(View view) {
        // Performs the normal back action, so this returns to whichever screen started this one.
        onBackPressed();
    }
}
