/*
 * Hosts a SupportMapFragment in a FrameLayout it builds itself, and once the GoogleMap is
 * available it centres the camera and starts a task that reads the station JSON and turns each
 * object into a MarkerOptions. On a first launch without a connection the data comes from
 * MainActivity.istasyonlar, with a connection from the server, which also refreshes the cache, and
 * otherwise from that cache. The markers are built on the worker thread and added to the map on
 * the UI thread in onPostExecute. The map, the map fragment and the task are fields shared by the
 * lifecycle callbacks and the task.
 */
package com.pelladex.estram.sections.tram;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelladex.estram.R;
import com.pelladex.estram.helper.Constants;
import com.pelladex.estram.helper.JSONOperations;
import com.pelladex.estram.sections.MainActivity;
import com.pelladex.estram.widgets.GlobalProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Tram tab: a map with a marker for each tram station.
 */
public class TramParentMapFragment extends Fragment {

    private static final String NAME_TAG = "name";
    private static final String LATITUDE_TAG = "latitude";
    private static final String LONGITUDE_TAG = "longitude";

    /**
     * Zoom level of the first camera position.
     */
    private final int ZOOM = 13;
    /**
     * The point the camera starts on; adding markers does not move it.
     */
    private final LatLng THE_POINT = new LatLng(39.775174, 30.517926);

    /**
     * Null after a recreation until onResume looks it up by container id.
     */
    private SupportMapFragment mapFrag;
    /**
     * Null until getMap returns a map, which also keeps the stations from loading twice for one
     * fragment instance.
     */
    private GoogleMap map;
    private StationsTask mTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment gets the earlier map fragment back, and onResume finds it.
        if (savedInstanceState == null) {
            mapFrag = new SupportMapFragment();
            // The child is placed into R.id.map_frag_container once onCreateView has created that
            // container.
            getChildFragmentManager().beginTransaction().add(R.id.map_frag_container, mapFrag).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout mapContainer = new FrameLayout(getActivity());
        // The id lets the child map fragment attach here and lets findFragmentById find it later.
        mapContainer.setId(R.id.map_frag_container);
        return mapContainer;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map is there once the child map fragment has its view, which it has by now.
        if (map == null) {
            if (mapFrag == null)
                mapFrag = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_frag_container);
            // getMap can return null; then nothing loads now, and the next onResume tries again.
            map = mapFrag.getMap();
            if (map != null) {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(THE_POINT, ZOOM));
                mTask = new StationsTask(getActivity().getApplicationContext());
                mTask.execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A rotation while the stations load: the task stops and its dialog closes with the
        // activity's window.
        if (mTask != null)
            GlobalProgressDialog.cancel(mTask, mTask.mProgressDialog);
    }

    private class StationsTask extends AsyncTask<Void, Void, List<MarkerOptions>> {

        private Context mAppContext;
        private ProgressDialog mProgressDialog;

        public StationsTask(Context appContext) {
            mAppContext = appContext;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = GlobalProgressDialog.showGlobal(getActivity());
        }

        @Override
        protected List<MarkerOptions> doInBackground(Void... params) {
            List<MarkerOptions> stations = null;
            try {
                JSONArray jsonArray;
                boolean hasConnection = MainActivity.hasConnection(mAppContext);
                // First launch without a connection reads MainActivity.istasyonlar; otherwise
                // getJSON fetches and caches, or reads the cache when offline, where a missing
                // file gives null and the parse fails.
                if (MainActivity.firstTime && !hasConnection) {
                    jsonArray = new JSONArray(MainActivity.istasyonlar);
                } else {
                    jsonArray = new JSONArray(JSONOperations.getJSON(Constants.istasyonUrl, !hasConnection));
                }
                stations = new ArrayList<MarkerOptions>(jsonArray.length());
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject station = jsonArray.getJSONObject(i);
                    // Coordinates arrive as strings and are parsed with Double.valueOf; a
                    // non-numeric one throws NumberFormatException, caught below, and the markers
                    // built so far are returned.
                    stations.add(new MarkerOptions()
                            .position(new LatLng(Double.valueOf(station.getString(LATITUDE_TAG)),
                                    Double.valueOf(station.getString(LONGITUDE_TAG))))
                            .title(station.getString(NAME_TAG)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return stations;
        }

        @Override
        protected void onPostExecute(List<MarkerOptions> stations) {
            super.onPostExecute(stations);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (stations == null) {
                Toast.makeText(mAppContext, R.string.an_error_occurred_please_try_again_later, Toast.LENGTH_LONG).show();
                return;
            }
            for (MarkerOptions station : stations) {
                // map is not null here, because the task starts only after getMap has returned a
                // map.
                map.addMarker(station);
            }
        }
    }
}
