/*
 * Shows a map of the user's surroundings above a horizontal strip of place categories, and plots
 * nearby places of the tapped category through a DisplayLocations helper. onCreateView builds the
 * category list and adapter, then requests the map. onMapReady styles the map and connects a
 * GoogleApiClient, and onConnected subscribes to fused location updates. The first fix that
 * reaches onLocationChanged saves the position to the shared user preferences, builds the
 * DisplayLocations for that point, places a marker and unsubscribes. Until then category taps are
 * refused; tapping a place's info window looks up its phone number through a Volley queue and may
 * open the dialer.
 */
package com.fenvoria.selfprotect.fragment.maps;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.fenvoria.selfprotect.MainActivity;
import com.fenvoria.selfprotect.R;
import com.fenvoria.selfprotect.adapter.FeatureAdapter;
import com.fenvoria.selfprotect.config.Constant;
import com.fenvoria.selfprotect.dialog.SelfProtectAlertDialog;
import com.fenvoria.selfprotect.fragment.maps.UtilsMap.DisplayLocations;
import com.fenvoria.selfprotect.listener.RecyclerTouchListener;
import com.fenvoria.selfprotect.model.Feature;
import com.fenvoria.selfprotect.utils.Connectivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This fragment is its own map, location and connection callback, so every listener below is this
 * instance, and onDestroyView must pass the same reference to removeLocationUpdates.
 */
