/*
 * Builds the Emergency screen around a child NearMeFragment and wires the My Location button to
 * it. Each view creation rebuilds the static no-connection dialog with the current context, so the
 * field holds the dialog of the newest view.
 */
package com.fenvoria.selfprotect.fragment.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.dialog.SelfProtectAlertDialog;

/**
 * The Emergency screen: hosts NearMeFragment and a "My Location" button.
 */
public class EmergencyFragment extends Fragment {

    /**
     * Shown by NearMeFragment when a place search is asked for without a connection.
     */
    public static SelfProtectAlertDialog sConnectivityAlertDialog;

    private NearMeFragment mNearMeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emergency, container, false);

        // Rebuilt on every onCreateView and stored statically, replacing the dialog made for any
        // earlier view.
        sConnectivityAlertDialog = new SelfProtectAlertDialog(getContext(), "No Internet Connection",
                "Please turn on mobile data or Wi-Fi to find emergency places near you.",
                null, true, R.drawable.ic_warning_speech_bubble, "Close");

        // After recreation the child manager already holds the restored NearMeFragment; reusing it
        // avoids adding a second map fragment.
        mNearMeFragment = (NearMeFragment) getChildFragmentManager().findFragmentById(R.id.emergency_near_me_container);
        if (mNearMeFragment == null) {
            mNearMeFragment = new NearMeFragment();
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.emergency_near_me_container, mNearMeFragment)
                    .commit();
        }

        view.findViewById(R.id.emergency_my_location_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls straight into the child fragment, which is assigned above before the
                // button can be clicked.
                mNearMeFragment.setUserCurrentLocationToMapUsingMarker();
            }
        });

        return view;
    }
}
