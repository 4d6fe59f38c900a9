/*
 * Hosts the signed-in user's screens: one container whose fragment is swapped by the bottom
 * buttons, plus a separate activity for the user's own requests. Before anything else it publishes
 * a UserSetttingsPreference in a static field for the fragments. It then asks for the location,
 * SMS and telephone permissions if any of them is missing.
 */
package com.fenvoria.selfprotect;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.fenvoria.selfprotect.config.Constant;
import com.fenvoria.selfprotect.fragment.complain.ComplainFragment;
import com.fenvoria.selfprotect.fragment.maps.EmergencyFragment;
import com.fenvoria.selfprotect.fragment.settings.SettingsFragment;
import com.fenvoria.selfprotect.helprequest.UsersHelpRequestListActivity;
import com.fenvoria.selfprotect.preference.UserSetttingsPreference;

/**
 * Home screen of a logged-in user: a fragment container with the Emergency screen shown first,
 * and a row of buttons for Emergency, Complain, My Requests and Settings.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read directly by the fragments, so it is set before anything else in onCreate.
     */
    public static UserSetttingsPreference sUserInfoPreferences;

    /**
     * The whole array is requested together whenever any single entry is missing.
     */
    private static final String[] PERMISSIONS = {Constant.FINE_LOCATION, Constant.SMS, Constant.TELEPHONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate can recreate saved fragments, so the static field has to exist before
        // that call.
        sUserInfoPreferences = new UserSetttingsPreference(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        askPermissionsIfNeeded();

        // After recreation the fragment manager restores the last shown fragment, and adding one
        // here would replace it with Emergency.
        if (savedInstanceState == null) {
            showFragment(new EmergencyFragment());
        }

        findViewById(R.id.main_emergency_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new EmergencyFragment());
            }
        });
        findViewById(R.id.main_complain_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new ComplainFragment());
            }
        });
        findViewById(R.id.main_requests_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // My Requests opens as an activity rather than a fragment, so Back returns to this
                // screen.
                startActivity(new Intent(MainActivity.this, UsersHelpRequestListActivity.class));
            }
        });
        findViewById(R.id.main_settings_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new SettingsFragment());
            }
        });
    }

    private void showFragment(Fragment fragment) {
        // The replace is not added to the back stack, so Back leaves the activity instead of
        // returning to the previous tab. Each tap builds a new fragment.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment_container, fragment)
                .commit();
    }

    private void askPermissionsIfNeeded() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // The return makes this a single request for all three permissions. For example,
                // if only SMS is missing, all three are still requested.
                ActivityCompat.requestPermissions(this, PERMISSIONS, Constant.PERMISSIONS_REQUEST_CODE);
                return;
            }
        }
    }
}
