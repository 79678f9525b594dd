/*
 * Builds two JSON snapshots and passes both as strings to EventStore.setStates. The first holds
 * switch, privacy and sensitive-data settings; the second holds runtime permission grants. One
 * Runnable does all of this. It runs once in the constructor, again on the caller's thread for
 * each switch change, and is posted to AnalyticsExecutor on app start. The two builders are shared
 * fields, each guarded by its own monitor, so runs that overlap across threads do not interleave
 * writes to the same builder.
 */
package analytics.collector;

import android.Manifest;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.Switcher;

import analytics.executor.AnalyticsExecutor;
import app.control.TeemoContext;
import app.device.info.JsonBuilder;
import teemo.sdk.analytics.core.base.observer.AppLifecycleObserver;
import teemo.sdk.analytics.core.base.observer.SwitcherObserver;
import analytics.permission.PermissionUtils;
import org.json.JSONObject;
import teemo.database.EventStore;

public class DeviceStatusReporter implements SwitcherObserver, AppLifecycleObserver {
    /**
     * Built once in the constructor and reused by all three triggers, so each run writes the same
     * fixed set of keys again into the same two builders.
     */
    public Runnable reportTask;
    /**
     * Setting flags as "1" or "0" per switch and privacy control, plus each sensitive-data level
     * written as its ordinal in decimal.
     */
    public final JsonBuilder.Builder appInfoParams = JsonBuilder.create(new JSONObject());
    /**
     * Permission flags, "1" when the permission check passes and "0" otherwise.
     */
    public final JsonBuilder.Builder deviceParams = JsonBuilder.create(new JSONObject());

    public DeviceStatusReporter() {
        reportTask = new Runnable() {
            @Override
            public void run() {
                TeemoContext coreManager = TeemoContext.getInstance();
                // With no TeemoContext instance the run writes nothing, and EventStore keeps
                // whatever states it had before.
                if (coreManager == null) {
                    return;
                }
                synchronized (appInfoParams) {
                    appInfoParams.put("s_app_list", coreManager.isEnabled(Switcher.APP_LIST) ? "1" : "0");
                    appInfoParams.put("s_gps", coreManager.isEnabled(Switcher.LOCATION) ? "1" : "0");
                    appInfoParams.put("s_wifi", coreManager.isEnabled(Switcher.WIFI) ? "1" : "0");
                    appInfoParams.put("s_network", coreManager.isEnabled(Switcher.NETWORK) ? "1" : "0");
                    // The s_auto_location key is filled from isDebug, not from a Switcher lookup.
                    appInfoParams.put("s_auto_location", coreManager.isDebug() ? "1" : "0");

                    PrivacyControl[] privacies = PrivacyControl.values();
                    for (int i = 0; i < privacies.length; i++) {
                        // One key per PrivacyControl constant, named by getName, so adding a
                        // constant adds a key to every report.
                        appInfoParams.put(privacies[i].getName(), coreManager.isControlAllowed(privacies[i]) ? "1" : "0");
                    }
                    SensitiveData[] data = SensitiveData.values();
                    for (int i = 0; i < data.length; i++) {
                        // The level is reported by position in its enum: a level that is the third
                        // constant is written as "2". Reordering that enum changes the reported
                        // values.
                        appInfoParams.put(data[i].getName(), String.valueOf(coreManager.getSensitiveControl(data[i]).ordinal()));
                    }
                }
                synchronized (deviceParams) {
                    // Each permission check has its own try, so a failure only skips that one key
                    // and the remaining checks still run.
                    try {
                        deviceParams.put("p_sdcard", PermissionUtils.hasPermission(coreManager.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ? "1" : "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        deviceParams.put("p_imei", PermissionUtils.hasPermission(coreManager.getContext(), Manifest.permission.READ_PHONE_STATE) ? "1" : "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        deviceParams.put("p_wifi", PermissionUtils.hasPermission(coreManager.getContext(), Manifest.permission.ACCESS_WIFI_STATE) ? "1" : "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        deviceParams.put("p_location", PermissionUtils.hasPermission(coreManager.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) ? "1" : "0");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Both monitors are held, in appInfoParams then deviceParams order, so the two
                // strings form one snapshot. Any other code that locks both must use the same
                // order to avoid deadlock.
                synchronized (appInfoParams) {
                    synchronized (deviceParams) {
                        EventStore.setStates(appInfoParams.toString(), deviceParams.toString());
                    }
                }
            }
        };
        // The first report runs during construction, on the constructing thread.
        reportTask.run();
    }

    /**
     * The switchers argument is not used; every flag is recomputed.
     */
    @Override
    public void onSwitchChanged(Switcher... switchers) {
        // Runs on the caller's thread, unlike onAppStart, which posts the task.
        reportTask.run();
    }

    /**
     * Does nothing, so states refresh only on construction, app start and switch changes.
     */
    @Override
    public void onAppStop() {

    }

    @Override
    public void onAppStart() {
        // Posting moves the report off the thread that delivers the lifecycle callback.
        AnalyticsExecutor.getInstance().post(reportTask);
    }
}