public class NearMeFragment extends Fragment implements
        OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener,
        LocationListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Built in onMapReady, so it stays null until the map is ready; onDestroyView and
     * onLocationChanged check for null before using it.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Assigned only in onMapReady; the category click handler and onLocationChanged use it without
     * a null check.
     */
    private GoogleMap mMap;
    private SupportMapFragment mNearMeMapFragment;
    /**
     * Created in initView and stopped in onDestroyView; onInfoWindowClick creates one only when
     * the field is null.
     */
    private RequestQueue queue;

    // A fused location client for location related usage
    private FusedLocationProviderClient mFusedLocationProviderClient;
    private Location mLastLocation;
    private LocationRequest locationRequest;
    /**
     * Null until the first fix arrives; the click handler uses its null state to tell whether a
     * place search can run yet.
     */
    private DisplayLocations displayLocations;
    private LatLng mUserCurrentLocation;
    /**
     * Removed before each new marker is added, so this path keeps a single current-location
     * marker; mMap.clear() also removes it.
     */
    private Marker currentLocationMarker;

    private FeatureAdapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Row currently drawn as selected; unCheckedPrevious ignores it while it is null.
     */
    private View mPreviousView;

    /**
     * Filled by populateItemNearMeData; the click handler switches on each item's title, so titles
     * must match its case labels exactly.
     */
    private List<Feature> mNearMeFeatureList;

    /**
     * Runs initView, setUpRecyclerView and setUpEventListener in that order, because the later two
     * use the adapter, recycler and map fragment that initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_near_me, container, false);

        // The help button only opens the confirmation dialog; what a confirmed request does is
        // decided inside SelfProtectAlertDialog.
        view.findViewById(R.id.near_me_help_floating_action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelfProtectAlertDialog(getContext())
                        .showDialogIfUserReallyWantToSendHelpRequest();
            }
        });

        initView(view);
        setUpRecyclerView();
        setUpEventListener();

        return view;
    }

    /**
     * The list is filled before the adapter wraps it, so the first layout already shows all five
     * categories.
     */
    private void initView(View view) {
        // The map is a child fragment of this layout, so it is found through the child fragment
        // manager.
        mNearMeMapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.fragment_near_me_map_view);

        mRecyclerView = view.findViewById(R.id.fragment_near_me_recycler_view);

        mNearMeFeatureList = new ArrayList<>();
        populateItemNearMeData();


        mFusedLocationProviderClient =
                LocationServices.getFusedLocationProviderClient(getContext());

        mAdapter = new FeatureAdapter(mNearMeFeatureList, getContext());
        // The recycler has no adapter and no laid-out children yet, and ViewGroup.getChildAt
        // returns null for a missing index, so this normally starts out null.
        mPreviousView = mRecyclerView.getChildAt(0);

        queue = Volley.newRequestQueue(getContext());
    }

    private void setUpRecyclerView() {
        mRecyclerView.setHasFixedSize(true);
        // Horizontal orientation lays the categories out as one scrolling row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void setUpEventListener() {
        // Passing this fragment as the callback means the whole location flow starts in
        // onMapReady.
        mNearMeMapFragment.getMapAsync(this);

        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Offline taps show the connectivity dialog held statically by EmergencyFragment
                // instead of searching.
                if (Connectivity.isConnected(getContext())) {
                    // Places are searched around the first fix, so none can be shown before it.
                    if (displayLocations == null) {
                        Toast.makeText(getContext(), "Finding your location, please try again", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // The previous row goes back to the default colour and the tapped row takes
                    // the primary colour, so only one row looks selected.
                    unCheckedPrevious(mPreviousView);
                    checked(view);
                    mPreviousView = view;

                    // Each title maps to a place type string for showPlaces. For example, tapping
                    // "ATM Booth" clears every marker, including the current-location one, and
                    // then asks for "atm". A title with no case only changes the highlight.
                    switch (mNearMeFeatureList.get(position).getTitle()) {
                        case "Bus Station":
                            mMap.clear();
                            displayLocations.showPlaces("bus_station");
                            break;

                        case "ATM Booth":
                            mMap.clear();
                            displayLocations.showPlaces("atm");
                            break;

                        case "Restaurant":
                            mMap.clear();
                            displayLocations.showPlaces("restaurant");
                            break;

                        case "Bank":
                            mMap.clear();
                            displayLocations.showPlaces("bank");
                            break;

                        case "Embassy":
                            mMap.clear();
                            displayLocations.showPlaces("embassy");
                            break;
                    }
                } else {
                    EmergencyFragment.sConnectivityAlertDialog
                            .showAlertDialog();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

    }

    /**
     * Resets the text colour and icon tint to the default navigation colour; a null view means
     * nothing was selected and is skipped.
     */
    private void unCheckedPrevious(View previousView) {
        if (previousView != null) {
            TextView item = previousView.findViewById(R.id.item_text_view);
            ImageView itemView = previousView.findViewById(R.id.item_image_view);

            item.setTextColor(ContextCompat.getColor(getContext(), R.color.colorDefaultNavigationViewItem));
            itemView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorDefaultNavigationViewItem));
        }
    }

    /**
     * Tints the tapped row's text and icon with the primary colour; the null check lets a missing
     * view be skipped.
     */
    private void checked(View view) {
        if (view != null) {
            TextView item = view.findViewById(R.id.item_text_view);
            ImageView itemView = view.findViewById(R.id.item_image_view);

            item.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            itemView.setColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        }
    }

    /**
     * The order here sets each category's position in the strip, and the titles must match the
     * switch labels in setUpEventListener.
     */
    private void populateItemNearMeData() {
        Feature busStation = new Feature("Bus Station", R.drawable.bus_station);
        mNearMeFeatureList.add(busStation);

        Feature atmBooth = new Feature("ATM Booth", R.drawable.atm_booth);
        mNearMeFeatureList.add(atmBooth);

        Feature restaurant = new Feature("Restaurant", R.drawable.restaurant);
        mNearMeFeatureList.add(restaurant);

        Feature bank = new Feature("Bank", R.drawable.bank);
        mNearMeFeatureList.add(bank);

        Feature embassy = new Feature("Embassy", R.mipmap.ic_embassies);
        mNearMeFeatureList.add(embassy);
    }

    /**
     * Lint's permission check is suppressed, so this method enables the location layer without
     * checking permission itself; building the API client here means location work waits until a
     * map exists to draw on.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnInfoWindowClickListener(NearMeFragment.this);
        setMapToolbarPositionToViewable(googleMap);

        buildGoogleApiClient();
        // The location dot is shown but its button is hidden, overriding the true set a line
        // earlier in setMapToolbarPositionToViewable.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
    }

    /**
     * Applies an inverted-lightness style and pads the map by 150 px on the right and 35 px at the
     * bottom. It then moves one of the map's built-in control views from the top edge to the
     * bottom edge, with 30 px left and top margins.
     */
    private void setMapToolbarPositionToViewable(GoogleMap mMap) {
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setMapStyle(new MapStyleOptions("[{\"stylers\":[{\"invert_lightness\":true}]}]"));
        mMap.setPadding(0, 0, 150, 35);

        // layout params of the map's built-in toolbar view
        RelativeLayout.LayoutParams locationButton = ((RelativeLayout.LayoutParams)
                ((View) mNearMeMapFragment.getView().findViewById(Integer.parseInt("1")).getParent())
                        .findViewById(Integer.parseInt("4")).getLayoutParams());
        // position at the bottom
        locationButton.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        // ALIGN_PARENT_TOP is cleared first because a RelativeLayout child aligned to both the top
        // and bottom edges would be stretched between them.
        locationButton.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        locationButton.setMargins(30, 30, 0, 0);

    }

    /**
     * Removing updates registered with this listener and disconnecting ensures no fix reaches the
     * fragment after its view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view gets a new queue and, once its map is ready, a new client.
        queue.stop();
        if (mGoogleApiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * connect() returns at once; the flow continues in onConnected or onConnectionFailed.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Asks for updates about every second at balanced accuracy, but onLocationChanged unsubscribes
     * after the first fix, so normally only one fix is used per connection.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        locationRequest = new LocationRequest();
        locationRequest.setInterval(1000); //// This interval time is not exact to trigger.
        locationRequest.setFastestInterval(1000);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationServices.FusedLocationApi
                .requestLocationUpdates(mGoogleApiClient, locationRequest, this); ////updating userLocation

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * For each fix, the position goes to the preferences, the DisplayLocations is rebuilt around
     * it, the marker is replaced, the camera animates to Constant.DEFAULT_ZOOM, and then updates
     * are removed.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        MainActivity.sUserInfoPreferences.setUserLocation(
                new LatLng(location.getLatitude(), location.getLongitude()));

        // Later category searches centre on this point, so they use the fix from when updates last
        // ran, not the live position.
        displayLocations = new DisplayLocations(
                getContext(),
                mMap,
                new LatLng(location.getLatitude(), location.getLongitude()));

        if (currentLocationMarker != null) {
            currentLocationMarker.remove();
        }

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng);
        markerOptions.title("Current Location");
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_person));

        currentLocationMarker = mMap.addMarker(markerOptions);
        //move map camera
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, Constant.DEFAULT_ZOOM));

        //stop location updates
        if (mGoogleApiClient != null) {
            // After removal, no further fix arrives until a new client connects, which happens
            // only when a new map is ready.
            LocationServices.FusedLocationApi
                    .removeLocationUpdates(mGoogleApiClient, this);
        }
    }

    /**
     * Centres on the location last saved in the preferences, clears every marker from the map, and
     * adds a single "It's You" marker; it does nothing when no location has been saved.
     */
    public void setUserCurrentLocationToMapUsingMarker() {
        mUserCurrentLocation = MainActivity.sUserInfoPreferences.getUserLocation();
        if (mUserCurrentLocation != null) {
            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mUserCurrentLocation, Constant.DEFAULT_ZOOM);
            mMap.animateCamera(mCameraUpdate);

            if (mMap != null) {
                mMap.clear();
            }

            mMap.addMarker(new MarkerOptions()
                    .position(mUserCurrentLocation)
                    .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_marker_person))
                    .title("It\'s You"));
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // markers without a place id in their snippet (e.g. the current location) have no details to look up
        if (marker.getSnippet() == null) {
            return;
        }
        // The snippet is split on this separator and its second part is used as the place id;
        // snippets with fewer than two parts are ignored.
        final String info[] = marker.getSnippet().split("<!-0-!>");
        if (info.length < 2) {
            return;
        }

        // Asks the details endpoint for the phone-number field only. For id X the URL is
        // PLACES_API_URL + "details/json?placeid=X&fields=formatted_phone_number&key=" followed by
        // the key string resource.
        StringBuilder googlePlaceUrl = new StringBuilder(Constant.PLACES_API_URL + "details/json?");
        googlePlaceUrl.append("placeid=" + info[1]);
        googlePlaceUrl.append("&fields=formatted_phone_number");
        googlePlaceUrl.append("&key=" + getResources().getString(R.string.google_places_key));

        Log.d("phoneNumber", "Place id: " + info[1]);

        JsonObjectRequest objectRequest = new JsonObjectRequest(
                Request.Method.GET,
                googlePlaceUrl.toString(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("phoneNumber", "onResponse: " + response.toString());
                        try {
                            // A response without "result" or without the phone field throws
                            // JSONException and shows the same toast as a network error.
                            phoneNumber = response.getJSONObject("result").getString("formatted_phone_number");
                            Log.d("phoneNumber", "Get Phone Number: " + phoneNumber);

                            // Only numbers whose text begins with "01" open the dialer; other
                            // numbers are logged and nothing is shown. ACTION_DIAL only fills in
                            // the dialer, so no call permission is needed.
                            if (phoneNumber.startsWith("01")) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + phoneNumber));
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "This Phone Number isn\'t in Use", Toast.LENGTH_SHORT).show();
                            Log.d("phoneNumber", "Exception: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d("phoneNumber", "Error: " + error.getMessage());
                        Toast.makeText(getContext(), "This Phone Number isn\'t in Use", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        // onDestroyView stops the queue but does not null it, so this check covers only a field
        // that was never set.
        if (queue == null) {
            queue = Volley.newRequestQueue(getContext());
        }

        queue.add(objectRequest);
    }

    /**
     * Holds the number from the latest details response; Volley delivers responses on the main
     * thread, so this is written there.
     */
    private String phoneNumber = "";
}
