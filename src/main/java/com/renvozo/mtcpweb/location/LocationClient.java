package com.renvozo.mtcpweb.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import app.jsbridge.command.GpsParams;
import app.marker.Marker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the system for location updates on behalf of each observer (GPS for high accuracy, the
 * network provider otherwise) until the observer is deleted; {@link #getLastLocation} holds the
 * latest fix, which a gps command's observer ({@link GpsParams}) answers its command with.
 */
public class LocationClient {

    private static final LocationClient INSTANCE = new LocationClient();

    private final Map<Marker, LocationListener> listeners = new ConcurrentHashMap<>();
    private LocationManager manager;
    private volatile Location lastLocation;

    public static LocationClient getInstance() {
        return INSTANCE;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(Context context, boolean highAccuracy, Marker observer) {
        if (context == null || observer == null) {
            return;
        }
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        String provider = highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        LocationListener listener = location -> {
            lastLocation = location;
            // a gps command's observer: the fix is its success, before its timeout
            if (observer instanceof GpsParams) {
                ((GpsParams) observer).command.cancelTimeout();
                ((GpsParams) observer).command.sendResult(true, 0, null, null);
            }
        };
        try {
            if (manager != null && manager.isProviderEnabled(provider)) {
                manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
                listeners.put(observer, listener);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void deleteObserver(Marker observer) {
        LocationListener listener = observer == null ? null : listeners.remove(observer);
        if (listener != null && manager != null) {
            manager.removeUpdates(listener);
        }
    }
}
