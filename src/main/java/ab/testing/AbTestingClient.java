/*
 * Implements the A/B agent for a secondary process without doing any work locally. Each query is
 * packed into a `Bundle` and sent with `ContentResolver.call` to the provider in the app's own
 * package, where `AbTestingHandler` picks it up by method name and reads the same bundle keys, so
 * keys and names must match on both sides. A null context or a null provider result makes each
 * query return its default (false, the default code, 0 or an empty string). `refresh` is not
 * supported here and `init` only logs.
 */
package ab.testing;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

import analytics.executor.AnalyticsExecutor;
import analytics.reporting.TeemoLogger;

public class AbTestingClient extends ABTestingAgent {

    public static final String logTag = "d";

    @Override
    public void init(@NonNull ABTesting.Builder builder) {
        TeemoLogger.debug(logTag, "Enter sub process");
    }

    @Override
    public void setSwitchers(Context context, SparseBooleanArray codesAndIns) {
        setSwitchersWithType(context, codesAndIns, 3);
    }

    @Override
    public void setSwitchersWithType(Context context, SparseBooleanArray codesAndIns, int type) {
        if (context == null) {
            TeemoLogger.error(logTag, "Context is null!");
            return;
        }
        if (codesAndIns == null || codesAndIns.size() <= 0) {
            TeemoLogger.error(logTag, "codesAndIns is null or empty!");
            return;
        }
        // The sparse array is sent as parallel key and value arrays and rebuilt on the provider
        // side, which rejects arrays of different lengths. Example: {10:true, 12:false} becomes
        // keys [10,12] and values [true,false].
        int[] keys = new int[codesAndIns.size()];
        boolean[] values = new boolean[codesAndIns.size()];
        for (int i = 0; i < codesAndIns.size(); i++) {
            keys[i] = codesAndIns.keyAt(i);
            values[i] = codesAndIns.valueAt(i);
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("E_K_CODES_INS_K", keys);
        bundle.putBooleanArray("E_K_CODES_INS_V", values);
        bundle.putInt("E_K_CODES_TYPE", type);
        // `callProvider` already catches `Exception`; this also catches any other `Throwable`
        // thrown while sending the switches.
        try {
            callProvider(context, "absdk_setIsInABTesting", bundle);
        } catch (Throwable t) {
            TeemoLogger.error(logTag, "", t);
        }
    }

    @Override
    public boolean isFlagEnabled(Context context, int code, boolean dryRun) {
        if (context == null) {
            TeemoLogger.error(logTag, "Context is null!");
            return false;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("E_K_code", code);
        bundle.putBoolean("EXTRA_KEY_DRY_RUN", dryRun);
        Bundle result = callProvider(context, "absdk_isInABTesting", bundle);
        // A null result, as `callProvider` returns on failure, reads as not enabled.
        return result != null ? result.getBoolean("RESULT_KEY_RESULT", false) : false;
    }

    @Override
    public int getIntValue(Context context, int[] codes, int defaultCode, boolean dryRun) {
        if (context == null) {
            TeemoLogger.error(logTag, "Context is null!");
            return defaultCode;
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("EXTRA_KEY_ALL_CODES_IN_ONE_TEST", codes);
        bundle.putInt("EXTRA_KEY_DEFAULT_CODE", defaultCode);
        bundle.putBoolean("EXTRA_KEY_DRY_RUN", dryRun);
        Bundle result = callProvider(context, "absdk_enterResult", bundle);
        // Falls back to `defaultCode` when the call fails or the key is absent.
        return result != null ? result.getInt("RESULT_KEY_ENTERED_CODE", defaultCode) : defaultCode;
    }

    @Override
    public boolean refresh(Context context, boolean force, int expriType, boolean useOldStrategy) {
        TeemoLogger.debug(logTag, "Sub process not supported!");
        return false;
    }

    @Override
    public long getLastRefreshTime(Context context) {
        if (context == null) {
            TeemoLogger.error(logTag, "Context is null!");
            return 0;
        }
        Bundle result = callProvider(context, "absdk_getLastRTime", null);
        // Zero stands for "unknown" when the call fails.
        return result != null ? result.getLong("RESULT_KEY_RESULT", 0) : 0;
    }

    @Override
    public String getTestCode(Context context, boolean excludePublicCodes, boolean mustInAbTesting, int expriType) {
        if (context == null) {
            TeemoLogger.error(logTag, "Context is null!");
            return "";
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("E_K_EXC_PUB_CODES", excludePublicCodes);
        bundle.putBoolean("E_K_TOUCH", mustInAbTesting);
        bundle.putInt("E_K_EXPRI_TYPE", expriType);
        Bundle result = callProvider(context, "absdk_getAbInfo", bundle);
        // An empty string is returned when the call fails.
        return result != null ? result.getString("RESULT_KEY_ABINFO", "") : "";
    }

    @Override
    public void onResume(Context context) {
        if (context == null) {
            TeemoLogger.error(logTag, "Context is null!");
            return;
        }
        AnalyticsExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callProvider(context, "absdk_clearABTestingCode", null);
            }
        });
    }

    // Forwards the call to the main process through the content provider
    public final Bundle callProvider(Context context, String method, Bundle params) {
        // Stays null when the call throws, which every caller above maps to its default.
        Bundle result = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // From API 29 the authority-string overload of `call` is used; older releases pass a
            // content `Uri`. Both target the authority "<package>.analytics.EventDbProvider".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                String authority = context.getPackageName() + ".analytics.EventDbProvider";
                result = resolver.call(authority, method, null, params);
            } else {
                Uri uri = Uri.parse("content://" + context.getPackageName() + ".analytics.EventDbProvider");
                result = resolver.call(uri, method, null, params);
            }
        } catch (Exception e) {
            TeemoLogger.error(logTag, "", e);
        }
        return result;
    }
}
