/*
 * Turns a nearby-search JSON response into a list of string maps, one per place, keyed place_name,
 * vicinity, place_rating, lat, lng and placeId. parseJsonData takes the "results" array,
 * getAllPlaces walks it, and getSinglePlace builds each map. JSON errors are logged rather than
 * thrown, so text that does not parse or has no "results" array gives an empty list. A place keeps
 * its map only when its coordinates and place_id can be read.
 */
package com.fenvoria.selfprotect.fragment.maps.UtilsMap;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataParser {

    public List<HashMap<String, String>> parseJsonData(String jsonData)
    {

        // This stays null when parsing fails, and getAllPlaces turns a null array into an empty
        // list.
        JSONArray jsonArray = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(jsonData);
            // Getting the array of results
            jsonArray = jsonObject.getJSONArray("results");
        }
        catch (JSONException e) {
            Log.d("Parsing Error"," " + e.getMessage());
        }
        return getAllPlaces(jsonArray);
    }

    private List<HashMap<String, String>> getAllPlaces(JSONArray jsonArray) {

        if (jsonArray == null) {
            return new ArrayList<>();
        }
        int placesCount = jsonArray.length();
        List<HashMap<String, String>> placesList = new ArrayList<>();
        // The variable is declared outside the loop, so after an entry fails, the log line for
        // that index still shows the previous entry's map.
        HashMap<String, String> place = null;
        for (int i=0; i<placesCount;i++)
        {
            try {
                // A failing entry is skipped, so the list can be shorter than the array. An entry
                // without geometry or place_id comes back as an empty map and is skipped too.
                place = getSinglePlace((JSONObject) jsonArray.get(i));
                if (!place.isEmpty()) {
                    placesList.add(place);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("Place",i+" "+place);

        }

        return placesList;
    }

    private HashMap<String, String> getSinglePlace(JSONObject singlePlaceJson)
    {
        HashMap<String, String> place = new HashMap<>();
        // A name or vicinity that is absent or JSON null becomes "-NA-" instead of failing the
        // place.
        String mPlaceName = "-NA-";
        String mVicinity  = "-NA-";
        String mLatitude  = "";
        String mLongitude = "";
        String mReference = "";
        String mRating = "";

        try {
            if (!singlePlaceJson.isNull("name"))
            {
                mPlaceName = singlePlaceJson.getString("name");
            }
            if (!singlePlaceJson.isNull("vicinity")) {
                mVicinity = singlePlaceJson.getString("vicinity");
            }
            // A rating that is absent or null becomes "2.5", so every kept map has a value that
            // Double.parseDouble can read. A number is returned as text, for example 4.3 becomes
            // "4.3".
            if (!singlePlaceJson.isNull("rating")) {
                mRating = singlePlaceJson.getString("rating");
            } else {
                mRating = "2.5";
            }

            // These reads throw when geometry, location or place_id is absent; the puts below are
            // skipped and the map is returned empty, which getAllPlaces leaves out.
            mLatitude  = singlePlaceJson.getJSONObject("geometry").getJSONObject("location").getString("lat");
            mLongitude = singlePlaceJson.getJSONObject("geometry").getJSONObject("location").getString("lng");
            mReference = singlePlaceJson.getString("place_id");
            // The puts come only after every read has succeeded, so a returned map either has all
            // six keys or is empty.
            place.put("place_name",mPlaceName);
            place.put("vicinity",mVicinity);
            place.put("place_rating", mRating);
            place.put("lat",mLatitude);
            place.put("lng",mLongitude);
            place.put("placeId", mReference);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("rating", "getSinglePlace: "+place);
        return place;
    }

}
