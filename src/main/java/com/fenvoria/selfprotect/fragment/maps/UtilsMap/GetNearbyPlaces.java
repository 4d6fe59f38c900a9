package com.fenvoria.selfprotect.fragment.maps.UtilsMap;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.adapter.CustomMarkerWindowAdapter;
import com.fenvoria.selfprotect.config.Constant;

import java.util.HashMap;
import java.util.List;

/**
 * This class implements Asynctask for nearByPlaces
 */

class GetNearbyPlaces extends AsyncTask<Object,String,String> {
    private String nearByPlacesJsonData;
    private GoogleMap mMap;
    String url;
    private Context mContext;
    public GetNearbyPlaces(Context context){
        this.mContext = context;
    }

    @Override
    protected String doInBackground(Object... objects) {
        // Runs off the UI thread, so only the download happens here and no map calls are made.
        mMap = (GoogleMap) objects[0];
        url = (String) objects[1];
        DataDownloaderFromURL downloader = new DataDownloaderFromURL();
        try {
            nearByPlacesJsonData = downloader.downloadJsonData(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty string from a failed download reaches onPostExecute, where parsing yields an
        // empty list.
        return nearByPlacesJsonData;
    }

    @Override
    protected void onPostExecute(String s) {
        List<HashMap<String, String>> nearbyPlacesList = null;
        // Parsing JSON Response
        JsonDataParser dataParser = new JsonDataParser();
        nearbyPlacesList = dataParser.parseJsonData(s);

        // Marking the location on the map for each place in a loop
        // getting place informations from nearbyPlacesList
        showNearbyPlaces(nearbyPlacesList);

    }
    private void showNearbyPlaces(List<HashMap<String, String>> nearbyPlacesList) {

        for (int i=0; i<nearbyPlacesList.size(); i++) {
            MarkerOptions markerOptions = new MarkerOptions();
            // Getting single place from the list
            HashMap<String,String> singlePlace = nearbyPlacesList.get(i);
            // getting each place information(name, vicinity, place id, latitude, longitude, rating)
            String name = singlePlace.get("place_name");
            String vicinity = singlePlace.get("vicinity");
            String placeId = singlePlace.get("placeId");
            // parseDouble needs "lat", "lng" and "place_rating" in every map; the parser leaves out
            // the places that lack geometry or place_id, which would have no values.
            double latitude = Double.parseDouble(singlePlace.get("lat"));
            double longitude = Double.parseDouble(singlePlace.get("lng"));
            double rating = Double.parseDouble(singlePlace.get("place_rating"));
            LatLng latLng = new LatLng(latitude,longitude);
            markerOptions.position(latLng);
            markerOptions.title(name);
            // Joins vicinity and place id with "<!-0-!>" so both fit in the single snippet string.
            markerOptions.snippet(vicinity + "<!-0-!>" + placeId);
            // Higher-rated places draw above lower ones; unrated places arrive as 2.5 from the
            // parser.
            markerOptions.zIndex((float) rating);
            // Attaching an icon to the marker
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_tree));

            // information window adapter
            mMap.setInfoWindowAdapter(new CustomMarkerWindowAdapter(mContext));
            // Adding/displaying markers on the map
            mMap.addMarker(markerOptions);
            // The camera follows each marker in turn, so it ends on the last place at zoom 15;
            // with no places it does not move.
            mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            mMap.animateCamera(CameraUpdateFactory.zoomTo(Constant.DEFAULT_ZOOM));
        }
    }


}
