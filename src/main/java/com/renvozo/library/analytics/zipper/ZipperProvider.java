/*
 * Serves a content provider that lets other processes read analytics state and flip debug flags,
 * keyed by URIs under an authority built from the host package name in onCreate. A query for
 * pack_data must pass checkPermission and then waitForEnvReady before buildPackDataCursor gathers
 * identifiers and settings into one hex-wrapped Base64 JSON string. A query for
 * internal_bridge/<code> is answered by queryInternalBridge only when the caller is the same app.
 * An update to debug_switch or debug_test_env_switch goes through the same two checks and then
 * sets a flag on the shared TeemoContext singleton.
 */
package com.renvozo.library.analytics.zipper;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.gid.GidRelatedInfo;

import analytics.core.Teemo;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;
import app.device.info.AppInfoUtils;
import app.device.info.DeviceIdUtils;
import app.device.info.HexUtils;
import app.device.info.JsonParser2;
import app.elralor.SingleValueCursor;
import app.elralor.StringValueCursor;
import app.control.TeemoContext;
import teemo.database.EventStore;
import analytics.reporting.TeemoLogger;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ZipperProvider extends ContentProvider {
    public static final String TAG = ZipperProvider.class.getSimpleName();
    /**
     * Stays null until onCreate runs; it is both the URI authority and the permission name that
     * checkPermission demands of callers.
     */
    public String authority;
    public final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Only reached from query for the internal_bridge/# pattern, after the same-app check;
     * unhandled codes and a 401 without a projection give null.
     */
    public final Cursor queryInternalBridge(Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The code is the last path segment parsed as a number, so internal_bridge/402 returns the
        // gid.
        int code = (int)ContentUris.parseId(uri);
        switch (code) {
            case 401:
                // The switch name comes from projection[0]; any unrecognised name yields 0, which
                // reads the same as a switch that is off.
                if (projection != null && projection.length > 0) {
                    String switchName = projection[0];
                    if (TextUtils.equals(switchName, Switcher.NETWORK.getName())) {
                        boolean networkSwitchState = Teemo.isSwitchOn(Switcher.NETWORK);
                        return new SingleValueCursor(networkSwitchState ? 1 : 0);
                    } else if (TextUtils.equals(switchName, Switcher.LOCATION.getName())) {
                        boolean locationSwitchState = Teemo.isSwitchOn(Switcher.LOCATION);
                        return new SingleValueCursor(locationSwitchState ? 1 : 0);
                    } else if (TextUtils.equals(switchName, Switcher.WIFI.getName())) {
                        boolean wifiSwitchState = Teemo.isSwitchOn(Switcher.WIFI);
                        return new SingleValueCursor(wifiSwitchState ? 1 : 0);
                    } else if (TextUtils.equals(switchName, Switcher.APP_LIST.getName())) {
                        boolean appListSwitchState = Teemo.isSwitchOn(Switcher.APP_LIST);
                        return new SingleValueCursor(appListSwitchState ? 1 : 0);
                    }
                    return new SingleValueCursor(0);
                }
                break;
            case 402:
                String gid = Teemo.getGid();
                // A null value becomes an empty string so the caller always gets a one-value
                // cursor.
                return new SingleValueCursor(gid == null ? "" : gid);
            case 404:
                String oaid = Teemo.getOaid();
                return new SingleValueCursor(oaid == null ? "" : oaid);
            case 403:
                int gidStatus = Teemo.getGidStatus();
                return new SingleValueCursor(gidStatus);
            case 405:
                // Codes 405 and 406 return fixed literals that never depend on SDK state.
                return new SingleValueCursor("6.8.0");
            case 406:
                return new SingleValueCursor(60803);
            case 407:
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    TeemoLogger.debug("HZY", "测试测试!");
                }
                GidRelatedInfo gidRelatedInfo = Teemo.getGidRelatedInfo();
                if (gidRelatedInfo != null) {
                    return new SingleValueCursor(JsonParser2.toJson(gidRelatedInfo));
                } else {
                    // A missing info object still gives a cursor, holding null, rather than no
                    // cursor at all.
                    return new SingleValueCursor(null);
                }
            default:
                TeemoLogger.info(TAG, "internal bridge query unknown code! " + code);
                break;

        }
        return null;
    }

    /**
     * On the main thread it checks once and returns without sleeping. On any other thread it polls
     * up to six times, 500 ms apart, until both the context and the switch states exist. For
     * example, if they appear after two sleeps, waitTime is 2 and the result is true; if they
     * never appear, the loop stops at 6 after about 3 seconds and returns false.
     */
    public final boolean waitForEnvReady() {
        boolean isReady = true;
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            TeemoLogger.info(TAG, "YOU SHOULD NOT USE THIS IN MAIN PROCESS AND IN MAIN THREAD!!!");
            isReady = TeemoContext.getInstance() != null;
        } else {
            int waitTime = 0;
            int maxTime = 6;
            while (waitTime < maxTime && (TeemoContext.getInstance() == null || EventStore.getSwitchStates() == null)) {
                ++waitTime;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    TeemoLogger.info(TAG, "env check Thread Sleep Failed");
                }
            }
            isReady = waitTime < maxTime;
        }
        return isReady;
    }

    /**
     * Expects waitForEnvReady to have passed, since it calls methods on TeemoContext.getInstance()
     * directly. Values go under single-letter keys "a" to "l"; with org.json, putting a null value
     * removes the key, so missing ids are simply left out. A JSONException stops filling partway,
     * and the partial object is still encoded and returned.
     */
    public final Cursor buildPackDataCursor() {
        JSONObject object = new JSONObject();
        TeemoContext context = TeemoContext.getInstance();
        PreferenceStore store = context.getSecureStore();
        Context androidContext = getContext();
        try {
            // Device ids are read from the store first, resolved and cached when missing
            String imei = (String)store.get(GidKeys.IMEI);
            if (TextUtils.isEmpty(imei)) {
                imei = DeviceIdUtils.resolveImei(androidContext, null, context);
                // Only a non-null resolved value is cached, so a failed lookup is tried again on
                // the next call.
                if (imei != null) {
                    store.put(GidKeys.IMEI, imei);
                }
            }
            object.put("a", imei);
            String mac = (String)store.get(GidKeys.MAC);
            if (TextUtils.isEmpty(mac)) {
                mac = DeviceIdUtils.resolveMac(androidContext, null, context);
                if (mac != null) {
                    store.put(GidKeys.MAC, mac);
                }
            }
            object.put("b", mac);
            String androidId = (String)store.get(GidKeys.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                androidId = DeviceIdUtils.resolveAndroidId(androidContext, null, context);
                if (androidId != null) {
                    store.put(GidKeys.ANDROID_ID, androidId);
                }
            }
            object.put("c", androidId);
            object.put("d", (String)store.get(GidKeys.GID));
            object.put("e", context.getAppKey());
            object.put("f", context.getAppId());
            object.put("g", Teemo.getGid());
            object.put("h", EventStore.getSwitchStates());
            String encodedInfo = TeemoContext.getInstance().getSecureStore().get(GidKeys.ENCODED_INFO);
            if (encodedInfo != null) {
                // The stored value is Base64; it is decoded and added as text using the platform
                // default charset.
                object.put("i", new String(Base64.decode(encodedInfo, Base64.DEFAULT)));
            }
            Boolean debugModeValue = context.isDebugMode();
            boolean isPermitted = context.isPrivacyAllowed();
            object.put("j", isPermitted);
            // The debug flag is a nullable Boolean, and null is reported as false.
            object.put("k", debugModeValue != null ? debugModeValue : false);
            object.put("l", context.isAutoTracking());
        } catch (JSONException e) {
            TeemoLogger.error(TAG, "Pack Data error:" + e.toString());
        }
        /* ZIPPER CODING*/
        String jsonStr = object.toString();
        // JSON text becomes bytes in the default charset, then Base64 with DEFAULT flags (which
        // add line breaks), then hex via HexUtils.
        String encodeStr = HexUtils.encodeHex(Base64.encode(jsonStr.getBytes(), Base64.DEFAULT));
        TeemoLogger.debug(TAG, "Pack Data: " + jsonStr + "-" + encodeStr);
        return new StringValueCursor(encodeStr);
    }

    /**
     * The caller must hold the permission named by authority. It also fails when the matching
     * permission declared in this package has a protectionLevel that differs from the one
     * PackageManager reports for that name. Any exception during the lookup counts as a failure.
     */
    public final boolean checkPermission() {
        Context androidContext = getContext();
        if (androidContext == null || TextUtils.isEmpty(authority)) {
            TeemoLogger.error(TAG, "init data null!");
            return false;
        }
        // checkCallingPermission looks at the IPC caller; with no incoming call in progress it
        // does not grant.
        if (androidContext.checkCallingPermission(authority) != PackageManager.PERMISSION_GRANTED) {
            TeemoLogger.error(TAG, "You Don't Get the permission!");
            return false;
        } else {
            try {
                PackageManager packageManager = androidContext.getPackageManager();
                PackageInfo packageInfo = packageManager
                        .getPackageInfo(androidContext.getPackageName(), PackageManager.GET_PERMISSIONS);
                PermissionInfo[] permissions = packageInfo.permissions;
                // Only the entry whose name equals the authority is compared; the loop ignores any
                // other declared permission.
                for (int i = 0; i < permissions.length; i++) {
                    if (authority.equals(permissions[i].name)
                            && permissions[i].protectionLevel != packageManager
                            .getPermissionInfo(permissions[i].name, 0).protectionLevel) {
                        return false;
                    }
                }
            } catch (Exception e) {
                TeemoLogger.error(TAG, "Permission deny， " + e.toString());
                return false;
            }
        }
        return true;
    }

    /**
     * Never support!
     *
     * @throws UnsupportedOperationException if support while be always throw it!
     */
    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not Support!");
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        // Every URI, matched or not, reports plain text.
        return "text/plain";
    }

    /**
     * Never support!
     *
     * @throws UnsupportedOperationException if support while be always throw it!
     */
    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("Not Support!");
    }

    @Override
    public boolean onCreate() {
        try {
            Context context = getContext();
            String prefix = context.getPackageName();
            // For a package named com.example.app the authority becomes
            // com.example.app.analytics.zipper, which must match the provider's declared authority
            // for the patterns to match.
            authority = prefix + ".analytics.zipper";
            uriMatcher.addURI(authority, "pack_data", 1);
            uriMatcher.addURI(authority, "debug_switch", 2);
            uriMatcher.addURI(authority, "debug_test_env_switch", 3);
            // The # wildcard accepts only a numeric last segment, which queryInternalBridge then
            // reads as its code.
            uriMatcher.addURI(authority, "internal_bridge/#", 4);
            return true;
        } catch (Exception e) {
            TeemoLogger.error(TAG, "Can't init the zipper! " + e.toString());
            return false;
        }
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection,
            @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // Only codes 1 and 4 are served here; codes 2 and 3 are handled by update and give null
        // from query.
        int code = uriMatcher.match(uri);
        Cursor cursor = null;
        TeemoLogger.debug(TAG, "On Query:%s with:%s", code, uri);

        switch (code) {
            case 1:
                // The permission check runs before the wait, so a denied caller never blocks on
                // the polling loop.
                if (!checkPermission()) {
                    TeemoLogger.error(TAG, "Update permission check failure!");
                } else if (waitForEnvReady()) {
                    return buildPackDataCursor();
                } else {
                    TeemoLogger.error(TAG, "Teemo env is not ready!");
                }
                break;
            case 4:
                // The bridge skips the permission check and relies on the calling uid belonging to
                // this app.
                if (AppInfoUtils.isCallerSameApp(getContext())) {
                    return queryInternalBridge(uri, projection, selection, selectionArgs, sortOrder);
                } else {
                    TeemoLogger.error(TAG, "unknown uid enter!" + Binder.getCallingUid());
                }
                break;
            default:
                TeemoLogger.info(TAG, "query unknown code!");
        }
        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection,
            @Nullable String[] selectionArgs) {
        String tag = TAG;
        int code = uriMatcher.match(uri);
        TeemoLogger.debug(tag, "On Update:%s with:%s", code, uri);
        Boolean value;
        // Permission and readiness are checked before the URI code is examined, so even unknown
        // URIs need the permission.
        if (!checkPermission()) {
            TeemoLogger.info(tag, "Update permission check failure!");
        } else if (waitForEnvReady()) {
            switch (code) {
                case 2:
                    // Code 2 reads the Boolean under key "a" and code 3 under key "b"; a missing
                    // or non-boolean value falls through to the null-value log and returns 0.
                    if ((value = values.getAsBoolean("a")) != null) {
                        // Locking on the TAG string makes calls to the two flag setters run one at
                        // a time, since both lock the same object.
                        synchronized (tag) {
                            TeemoContext.getInstance().setDebugMode(value);
                        }
                        TeemoLogger.debug(tag, "debug state change to " + value);
                        // Returns 1 to signal that one setting changed; every other path returns
                        // 0.
                        return 1;
                    }
                    break;
                case 3:
                    value = values.getAsBoolean("b");
                    if (value != null) {
                        synchronized (tag) {
                            TeemoContext.getInstance().setDebugEnvMode(value);
                        }
                        TeemoLogger.debug(tag, "debug test env state change to " + value);
                        TeemoLogger.info(tag, "update unknown code!");
                        return 1;
                    }
                    break;
                default:
                    TeemoLogger.info(tag, "update unknown code!");
                    return 0;
            }
            TeemoLogger.error(tag, "Send Null Value From Debug App!");
        } else {
            TeemoLogger.info(tag, "Teemo env is not ready!");
        }
        return 0;
    }
}
