/*
 * Singleton lifecycle observer that keeps a static background flag and builds a device-info JSON
 * string extended with an SDK version, global params, trace info and that flag.
 */
package teemo.database;

import androidx.annotation.RestrictTo;

import app.device.info.JsonBuilder;
import deviceinfo.helper.EventDeviceInfoHelper;
import teemo.sdk.analytics.core.base.observer.AppLifecycleObserver;
import teemo.database.trace.TraceManager;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class SdkInfoProvider implements AppLifecycleObserver {
    public static final SdkInfoProvider INSTANCE = new SdkInfoProvider();
    public static final JsonBuilder.Builder globalParams = JsonBuilder.parse("");
    /**
     * 1 means background. It starts at 1, is set to 0 by onAppStart and back to 1 by onAppStop.
     */
    public static int backgroundFlag = 1;

    /**
     * Writes any key, but buildInfoJson reads only the "global_params" key, which is null until
     * set.
     */
    public static final void putGlobalParam(String key, String longValue) {
        SdkInfoProvider.globalParams.putString(key, longValue);
    }

    public static final String buildInfoJson() {
        JsonBuilder.Builder builder = JsonBuilder.create(EventDeviceInfoHelper.getDeviceInfoJson());
        builder.putString("sdk_version", "6.8.0");
        builder.putString("app_global_params", globalParams.getString("global_params", null));
        builder.putString("trace_info", TraceManager.takeJsonAndIncrement());
        builder.putInt("is_background", backgroundFlag);
        return builder.toString();
    }

    @Override
    public void onAppStart() {
        backgroundFlag = 0;
    }

    @Override
    public void onAppStop() {
        backgroundFlag = 1;
    }
}
