/*
 * Stand-in for the Google Maps SDK (a renderer that needs Play services): each marker is an
 * ImageView in the map fragment's layout (content description = title, tag = the Marker); tapping
 * it shows its info window view, and tapping that calls the OnInfoWindowClickListener.
 */
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** A map of marker views, one info window, and a camera kept as numbers. */
public class GoogleMap {
    /** Gives the view shown when a marker is tapped. */
    public interface InfoWindowAdapter {
        /** The whole window, or null to use getInfoContents. */
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    /** Told when a marker's info window is tapped. */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final RelativeLayout mLayout;
    private final UiSettings mUiSettings = new UiSettings();
    private InfoWindowAdapter mAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private View mInfoWindow;
    private Marker mInfoWindowMarker;
    private LatLng mTarget = new LatLng(0, 0);
    private float mZoom = 2;
    private boolean mMyLocationEnabled;

    GoogleMap(RelativeLayout layout) {
        mLayout = layout;
        // a marker view taken off the map takes its info window along
        layout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                if (mInfoWindowMarker != null && child.getTag() == mInfoWindowMarker) {
                    showInfoWindow(null);
                }
            }
        });
    }

    /** Adds a marker view; the position is required. */
    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no marker position");
        }
        ImageView view = new ImageView(mLayout.getContext());
        if (options.getIcon() != null) {
            view.setImageResource(options.getIcon().getResourceId());
        }
        Marker marker = new Marker(options, view);
        view.setTag(marker);
        view.setContentDescription(options.getTitle());
        view.setOnClickListener(v -> showInfoWindow(marker));
        mLayout.addView(view);
        return marker;
    }

    /** Removes every marker and the info window. */
    public void clear() {
        showInfoWindow(null);
        for (int i = mLayout.getChildCount() - 1; i >= 0; i--) {
            if (mLayout.getChildAt(i).getTag() instanceof Marker) {
                ((Marker) mLayout.getChildAt(i).getTag()).remove();
            }
        }
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    /** Shows the marker's info window in place of any other; null only hides it. */
    private void showInfoWindow(Marker marker) {
        if (mInfoWindow != null && mInfoWindow.getParent() == mLayout) {
            mLayout.removeView(mInfoWindow);
        }
        mInfoWindow = null;
        mInfoWindowMarker = marker;
        if (marker == null) {
            return;
        }
        View window = mAdapter == null ? null : mAdapter.getInfoWindow(marker);
        if (window == null && mAdapter != null) {
            window = mAdapter.getInfoContents(marker);
        }
        if (window == null && marker.getTitle() != null) {
            // the default window: title and snippet
            window = new TextView(mLayout.getContext());
            ((TextView) window).setText(marker.getSnippet() == null
                    ? marker.getTitle() : marker.getTitle() + "\n" + marker.getSnippet());
        }
        mInfoWindow = window;
        if (window == null) {
            return;
        }
        if (window.getParent() != null) {
            ((ViewGroup) window.getParent()).removeView(window);
        }
        window.setOnClickListener(v -> {
            if (mInfoWindowClickListener != null) {
                mInfoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        mLayout.addView(window);
    }

    /** Moves the camera at once. */
    public void moveCamera(CameraUpdate update) {
        mTarget = update.mTarget == null ? mTarget : update.mTarget;
        mZoom = Float.isNaN(update.mZoom) ? mZoom : update.mZoom;
    }

    /** Same as moveCamera: nothing is drawn, so nothing is animated. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(mTarget, mZoom);
    }

    /** Needs a location permission, as the real map does. */
    public void setMyLocationEnabled(boolean enabled) {
        Context context = mLayout.getContext();
        if (enabled && context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location needs a location permission");
        }
        mMyLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Ignored: nothing is drawn. */
    public boolean setMapStyle(MapStyleOptions style) {
        return true;
    }

    /** Ignored: nothing is drawn. */
    public void setPadding(int left, int top, int right, int bottom) {
    }
}
