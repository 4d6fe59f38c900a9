package com.fenvoria.selfprotect.fragment.maps.UtilsMap;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.config.Constant;

public class DisplayLocations {
    Context context;
    GoogleMap map;
    LatLng currentLatLng;
    public DisplayLocations(Context context, GoogleMap map, LatLng currentLatLng) {
        this.context = context;
        this.map = map;
        this.currentLatLng = currentLatLng;

    }
    // Builds the Google Places nearby search URL for the given place type
    // and passes it with the map to the GetNearbyPlaces AsyncTask
    public void showPlaces(String placeKeyword) {
        // current location
        String location = "location="+currentLatLng.latitude+","+currentLatLng.longitude;
        // place type selection
        String type = "&type="+placeKeyword;
        // radius of place
        String radius = "&radius="+1000;
        // google api key
        String key = "&key="+context.getResources().getString(R.string.google_places_key);
        // is it coming from sensor
        String sensor = "&sensor=true";
        // Build complete URL as a query
        String URL = Constant.PLACES_API_URL + "nearbysearch/json?" + location+radius+type+sensor+key;
        // Order matters: GetNearbyPlaces.doInBackground casts index 0 to GoogleMap and index 1 to
        // String.
        Object[] dataTransfer = new Object[2];
        dataTransfer[0] = map;
        dataTransfer[1] = URL;
        GetNearbyPlaces getNearbyPlacesData = new GetNearbyPlaces(context);

        // The download runs on a background thread, and markers are added when it finishes.
        getNearbyPlacesData.execute(dataTransfer);

    }
}
