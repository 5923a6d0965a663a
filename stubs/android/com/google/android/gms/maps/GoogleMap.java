// Stand-in for the Maps API's GoogleMap (not served at this API's version). A map is a renderer, so this one
// only keeps what the app hands it and writes that state as plain text (describe), which its fragment shows.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps markers, polylines, camera and map type and reports each change through onChange, but
 * draws nothing. describe, which the Maps API lacks, gives that state as text.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final Context context;
    private final Runnable onChange;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final Marker.InfoWindowOpener opener = new Marker.InfoWindowOpener() {
        @Override
        public void open(Marker marker) {
            infoWindowMarker = marker;
            infoWindowView = null;
            if (infoWindowAdapter != null) {
                infoWindowView = infoWindowAdapter.getInfoWindow(marker);
                if (infoWindowView == null) {
                    infoWindowView = infoWindowAdapter.getInfoContents(marker);
                }
            }
            onChange.run();
        }
    };
    private InfoWindowAdapter infoWindowAdapter;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private LatLng cameraTarget;
    private float cameraZoom = 2;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    GoogleMap(Context context, Runnable onChange) {
        this.context = context;
        this.onChange = onChange;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, onChange, opener);
        markers.add(marker);
        onChange.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, onChange);
        polylines.add(polyline);
        onChange.run();
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        if (!Float.isNaN(update.zoom)) {
            cameraZoom = update.zoom;
        }
        onChange.run();
    }

    public void animateCamera(CameraUpdate update) {
        // Moves the camera at once with no animation, unlike the Maps API, which animates it over
        // time.
        moveCamera(update);
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
        onChange.run();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        onChange.run();
    }

    /**
     * The listener is ignored, so a tap on the my-location button never reaches it, unlike the
     * Maps API.
     */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    /** The map's state as text, a line for each thing it holds. */
    public String describe() {
        StringBuilder text = new StringBuilder();
        text.append("map type: ").append(mapType == MAP_TYPE_HYBRID ? "hybrid" : "normal")
                .append(myLocationEnabled ? ", my location shown" : "").append('\n');
        text.append("camera: ").append(cameraTarget).append(" zoom ").append(cameraZoom).append('\n');
        for (Marker marker : markers) {
            text.append("marker ").append(marker.isVisible() ? "shown" : "hidden").append(": ")
                    .append(marker.getTitle()).append(" | ").append(marker.getSnippet())
                    .append(" at ").append(marker.getPosition());
            if (marker.getIcon() != null) {
                text.append(" icon ").append(context.getResources().getResourceEntryName(marker.getIcon().getResourceId()));
            }
            text.append('\n');
        }
        for (Polyline polyline : polylines) {
            text.append("polyline ").append(polyline.isVisible() ? "shown" : "hidden").append(": ")
                    .append(polyline.getPoints().size()).append(" points from ")
                    .append(polyline.getPoints().isEmpty() ? null : polyline.getPoints().get(0)).append('\n');
        }
        if (infoWindowMarker != null) {
            text.append("info window: ").append(infoWindowView != null ? textOf(infoWindowView)
                    : infoWindowMarker.getTitle() + " | " + infoWindowMarker.getSnippet()).append('\n');
        }
        return text.toString();
    }

    private static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                text.append(textOf(group.getChildAt(i)));
            }
        }
        return text.toString();
    }
}
