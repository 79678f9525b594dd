/*
 * Serves cloud settings through the PolicyState contract, decoded from a Base64 JSON string stored
 * under CLOUD_CONFIG_KEY. These cover app-list allow and block lists, counts and intervals, a
 * debug-event string and per-Switcher flags. Every getter goes through getConfig, which loads the
 * config once and keeps it until clearAll reloads it. Unlike EPelviBex, there is no age check.
 */
package analytics.collector;

import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.renvozo.library.analytics.base.content.Switcher;

import lib.sdk.analytics.core.runtime.contract.PolicyState;
import analytics.reporting.TeemoLogger;
import app.device.info.JsonBuilder;
import app.device.info.JsonBuilder.Builder;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

public class PelviBex implements PolicyState {

    public final PreferenceStore storage;
    /**
     * Volatile so that the unlocked read in getConfig sees a config fully published by another
     * thread.
     */
    public volatile Builder cachedConfig;

    public PelviBex(PreferenceStore storage) {
        this.storage = storage;
        cachedConfig = null;
    }

    /**
     * Reloads rather than empties: it re-reads and replaces the cached config from storage. If
     * decoding or parsing throws, the error is logged and the previous config is kept.
     */
    @Override
    public void clearAll() {
        try {
            synchronized (PelviBex.this) {
            	String temp = storage.getString(GidKeys.CLOUD_CONFIG_KEY);
                cachedConfig = JsonBuilder.parse(new String(Base64.decode(temp, Base64.DEFAULT)));
            }
        } catch (Throwable e) {
            TeemoLogger.error("Cloud", "", e);
        }
    }

    @Override
    public Set<String> getKeys() {
        // Returns null when "applist_switch" is 0, otherwise the strings of the "app_wl" JSON
        // array. A malformed array is logged and yields the entries added before the failure, or
        // an empty set.
        Set<String> keys = new HashSet<>(8);
        try {
            if (getConfig().getInt("applist_switch", 0) == 0) {
                //关闭状态
                return null;
            }

            String value = getConfig().getString("app_wl", "[]");
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                keys.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            TeemoLogger.error("PelviBex", "", e);
        }
        return keys;
    }


    @Override
    public int getCountA(int defaultValue) {
        // "session_time" is stored in seconds, while callers pass and receive millis. A default of
        // 1500 becomes (int) 1.5f = 1, so a missing key returns 1000; a stored 30 returns 30000.
        return getConfig().getInt("session_time", (int) (defaultValue / 1000f)) * 1000;
    }

    @Override
    public boolean hasKey(String pkgName) {
        // Quoted substring match on the debug-event string. pkgName "a.b" matches only if the text
        // contains "\"a.b\"", so the bare name "a" does not match it.
        String json = getName();
        if (TextUtils.isEmpty(json)) {
            return false;
        } else {
            return json.contains(String.format("\"%s\"", pkgName));
        }
    }

    @Override
    public boolean isEnabled(Switcher switcher) {
        // Only APP_LIST and WIFI are backed by config entries; every other Switcher reports false.
        switch (switcher) {
            case APP_LIST:
                return isAppListOn();
            case WIFI:
                return getConfig().getInt("wifi_sw", 0) != 0;
            default:
                break;
        }

        return false;
    }

    @Override
    public int getCountB(int defaultValue) {
        return getConfig().getInt("up_number", defaultValue);
    }

    @Override
    public String getName() {
        return getConfig().getString("sdk_debug_event", null);
    }

    @Override
    public int getCountC(int defaultValue) {
        // Same seconds-to-millis conversion as getCountA, using "up_time".
        return getConfig().getInt("up_time", (int) (defaultValue / 1000f)) * 1000;
    }

    @Override
    public Set<String> getAllKeys() {
        // Same rules as getKeys, but reads the "app_bl" array.
        Set<String> keys = new HashSet<>(8);
        try {
            if (getConfig().getInt("applist_switch", 0) == 0) {
                //关闭状态
                return null;
            }

            String value = getConfig().getString("app_bl", "[]");
            JSONArray jsonArray = new JSONArray(value);
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                keys.add(jsonArray.getString(i));
            }
        } catch (Exception e) {
            TeemoLogger.error("PelviBex", "", e);
        }
        return keys;
    }


    @NonNull
    public final Builder getConfig() {
        Builder config = cachedConfig;
        // Double-checked load: the second read under the lock stops waiting threads from decoding
        // again. A failed load is not cached, so the next call retries storage.
        if (config == null) {
            try {
                synchronized (PelviBex.this) {
                    config = cachedConfig;
                    if (config == null) {
                    	String temp  = storage.getString(GidKeys.CLOUD_CONFIG_KEY);
                        config = JsonBuilder.parse(new String(Base64.decode(temp, Base64.DEFAULT)));
                        cachedConfig = config;
                    }
                }
                if (config == null) {
                    config = JsonBuilder.parse("");
                }
            } catch (Throwable e) {
                config = JsonBuilder.parse("");

            }
        }
        return config;
    }

    public boolean isAppListOn() {
        return getConfig().getInt("applist_switch", 0) != 0;
    }
}
