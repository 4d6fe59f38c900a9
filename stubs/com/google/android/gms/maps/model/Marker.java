/* Stand-in for the Google Maps SDK (a renderer that needs Play services): a marker on the map. */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

/** A marker, shown by GoogleMap as a view whose tag is this marker. */
public final class Marker {
    private final MarkerOptions mOptions;
    private final View mView;

    /** Made by GoogleMap.addMarker (stand-in only). */
    public Marker(MarkerOptions options, View view) {
        mOptions = new MarkerOptions().position(options.getPosition()).title(options.getTitle())
                .snippet(options.getSnippet()).zIndex(options.getZIndex());
        mView = view;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public String getSnippet() {
        return mOptions.getSnippet();
    }

    public float getZIndex() {
        return mOptions.getZIndex();
    }

    /** Takes the marker (and so its info window) off the map. */
    public void remove() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }
}
