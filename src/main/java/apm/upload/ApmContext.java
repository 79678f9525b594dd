/*
 * Wraps the application as a Context and answers the client-info questions of an APM upload,
 * mostly by reading system and locale state on each call. The network name is the exception: only
 * refresh updates it, so refresh has to run before getNetwork for a current value. Fields set by
 * the owner override the resource config: appId replaces the app key, and channel and buildTag
 * fill the channel and the token.
 */
package apm.upload;

import android.app.Application;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;

import com.renvozo.library.gdprsdk.GDPRManager;
import com.renvozo.puff.PuffConfig;

import java.util.Locale;
import java.util.TimeZone;

import analytics.core.Teemo;

/**
 * What an APM upload says about the app and the device (the client info of each packet), its
 * keys, and where it goes. enabled picks the test collector; appId, channel and buildTag are set
 * by the SDK's owner (SdkConfig).
 */
public class ApmContext extends ContextWrapper {
    /** Told of each finished upload. */
    public interface Listener {
        void onUploaded(String logType, boolean success);
    }

    public boolean enabled;
    public String appId;
    public String channel;
    public String buildTag;

    private final Application application;
    private final ApmConfig config;
    private Listener listener;
    private boolean cacheEnabled = true;
    /**
     * Stays empty until the first refresh.
     */
    private String network = "";

    public ApmContext(Application application, ApmConfig config) {
        super(application);
        this.application = application;
        this.config = config;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public Listener getListener() {
        return listener;
    }

    public ApmConfig getConfig() {
        return config;
    }

    /** The APM collector: the test host when enabled, else the online one. */
    public String getUploadUrl() {
        // The host is chosen on each call, so toggling enabled changes the next upload URL.
        return enabled ? "http://pre.apm-collector.example/apm/upload" : "https://apm-collector.example/apm/upload";
    }

    /** Under the GDPR nothing is uploaded. */
    public boolean isGdprRestricted() {
        return GDPRManager.isInGdprRegion(application);
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
    }

    public PuffConfig getPuffConfig() {
        // A new PuffConfig is built on each call.
        return new PuffConfig.Builder(application).build();
    }

    /** Reads what changes between uploads (the network). */
    public void refresh() {
        android.net.ConnectivityManager manager = (android.net.ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // With no connectivity service or no active network, the name is empty; otherwise it is
        // the type name of the active network.
        network = info == null ? "" : info.getTypeName();
    }

    public String getAppKey() {
        // A non-null appId wins, even an empty one; otherwise the key from the resources is used.
        return appId != null ? appId : config.getAppKey();
    }

    public String getAppVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getResolution() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Width and height in pixels from the current display metrics, joined by an asterisk, for
        // example 1080*2340.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    public String getCarrier() {
        return "";
    }

    public String getNetwork() {
        return network;
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getCity() {
        return "";
    }

    public String getTimezone() {
        return TimeZone.getDefault().getID();
    }

    public String getLongitude() {
        return "";
    }

    public String getLatitude() {
        return "";
    }

    public String getAdvertisingId() {
        return "";
    }

    public String getChannel() {
        return channel == null ? "" : channel;
    }

    public String getUid() {
        return "";
    }

    public String getGid() {
        String gid = Teemo.getGid();
        // A null GID from Teemo becomes an empty string, like the other unset values here.
        return gid == null ? "" : gid;
    }

    public String getToken() {
        return buildTag == null ? "" : buildTag;
    }

    /** The time of the last upload, kept across starts. */
    public long getLastUploadTime() {
        // Returns 0 when no upload was ever recorded; the value lives in the apm_context
        // preferences file.
        return prefs().getLong("last_upload_time", 0L);
    }

    public void setLastUploadTime(long time) {
        prefs().edit().putLong("last_upload_time", time).apply();
    }

    public String getAbInfo() {
        try {
            return ab.testing.ABTesting.getTestCode(application);
        } catch (Throwable t) {
            return "";
        }
    }

    private SharedPreferences prefs() {
        return application.getSharedPreferences("apm_context", MODE_PRIVATE);
    }
}
