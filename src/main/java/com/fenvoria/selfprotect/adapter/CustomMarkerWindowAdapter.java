/*
 * Supplies a Google Maps info window for markers, filling one shared layout with the marker's
 * title, the first part of its snippet and a rating. Both adapter callbacks fill and return the
 * same inflated view.
 */
package com.fenvoria.selfprotect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.fenvoria.selfprotect.R;

public class CustomMarkerWindowAdapter implements GoogleMap.InfoWindowAdapter {


    private final View mWindow;
    private Context mContext;

    public CustomMarkerWindowAdapter(Context context) {
        mWindow = LayoutInflater.from(context).inflate(R.layout.custom_marker_window_layout,null);
        mContext = context;
    }

    /**
     * Returning a non-null view here makes Maps use it as the whole window, so getInfoContents is
     * not consulted.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        createMarkerWindow(marker,mWindow);
        return mWindow;
    }

    @Override
    public View getInfoContents(Marker marker) {
        createMarkerWindow(marker,mWindow);
        return mWindow;
    }


    /**
     * Because the view is shared, an empty title or an empty or missing snippet leaves the
     * previous marker's text in place.
     */
    private void createMarkerWindow(Marker marker, View view) {
        String title = marker.getTitle();
        TextView nameOfLocationTV = view.findViewById(R.id.name_of_location_text_view);

        if (!title.equals(""))
        {
            nameOfLocationTV.setText(title);
        }

        String adressAndPhoneNumber = marker.getSnippet();
        TextView addressTV = view.findViewById(R.id.address_of_location_text_view);

        if (adressAndPhoneNumber != null && !adressAndPhoneNumber.equals(""))
        {
            // The snippet packs several values joined by the marker string, and only the text
            // before the first marker is shown. Example: "Main Rd<!-0-!>555" shows "Main Rd".
            addressTV.setText(adressAndPhoneNumber.split("<!-0-!>")[0]);
        }

        RatingBar ratingBar = view.findViewById(R.id.rating_of_location_rating_bar);
        // The z-index doubles as the rating value passed to the bar.
        float rating = marker.getZIndex();
        ratingBar.setRating(rating);

    }

}
