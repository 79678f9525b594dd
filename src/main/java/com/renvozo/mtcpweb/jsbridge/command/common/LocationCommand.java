/*
 * Answers a web page's request for the device location over the JS bridge. In basic mode, run
 * posts a failure reply at once with errorCode 6. Otherwise it parses the page parameters into
 * Model and hands them to LocationModelCallback. That callback stores a ResultCallback in
 * locationCallback, asks LocationHelper for a fix, and later calls replyLocation. onReset uses the
 * same field to detach a request that is still pending, so locationCallback is the state shared
 * across these steps.
 */
package com.renvozo.mtcpweb.jsbridge.command.common;

import android.app.Activity;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.renvozo.webview.core.CommonWebView;
import com.renvozo.webview.utils.UnProguard;

import app.jsbridge.command2.BaseJsCommand;
import lib.core.web.location.LocationHelper;
import lib.core.web.location.LocationResult;
import lib.core.web.util.callback.ResultCallback;

import java.util.HashMap;

public class LocationCommand extends BaseJsCommand {
    /**
     * Non-null only while a request is pending: it is set before requestLocation and cleared after
     * the reply.
     */
    public ResultCallback<LocationResult> locationCallback;

    public LocationCommand(@NonNull Activity activity, @NonNull CommonWebView webView, @NonNull Uri uri) {
        super(activity, webView, uri);
    }

    /**
     * Static accessor used by LocationModelCallback to pass the stored callback to LocationHelper.
     */
    public static ResultCallback<LocationResult> getLocationCallback(LocationCommand command) {
        return command.locationCallback;
    }

    /**
     * Returns the callback it was given, so a set and a use can be chained.
     */
    public static ResultCallback<LocationResult> setLocationCallback(LocationCommand command, ResultCallback<LocationResult> callback) {
        command.locationCallback = callback;
        return callback;
    }

    @Override
    public void run() {
        // Basic mode never reaches LocationHelper and sends zero coordinates with -100 accuracies.
        if (CommonWebView.isBasicMode()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("success", String.valueOf(false));
            map.put("longitude", "0");
            map.put("latitude", "0");
            map.put("hAccuracy", "-100");
            map.put("vAccuracy", "-100");
            map.put("errorCode", "6");
            map.put("errorDesc", "'App为基础模式'");
            postJs(buildJs(map));
            return;
        }

        requestParams(new LocationModelCallback(this, Model.class));
    }

    /**
     * A null result posts nothing, so the page gets no reply. On failure, longitude and latitude
     * are left out, unlike the basic-mode reply. Error fields are added only when an error is
     * present.
     */
    public void replyLocation(LocationResult locationResult) {
        if (locationResult == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("success", String.valueOf(locationResult.location != null));
        if (locationResult.location != null) {
            map.put("longitude", locationResult.location.longitude + "");
            map.put("latitude", locationResult.location.latitude + "");
            map.put("hAccuracy", locationResult.location.horizontalAccuracy + "");
            map.put("vAccuracy", locationResult.location.verticalAccuracy + "");
        } else {
            map.put("hAccuracy", "-100");
            map.put("vAccuracy", "-100");
            if (locationResult.error != null) {
                map.put("errorCode", locationResult.error.code + "");
                map.put("errorDesc", "'" + locationResult.error.msg + "'");
            }
        }
        postJs(buildJs(map));
    }

    public static class Model implements UnProguard {
        /**
         * Values up to 2 select high accuracy in LocationModelCallback: 1 gives high, 3 gives
         * normal.
         */
        public int accuracy;
    }

    @Override
    public void onReset() {
        // Null when nothing is pending, so a finished request is not removed twice.
        if (locationCallback != null) {
            LocationHelper.getInstance().removeCallback(locationCallback);
        }
    }
}
