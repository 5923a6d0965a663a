// Stand-in for the Maps API's Polyline (not served at this API's version): its points and visibility.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> points;
    private final Runnable onChange;
    private boolean visible = true;

    public Polyline(PolylineOptions options, Runnable onChange) {
        this.points = new ArrayList<LatLng>(options.points);
        this.onChange = onChange;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }
}
