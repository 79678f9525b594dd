/*
 * Copies debug switches from a separate helper app into this app's secure preference store. The
 * sync is skipped when auto tracking is on. Otherwise it scans the launcher activities for the
 * helper's package name. Only when that package is found does it query two paths of the helper's
 * provider: debug_mode, with this app's package name as the selection, and app_key_env, with the
 * app key as the selection. parseDebugEnv turns each cursor's first cell from JSON into a
 * DebugEnv. Each value found is saved as a string, and a missing cursor or a null parse leaves the
 * stored value unchanged. Any exception is logged and stops the rest of the sync.
 */
package app.elralor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.bean.DebugEnv;

import java.util.List;

import analytics.location.prefs.PreferenceStore;
import app.device.info.JsonParser2;
import app.control.TeemoContext;
import analytics.reporting.TeemoLogger;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class DebugEnvSync {

    public static DebugEnv parseDebugEnv(Cursor cursor) {
        // Guards on column count, then reads the first cell as a JSON string for JsonParser2.
        if (cursor != null && cursor.getColumnCount() > 0) {
            cursor.moveToFirst();
            String jsonObject = cursor.getString(0);
            TeemoLogger.debug("DebugEnvSync", "parseObject: " + jsonObject);
            return JsonParser2.fromJson(jsonObject, DebugEnv.class);
        }
        return null;
    }

    /*
     * 从开发助手app获取开关数据，并保存在本地
     */
    public static void syncDebugEnv(TeemoContext teemoContext) {
        if (teemoContext.isAutoTracking()) {
            return;
        }

        try {
            Context context = teemoContext.getContext();
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, 0);
            boolean installed = false;
            // Detection relies on the helper exposing a launcher activity; a package without one
            // counts as not installed.
            for (ResolveInfo info : infos) {
                if ("com.renvozo.library.analytics.dapp".equals(info.activityInfo.packageName)) {
                    installed = true;
                    break;
                }
            }
            String appKey = teemoContext.getAppKey();
            if (installed) {
                PreferenceStore store = teemoContext.getSecureStore();
                Boolean debugModeSwitch = null;
                Boolean appEnvSwitch = null;
                Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.renvozo.library.analytics.dapp.appInfo.provider/debug_mode"), null, context.getPackageName(), null, null);
                if (cursor != null) {
                    try {
                        DebugEnv debugEnv = parseDebugEnv(cursor);
                        if (debugEnv != null) {
                            // The flag is stored in string form, e.g. true becomes "true", under
                            // SERVER_DEBUG_SWITCH.
                            store.getEditor().put("SERVER_DEBUG_SWITCH", String.valueOf(debugEnv.debug_mode));
                            debugModeSwitch = debugEnv.debug_mode;
                        }
                    } finally {
                        // Closed in finally so the cursor is released even if parsing throws.
                        cursor.close();
                    }
                }
                cursor = context.getContentResolver().query(Uri.parse("content://com.renvozo.library.analytics.dapp.appInfo.provider/app_key_env"), null, appKey, null, null);
                if (cursor != null) {
                    DebugEnv debugEnv;
                    try {
                        debugEnv = parseDebugEnv(cursor);
                    } finally {
                        cursor.close();
                    }
                    if (debugEnv != null) {
                        // Unlike the first query, the parse result is stored only after the cursor
                        // is already closed.
                        store.getEditor().put("SERVER_DEBUG_ENV_SWITCH", String.valueOf(debugEnv.app_key_env));
                        appEnvSwitch = debugEnv.app_key_env;
                    }
                }
                TeemoLogger.debug("DebugEnvSync", "trySyncDebugEnv debug_mode:" + debugModeSwitch + ",app_key_env: " + appEnvSwitch);
            }
        } catch (Exception e) {
            TeemoLogger.error("DebugEnvSync", "trySyncDebugEnv exception: " + e.toString());
        }
    }
}
