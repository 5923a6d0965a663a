/*
 * Shows one sight on a Google map: a marker at the given coordinates with an info window bearing
 * the sight's name, centred at zoom 13, together with the user's own location layer. A
 * LocationClient is connected on each resume and disconnected on each pause. The map is set up in
 * onConnected, so nothing is placed on the map until that connection succeeds. The right button
 * switches between normal and hybrid map types.
 */
package com.pelladex.estram.sections.sights;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelladex.estram.R;
import com.pelladex.estram.sections.MainActivity;

public class SightMapFragment  extends Fragment implements View.OnClickListener,
        GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener {

    private static final String TAG = SightMapFragment.class.getSimpleName();

    private boolean isFirst = true;
    private String title, sightName;
    private SupportMapFragment mapFrag;
    private GoogleMap map;
    private Button mapTypeBtn;
    private double latitude, longitude;
    private LocationClient locationClient;
    private TextView titleText;

    public static SightMapFragment newInstance(String title, double latitude, double longitude, String sightName) {
        SightMapFragment frag = new SightMapFragment();

        // Sized for the four values stored below.
        Bundle bundle = new Bundle(4);
        bundle.putString("title", title);
        bundle.putDouble("latitude", latitude);
        bundle.putDouble("longitude", longitude);
        bundle.putString("sight_name", sightName);
        frag.setArguments(bundle);

        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The map fragment is added in onCreate into a container from this fragment's layout. The
        // commit is asynchronous and runs after the view exists. A recreated fragment gets the
        // earlier map fragment back instead, and onActivityCreated finds it.
        if (savedInstanceState == null) {
            mapFrag = new SupportMapFragment();
            getChildFragmentManager().beginTransaction()
                    .add(R.id.map_frag_container, mapFrag)
                    .commit();
        }

        Bundle args = getArguments();
        title = args.getString("title");
        latitude = args.getDouble("latitude");
        longitude = args.getDouble("longitude");
        sightName = args.getString("sight_name");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_sight_map, container, false);
        assert v != null;

        mapTypeBtn = (Button) v.findViewById(R.id.button_right);
        titleText = (TextView) v.findViewById(R.id.title);

        mapTypeBtn.setOnClickListener(this);
        titleText.setText(title);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After recreation onCreate adds no map fragment, so the restored one is looked up by its
        // container id.
        if (mapFrag == null)
            mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_frag_container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The client is built once and reused; it is connected on every resume and disconnected in
        // onPause.
        setUpLocationClientIfNeeded();
        locationClient.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (locationClient != null)
            locationClient.disconnect();
    }

    private void setUpLocationClientIfNeeded() {
        if (locationClient == null)
            locationClient = new LocationClient(getActivity().getApplicationContext(), this, this);
    }

    @Override
    public void onConnected(Bundle bundle) {
        setUpMapIfNeeded();
    }

    @Override
    public void onDisconnected() {
        Log.i(TAG, "Google Play Services Client disconnected.");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Toast.makeText(getActivity(), R.string.could_not_connect_map_services, Toast.LENGTH_LONG).show();
    }

    private void setUpMapIfNeeded() {

        if (map == null) {

            // getMap can return null before the map is ready. map then stays null, so a later call
            // tries again.
            map = mapFrag.getMap();

            if (map != null) {

                map.setMyLocationEnabled(true);

                // The marker, the info-window adapter and the camera move are made only once for
                // this fragment.
                if (isFirst) {

                    LatLng point = new LatLng(latitude, longitude);
                    final Marker sightMarker = map.addMarker(new MarkerOptions().position(point));
                    map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                        @Override
                        public View getInfoWindow(Marker marker) {
                            // Returning null here keeps the default window frame and uses
                            // getInfoContents for what goes inside it.
                            return null;
                        }

                        @Override
                        public View getInfoContents(Marker marker) {
                            View v = null;
                            // Only the sight's marker gets the custom contents; any other marker
                            // returns null and gets the default contents.
                            if (marker.equals(sightMarker)) {
                                v = getActivity().getLayoutInflater().inflate(R.layout.contact_marker_info_window, null);
                                if (v != null) {
                                    TextView text = (TextView) v.findViewById(R.id.title_text);
                                    text.setText(sightName != null ? sightName : getActivity().getString(R.string.sight_name_could_not_be_found));
                                }
                            }
                            return v;
                        }
                    });
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 13));
                    // Opens the window at once, without waiting for a tap on the marker.
                    sightMarker.showInfoWindow();
                    isFirst = false;
                }
                if (!MainActivity.hasConnection(getActivity().getApplicationContext())){
                    Toast.makeText(getActivity(), R.string.please_check_your_internet_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.button_right: {
                try {
                    // Toggles between the two types, and the button's text names the type the next
                    // tap switches to, so after switching to hybrid it reads map. Any other type
                    // is left unchanged. A map that is still null throws NullPointerException,
                    // which is caught and only printed.
                    if (map.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        mapTypeBtn.setText(R.string.map);
                        map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    } else if (map.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
                        mapTypeBtn.setText(R.string.hybrid);
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
