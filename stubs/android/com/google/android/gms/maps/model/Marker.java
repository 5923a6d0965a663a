// Stand-in for the Maps API's Marker (not served at this API's version): what a map holds of one marker.
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private final Runnable onChange;
    private final InfoWindowOpener opener;
    private boolean visible = true;

    /** The map that shows this marker's info window. */
    public interface InfoWindowOpener {
        void open(Marker marker);
    }

    public Marker(MarkerOptions options, Runnable onChange, InfoWindowOpener opener) {
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icon = options.icon;
        this.onChange = onChange;
        this.opener = opener;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void showInfoWindow() {
        opener.open(this);
    }
}
