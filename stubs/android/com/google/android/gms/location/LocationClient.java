// Stand-in for Google Play services' LocationClient (not served at this API's version). A fix comes from a
// device, so this one takes its fixes from Android's LocationManager: connect() reports onConnected at once.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Connecting always succeeds and calls onConnected inside connect(), unlike Play services, which
 * connects asynchronously. The failure listener is never used.
 */
public class LocationClient implements GooglePlayServicesClient {
    private final LocationManager locationManager;
    private final ConnectionCallbacks callbacks;
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    public void disconnect() {
        for (android.location.LocationListener forwarder : forwarders.values()) {
            locationManager.removeUpdates(forwarder);
        }
        forwarders.clear();
        connected = false;
        callbacks.onDisconnected();
    }

    public boolean isConnected() {
        return connected;
    }

    /** The newest of the fixes that the providers last gave, or null when none has; a client that isn't connected throws. */
    public Location getLastLocation() {
        if (!connected) {
            throw new IllegalStateException("The client is not connected");
        }
        Location last = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) {
                last = location;
            }
        }
        return last;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        forwarders.put(listener, forwarder);
        for (String provider : locationManager.getAllProviders()) {
            // Only the request's interval is used, and it is applied to each LocationManager
            // provider. Priority and fastest interval are ignored, unlike Play services, which
            // uses them to choose and fuse its sources.
            locationManager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder, Looper.getMainLooper());
        }
    }
}
