/*
 * Stand-in for the Google Maps SDK (a renderer that needs Play services): the map fragment. Its view
 * is a RelativeLayout holding two small toolbar views (ids 1 and 4) and GoogleMap's marker views.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/** A fragment that shows one {@link GoogleMap}, kept for the fragment's whole life. */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private RelativeLayout mLayout;
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mLayout == null) {
            mLayout = new RelativeLayout(inflater.getContext());
            for (int id : new int[] {1, 4}) {
                View toolbarView = new View(inflater.getContext());
                toolbarView.setId(id);
                mLayout.addView(toolbarView, new RelativeLayout.LayoutParams(8, 8));
            }
            mMap = new GoogleMap(mLayout);
        } else if (mLayout.getParent() != null) {
            // a recreated view shows the same map
            ((ViewGroup) mLayout.getParent()).removeView(mLayout);
        }
        postPendingCallbacks();
        return mLayout;
    }

    /** Hands the map to the callback, posted on the main thread once the view exists. */
    public void getMapAsync(OnMapReadyCallback callback) {
        mPendingCallbacks.add(callback);
        postPendingCallbacks();
    }

    private void postPendingCallbacks() {
        if (mMap == null || mPendingCallbacks.isEmpty()) {
            return;
        }
        mMainHandler.post(() -> {
            while (!mPendingCallbacks.isEmpty()) {
                mPendingCallbacks.remove(0).onMapReady(mMap);
            }
        });
    }
}
