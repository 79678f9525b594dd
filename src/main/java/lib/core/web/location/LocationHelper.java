package lib.core.web.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import lib.core.web.util.callback.CallbackError;
import lib.core.web.util.callback.ResultCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Asks the system for one location fix per callback (GPS for high accuracy, the network provider
 * otherwise) and answers on the main thread: the fix, or error 6 without a location permission,
 * error 4 when the provider is off or refuses (the codes of the finance GPS command).
 */
public class LocationHelper {

    private static final LocationHelper INSTANCE = new LocationHelper();

    private final Map<ResultCallback<LocationResult>, LocationListener> pending = new ConcurrentHashMap<>();
    private volatile LocationManager manager;

    public static LocationHelper getInstance() {
        return INSTANCE;
    }

    @SuppressLint("MissingPermission")
    public void requestLocation(Context context, boolean highAccuracy, final ResultCallback<LocationResult> callback) {
        if (context == null || callback == null) {
            return;
        }
        Context app = context.getApplicationContext();
        if (ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(app, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(callback, 6, "location permission not granted");
            return;
        }
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        String provider = highAccuracy ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        if (manager == null || !manager.isProviderEnabled(provider)) {
            fail(callback, 4, "location unavailable");
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(@NonNull Location location) {
                // the first fix answers; a callback removed meanwhile gets nothing
                if (pending.remove(callback) == null) {
                    return;
                }
                manager.removeUpdates(this);
                callback.onResult(null, new LocationResult(new LocationResult.Position(location), null));
            }
        };
        pending.put(callback, listener);
        try {
            manager.requestLocationUpdates(provider, 1000L, 0f, listener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            pending.remove(callback);
            fail(callback, 4, "location unavailable");
        }
    }

    /** Stops the request of {@code callback}, which then gets no answer. */
    public void removeCallback(ResultCallback<LocationResult> callback) {
        LocationListener listener = callback == null ? null : pending.remove(callback);
        if (listener != null && manager != null) {
            manager.removeUpdates(listener);
        }
    }

    private static void fail(ResultCallback<LocationResult> callback, int code, String msg) {
        CallbackError error = new CallbackError(code, msg);
        callback.onResult(error, new LocationResult(null, error));
    }
}
