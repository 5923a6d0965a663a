/*
 * Shows sale points from a web service as map markers in two categories, lets two toggle buttons
 * show or hide each category, and moves the camera to the sale point nearest the user. Control
 * runs from onResume, which connects the location client, to onConnected, which starts location
 * updates and sets up the map, to a one-time background download that builds the marker options.
 * Its onPostExecute adds the markers and centres the camera. Location updates and toggle changes
 * then recompute closestMarker, which animateToClosestMarker reads. The flags isMapDataLoaded and
 * isFirstMyLocationChanged ensure the automatic jump to the nearest point happens only once,
 * whichever of the location callback or the loader sees both a location and the data first.
 */
package com.pelladex.estram.sections.buyandload;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelladex.estram.R;
import com.pelladex.estram.helper.ConnectService;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.variables.SalePointVariable;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuyAndLoadMapFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener,
        View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener,
        GoogleMap.OnMyLocationButtonClickListener {

    private static final String TAG = BuyAndLoadMapFragment.class.getSimpleName();
    /**
     * Shared by every connection; onConnected asks for updates every 5000 ms, accepts them as
     * often as every 500 ms, and uses the balanced power priority.
     */
    private static final LocationRequest REQUEST = LocationRequest.create()
            .setInterval(5000)
            .setFastestInterval(500)
            .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    private GoogleMap map;
    private LocationClient locationClient;
    private SupportMapFragment mapFrag;
    /**
     * Applied only once, with THE_POINT, when the loaded markers are first shown; later camera
     * moves use newLatLng, so they keep whatever zoom the user has set.
     */
    private final int ZOOM = 13;
    /**
     * Fixed camera target used after loading and as the fallback target in onClick when there is
     * no visible nearest marker.
     */
    private final LatLng THE_POINT = new LatLng(39.775174, 30.517926);
    private ToggleButton firstTglBtn, secondTglBtn;
    private ImageButton animateButton;
    /**
     * Filled by the background loader in response order, one entry per "dolum" point;
     * showSalePoints turns each entry into one Marker.
     */
    private List<MarkerOptions> loadMarkerOptionsList = new ArrayList<MarkerOptions>();
    private List<MarkerOptions> buyMarkerOptionsList = new ArrayList<MarkerOptions>();
    /**
     * Null until the first showSalePoints of this category, then one Marker per options entry, in
     * the same order.
     */
    private List<Marker> loadMarkers;
    private List<Marker> buyMarkers;
    /**
     * Set at the end of the loader's onPostExecute whether or not parsing succeeded; it stops
     * loadMapDataIfNeeded from starting another download and lets onLocationChanged do the first
     * jump.
     */
    private boolean isMapDataLoaded = false;
    /**
     * Cleared by whichever of onLocationChanged or onPostExecute first has both a location and the
     * loaded data, even when the nearest marker turned out hidden.
     */
    private boolean isFirstMyLocationChanged = true;

    /**
     * OK means the camera moved, CLOSEST_MARKER_NOT_VISIBLE means a nearest marker exists but its
     * category is hidden, and CLOSEST_MARKER_NOT_AVAILABLE means none has been found yet.
     */
    private enum AnimationResult {OK, CLOSEST_MARKER_NOT_AVAILABLE, CLOSEST_MARKER_NOT_VISIBLE}

    private enum SalePointsType {LOAD, BUY}

    /**
     * Written only by findClosestMarker, which leaves it unchanged when it has no candidates, so
     * it can still point at a marker whose category has since been hidden.
     */
    private Marker closestMarker;

    private List<SalePointVariable> loadSalePoints;
    private List<SalePointVariable> buySalePoints;

    /**
     * Shown in the loader's onPreExecute; onPostExecute dismisses it, or onDestroy cancels it.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated fragment gets the earlier map fragment back, and onActivityCreated finds it.
        if (savedInstanceState == null) {
            mapFrag = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.map_frag_container, mapFrag).commit();
        }

        // Only the network provider is checked here, and findClosestMarker checks the same
        // provider before it computes anything.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Konum Servisleri Aktif Değil");
            alertDialogBuilder
                    .setMessage("En yakın Dolum&Satış noktasını bulmak için konum servislerini aktif etmek ister misiniz?")
                    .setPositiveButton("Evet",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Opens the system location settings; on return, onResume reconnects
                            // the location client.
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    })
                    .setNegativeButton("Hayır",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            // Declining only closes the dialog; the map still loads, but no
                            // nearest point is computed while the network provider stays off.
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.frag_buy_and_load_map, container, false);
        assert v != null;

        firstTglBtn = (ToggleButton) v.findViewById(R.id.first_tgl_btn);
        secondTglBtn = (ToggleButton) v.findViewById(R.id.second_tgl_btn);
        animateButton = (ImageButton) v.findViewById(R.id.animate_button);

        // The fragment is the single listener for both toggles and the button; onCheckedChanged
        // and onClick tell them apart by view id.
        firstTglBtn.setOnCheckedChangeListener(this);
        secondTglBtn.setOnCheckedChangeListener(this);
        animateButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On recreation onCreate skipped making a map fragment, so the restored child is looked up
        // by its container id.
        if (mapFrag == null)
            mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_frag_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client is built once and reused; connecting on every resume pairs with the
        // disconnect in onPause, and the outcome arrives in onConnected or onConnectionFailed.
        setUpLocationClientIfNeeded();
        locationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationClient != null) {
            locationClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The sale points may still be loading when a rotation destroys this fragment; their
        // dialog closes with the activity's window, so the later dismiss finds it gone.
        GlobalProgressDialog.cancel(null, progressDialog);
    }

    // GooglePlayServicesClient & its connection callbacks
    @Override
    public void onConnected(Bundle bundle) {
        // Updates and map setup wait for the connection; after the map is first obtained, later
        // reconnects only restart the updates.
        locationClient.requestLocationUpdates(REQUEST, this);
        setUpMapIfNeeded();
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "Google Play Services Client disconnected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only a toast is shown; the map is not set up, because setUpMapIfNeeded runs only from
        // onConnected.
        Toast.makeText(getActivity(), R.string.could_not_connect_map_services, Toast.LENGTH_LONG).show();
    }

    // LocationListener & its callbacks
    @Override
    public void onLocationChanged(Location location) {
        // Recomputed on every update, not just the first, so the animate button and the toggles
        // work from the latest location.
        findClosestMarker();

        // Before the data has loaded, this is skipped and the flag stays set, so onPostExecute
        // makes the first jump instead.
        if (isFirstMyLocationChanged && isMapDataLoaded) {
            // If the nearest marker belongs to a hidden category, the camera does not move, but
            // the flag is still cleared below.
            if (closestMarker != null && closestMarker.isVisible()) {
                closestMarker.showInfoWindow();

                AnimationResult result = animateToClosestMarker();

                if (result == AnimationResult.CLOSEST_MARKER_NOT_VISIBLE) {
                    Toast.makeText(getActivity(), R.string.no_sale_point_category_selected, Toast.LENGTH_LONG).show();
                } else if (result == AnimationResult.CLOSEST_MARKER_NOT_AVAILABLE) {
                    Toast.makeText(getActivity(), R.string.there_is_a_problem_to_find_the_closest_sale_point, Toast.LENGTH_LONG).show();
                }
            }
            isFirstMyLocationChanged = false;
        }
    }

    // GoogleMap.OnMyLocationButtonClickListener
    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map carry out its default move to the user's location.
        return false;
    }

    // CompoundButton.OnCheckedChangeListener
    @Override
    public void onCheckedChanged(CompoundButton checkedView, boolean isChecked) {
        switch (checkedView.getId()) {
            case R.id.first_tgl_btn:
                if (isChecked) {
                    showSalePoints(SalePointsType.LOAD);
                } else {
                    hideSalePoints(SalePointsType.LOAD);
                }
                break;

            case R.id.second_tgl_btn:
                if (isChecked) {
                    showSalePoints(SalePointsType.BUY);
                } else {
                    hideSalePoints(SalePointsType.BUY);
                }
                break;
        }
        // After any toggle change, the nearest marker is searched again among the checked
        // categories and the camera follows without a toast; for example, with only the second
        // toggle left on, only buy markers are considered.
        findClosestMarker();
        animateToClosestMarker();
    }

    // View.OnClickListener
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.animate_button:
                // The result decides which toast is shown; when it is OK, the camera already moved
                // inside animateToClosestMarker.
                AnimationResult result = animateToClosestMarker();

                if (result == AnimationResult.CLOSEST_MARKER_NOT_VISIBLE) {
                    Toast.makeText(getActivity(), R.string.no_sale_point_category_selected, Toast.LENGTH_LONG).show();
                    // The camera falls back to THE_POINT when there is no visible nearest marker
                    // to move to, once there is a map.
                    if (map != null)
                        map.animateCamera(CameraUpdateFactory.newLatLng(THE_POINT));
                } else if (result == AnimationResult.CLOSEST_MARKER_NOT_AVAILABLE) {
                    Toast.makeText(getActivity(), R.string.there_is_a_problem_to_find_the_closest_sale_point, Toast.LENGTH_LONG).show();
                    if (map != null)
                        map.animateCamera(CameraUpdateFactory.newLatLng(THE_POINT));
                }
                break;
        }
    }

    private void setUpMapIfNeeded() {
        if (map == null) {
            // getMap can return null while the map is not ready; map then stays null and the next
            // onConnected tries again.
            map = mapFrag.getMap();
            if (map != null) {
                map.setMyLocationEnabled(true);
                map.setOnMyLocationButtonClickListener(this);
                // Loading is attempted only on the call that first obtains the map; without a
                // connection here, later reconnects find map set and do not try to load again.
                if (MainActivity.hasConnection(getActivity().getApplicationContext())) {
                    // The flag is static on MainActivity, so the tip is shown once per process,
                    // not once per fragment instance.
                    if (MainActivity.isFirstClosedPlaceWarning) {
                        Toast.makeText(getActivity(), R.string.bilgi_acik_alana_cik, Toast.LENGTH_LONG).show();
                        MainActivity.isFirstClosedPlaceWarning = false;
                    }
                    loadMapDataIfNeeded();
                } else {
                    Toast.makeText(getActivity(), R.string.connectInternetBuyAndLoad, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private void setUpLocationClientIfNeeded() {
        if (locationClient == null) {
            // Built with the application context, with this fragment as both the connection and
            // the failure listener.
            locationClient = new LocationClient(getActivity().getApplicationContext(), this, this);
        }
    }

    private void loadMapDataIfNeeded() {
        if (!isMapDataLoaded) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Runs on the UI thread before the download; the dialog is kept in a field so
                    // onPostExecute and onDestroy can close it.
                    progressDialog = GlobalProgressDialog.showGlobal(getActivity());
                }

                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        ConnectService connectService = new ConnectService();

                        // A blocking network call, made off the main thread inside doInBackground;
                        // the body is parsed as a JSON array of sale point objects.
                        final String response = connectService.getDataFromUrl(Constants.BASE_URL + Constants.POINT_OF_SALE);
                        final JSONArray jsonArray = new JSONArray(response);

                        loadSalePoints = new ArrayList<SalePointVariable>();
                        buySalePoints = new ArrayList<SalePointVariable>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject object = jsonArray.getJSONObject(i);
                            final SalePointVariable sp = new SalePointVariable();

                            // Every field is read as a string and converted; a non-numeric value
                            // throws NumberFormatException, which ends the loop and keeps only the
                            // points parsed before it.
                            sp.setCenter_id(Integer.valueOf(object.getString("center_id")));
                            sp.setType(object.getString("type"));
                            sp.setCenter_name(object.getString("center_name"));
                            sp.setCenter_description(object.getString("center_description"));
                            sp.setLatitude(Double.valueOf(object.getString("latitude")));
                            sp.setLongtitude(Double.valueOf(object.getString("longitude")));
                            sp.setSort_order(Integer.valueOf(object.getString("sort_order")));
                            sp.setUpdate_date(object.getString("update_date"));

                            // "dolum" entries go to the load category with the dolum icon and
                            // "bilet" entries to the buy category with the satis icon; any other
                            // type is skipped.
                            if (sp.getType().equals("dolum")) {
                                loadSalePoints.add(sp);
                                // The snippet strips tags with a non-greedy match, so "<p>Open
                                // 24h</p>" becomes "Open 24h".
                                loadMarkerOptionsList.add(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.dolum))
                                        .position(new LatLng(sp.getLatitude(), sp.getLongtitude()))
                                        .title(sp.getCenter_name())
                                        .snippet(sp.getCenter_description().replaceAll("\\<.*?>", "")));
                            } else if (sp.getType().equals("bilet")) {
                                buySalePoints.add(sp);
                                buyMarkerOptionsList.add(new MarkerOptions()
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.satis))
                                        .position(new LatLng(sp.getLatitude(), sp.getLongtitude()))
                                        .title(sp.getCenter_name())
                                        .snippet(sp.getCenter_description().replaceAll("\\<.*?>", "")));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Every exception is caught and printed, so onPostExecute always runs with
                    // whatever entries were parsed, possibly none.
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();

                    // Markers are added for both categories whatever the toggle states are.
                    showAllSalePoints();
                    // A move without animation to THE_POINT at ZOOM, the only place the zoom is
                    // set.
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(THE_POINT, ZOOM));

                    isMapDataLoaded = true;

                    try {
                        // When a location already exists, the first jump happens here, because
                        // onLocationChanged skipped it while isMapDataLoaded was false.
                        if (locationClient != null && locationClient.getLastLocation() != null) {
                            findClosestMarker();
                            if (isFirstMyLocationChanged) {
                                if (closestMarker != null && closestMarker.isVisible()) {
                                    closestMarker.showInfoWindow();
                                    AnimationResult result = animateToClosestMarker();
                                    if (result == AnimationResult.CLOSEST_MARKER_NOT_VISIBLE) {
                                        Toast.makeText(getActivity(), R.string.no_sale_point_category_selected, Toast.LENGTH_LONG).show();
                                    } else if (result == AnimationResult.CLOSEST_MARKER_NOT_AVAILABLE) {
                                        Toast.makeText(getActivity(), R.string.there_is_a_problem_to_find_the_closest_sale_point, Toast.LENGTH_LONG).show();
                                    }
                                }
                                isFirstMyLocationChanged = false;
                            }
                        }
                    } catch (IllegalStateException e) {
                        Log.e(TAG, e.toString());
                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    }
                }

            }.execute();
        }
    }

    private void showAllSalePoints() {
        for (SalePointsType type : SalePointsType.values()) {
            showSalePoints(type);
        }
    }

    /**
     * Markers are added to the map on a category's first show while its list of markers is still
     * empty, so a category shown before the sale points loaded gets them on the show after
     * loading. Later shows only flip visibility, so each MarkerOptions entry becomes exactly one
     * Marker. The lists of markers stay null until that first show.
     */
    private void showSalePoints(final SalePointsType type) {
        switch (type) {
            case LOAD:
                // Before loading, the options list is empty, so this creates an empty list without
                // touching map, and the next show after loading adds the markers.
                if (loadMarkers == null || loadMarkers.isEmpty()) {
                    loadMarkers = new ArrayList<Marker>(loadMarkerOptionsList.size());
                    for (final MarkerOptions markerOptions : loadMarkerOptionsList) {
                        Marker loadMarker = map.addMarker(markerOptions);
                        loadMarkers.add(loadMarker);
                    }
                } else {
                    for (Marker marker : loadMarkers) {
                        marker.setVisible(true);
                    }
                }
                break;

            case BUY:
                if (buyMarkers == null || buyMarkers.isEmpty()) {
                    buyMarkers = new ArrayList<Marker>(buyMarkerOptionsList.size());
                    for (final MarkerOptions markerOptions : buyMarkerOptionsList) {
                        Marker buyMarker = map.addMarker(markerOptions);
                        buyMarkers.add(buyMarker);
                    }
                } else {
                    for (Marker marker : buyMarkers) {
                        marker.setVisible(true);
                    }
                }
                break;
        }
    }

    private void hideSalePoints(final SalePointsType type) {
        switch (type) {
            case LOAD:
                // Null until the category is first shown; markers are only made invisible, so a
                // later show reuses them.
                if (loadMarkers != null) {
                    for (Marker marker : loadMarkers) {
                        marker.setVisible(false);
                    }
                }
                break;

            case BUY:
                if (buyMarkers != null) {
                    for (Marker marker : buyMarkers) {
                        marker.setVisible(false);
                    }
                }
                break;
        }
    }

    /**
     * Does a linear scan over the candidate markers, comparing straight-line distances in metres
     * from the last known location, and keeps the smallest.
     */
    private synchronized void findClosestMarker() {
        try {
            if (locationClient != null && locationClient.isConnected()) {
                boolean allTogglesAreOff = false;

                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    // With both toggles off, both categories are searched, including hidden
                    // markers, so the result is hidden and animateToClosestMarker returns
                    // CLOSEST_MARKER_NOT_VISIBLE.
                    if (!firstTglBtn.isChecked() && !secondTglBtn.isChecked()) {
                        allTogglesAreOff = true;
                    }

                    final Location myLocation = locationClient.getLastLocation();

                    Location theLocation = null;

                    if (loadMarkers != null && loadMarkers.size() >= 1) {
                        if (allTogglesAreOff || firstTglBtn.isChecked()) {
                            // Seeded with the first load marker, and the loop compares it with
                            // itself too; the strict less-than keeps the earlier marker on ties,
                            // so distances 800, 300 and 300 m pick the second marker.
                            closestMarker = loadMarkers.get(0);
                            LatLng markerPosition = closestMarker.getPosition();
                            theLocation = new Location("");
                            theLocation.setLatitude(markerPosition.latitude);
                            theLocation.setLongitude(markerPosition.longitude);

                            for (Marker currentMarker : loadMarkers) {
                                markerPosition = currentMarker.getPosition();
                                Location currentLocation = new Location("");
                                currentLocation.setLatitude(markerPosition.latitude);
                                currentLocation.setLongitude(markerPosition.longitude);

                                try {
                                    if (currentLocation.distanceTo(myLocation) < theLocation.distanceTo(myLocation)) {
                                        theLocation = currentLocation;
                                        closestMarker = currentMarker;
                                    }
                                } catch (NullPointerException e) {
                                    Log.e(TAG, e.toString());
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }
                    }

                    if (buyMarkers != null && buyMarkers.size() >= 1) {
                        if (allTogglesAreOff || secondTglBtn.isChecked()) {
                            // Seeded only when no load marker was considered, so buy markers
                            // compete with the load winner rather than replacing it.
                            if (theLocation == null) {
                                closestMarker = buyMarkers.get(0);
                                LatLng markerPosition = closestMarker.getPosition();
                                theLocation = new Location("");
                                theLocation.setLatitude(markerPosition.latitude);
                                theLocation.setLongitude(markerPosition.longitude);
                            }

                            for (Marker currentMarker : buyMarkers) {
                                LatLng markerPosition = currentMarker.getPosition();
                                Location currentLocation = new Location("");
                                currentLocation.setLatitude(markerPosition.latitude);
                                currentLocation.setLongitude(markerPosition.longitude);

                                try {
                                    if (currentLocation.distanceTo(myLocation) < theLocation.distanceTo(myLocation)) {
                                        theLocation = currentLocation;
                                        closestMarker = currentMarker;
                                    }
                                } catch (NullPointerException e) {
                                    Log.e(TAG, e.toString());
                                } catch (Exception e) {
                                    Log.e(TAG, e.toString());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    private AnimationResult animateToClosestMarker() {
        AnimationResult result = AnimationResult.OK;
        if (closestMarker != null) {
            // A hidden marker is not shown or moved to; the caller decides which toast to show
            // from the returned value.
            if (closestMarker.isVisible()) {
                closestMarker.showInfoWindow();
                map.animateCamera(CameraUpdateFactory.newLatLng(closestMarker.getPosition()));
            } else {
                result = AnimationResult.CLOSEST_MARKER_NOT_VISIBLE;
            }
        } else {
            result = AnimationResult.CLOSEST_MARKER_NOT_AVAILABLE;
        }
        return result;
    }
}
