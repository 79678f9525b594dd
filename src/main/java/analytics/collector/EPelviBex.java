/*
 * Keeps a config decoded from a Base64 JSON string stored under ECLOUD_CONFIG_KEY, and reports
 * ready through the Readiness contract when its "gps_switch" value is non-zero. getConfig reloads
 * from storage when the cache is empty or older than two hours, and reset forces a reload at once.
 */
package analytics.collector;

import android.util.Base64;

import androidx.annotation.NonNull;

import lib.sdk.analytics.core.runtime.contract.Readiness;
import analytics.reporting.TeemoLogger;
import app.device.info.JsonBuilder;
import app.device.info.JsonBuilder.Builder;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;

/**
 * Like PelviBex, but the cached config is reloaded once it is more than two hours old.
 */
public class EPelviBex implements Readiness {

    public final PreferenceStore storage;
    /**
     * Wall-clock millis of the last successful load. getConfig compares it against 1000*60*120 =
     * 7,200,000 ms, so a config loaded at t=0 is reused until just past t=7,200,000.
     */
    public long lastUpdateTime = 0L;
    public Builder cachedConfig;

    public EPelviBex(PreferenceStore storage) {
        this.storage = storage;
        cachedConfig = null;
    }

    @Override
    public void reset() {
        try {
            synchronized (EPelviBex.this) {
                String prefString = storage.getString(GidKeys.ECLOUD_CONFIG_KEY);
                String jsonString = new String(Base64.decode(prefString, Base64.DEFAULT));
                cachedConfig = JsonBuilder.parse(jsonString);
                lastUpdateTime = System.currentTimeMillis();
            }
        } catch (Throwable e) {
            TeemoLogger.error("ECloud", "", e);
        }
    }

    @Override
    public boolean isReady() {
        return getConfig().getInt("gps_switch", 0) != 0;
    }


    @NonNull
    public final Builder getConfig() {
        Builder config = cachedConfig;
        // The age check runs outside the lock, so two threads can both reload. If the reload
        // throws, a stale cached config is still returned and lastUpdateTime stays unchanged, so
        // the next call tries again.
        if (config == null || System.currentTimeMillis() - lastUpdateTime > 1000L * 60 * 120) {
            try {
                synchronized (EPelviBex.this) {
                    String prefString = storage.getString(GidKeys.ECLOUD_CONFIG_KEY);
                    String jsonString = new String(Base64.decode(prefString, Base64.DEFAULT));
                    config = JsonBuilder.parse(jsonString);
                    lastUpdateTime = System.currentTimeMillis();
                    cachedConfig = config;
                }
            } catch (Throwable e) {
                if (config == null) {
                    config = JsonBuilder.parse("");
                }
            }
        }
        return config;
    }

}
