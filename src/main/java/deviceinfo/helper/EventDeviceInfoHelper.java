/*
 * Gathers device, hardware and identifier data into one shared JSON builder that getDeviceInfoJson
 * copies out for analytics events. Registered AnalyticsConfig instances sit in an
 * insertion-ordered map, and an anonymous DefaultConfig merges them: the entry keyed "teemo" is
 * asked first, then the others in registration order. initOnce runs advertising, identifier and
 * static collection on its first call, then schedules PeriodicRefreshTask. That task refreshes
 * identifiers every ten seconds while the app is active, and static info on every seventh such
 * run. Identifiers pass through resolveId, which pins the first non-empty value in the secure
 * store, and are MD5-hashed when the merged config asks for it.
 */
package deviceinfo.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;
import com.renvozo.library.analytics.base.content.Switcher;

import analytics.location.LocationUtils;
import storage.config.AnalyticsConfig;
import storage.config.DefaultConfig;
import storage.listener.Factory;
import storage.listener.TaskInfo;
import app.device.model.DoublePair;
import app.log.Logger2;
import app.sdk.modules.analytics.common.lifecycle.AppStateChecker;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;
import app.thread.MainTaskQueue;
import app.device.info.AdsIdUtils;
import app.device.info.AppInfoUtils;
import app.device.info.BatteryUtils;
import app.device.info.CpuUtils;
import app.device.info.DeviceIdUtils;
import app.device.info.DeviceInfoUtils;
import app.device.info.HarmonyUtils;
import app.device.info.IdGenerator;
import app.device.info.JsonBuilder;
import app.device.info.JsonBuilder.Builder;
import app.device.info.MemoryInfoUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import static app.device.info.HashUtils.toMd5;
import static com.renvozo.library.analytics.base.content.PrivacyControl.C_HARDWARE_ACCESSORIES;
import static com.renvozo.library.analytics.base.content.PrivacyControl.C_IMEI;
import static com.renvozo.library.analytics.base.content.SensitiveData.ADVERTISING_ID;
import static com.renvozo.library.analytics.base.content.SensitiveData.ANDROID_ID;
import static com.renvozo.library.analytics.base.content.SensitiveData.ICCID;
import static com.renvozo.library.analytics.base.content.SensitiveData.IMEI;
import static com.renvozo.library.analytics.base.content.SensitiveData.IMSI;

/**
 * 埋点设备信息辅助类
 *
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class EventDeviceInfoHelper {
    private static final String TAG = "EventDeviceInfoHelper";
    /**
     * Key-value cache read by the getters for "ab_info", "package_digits", "uid", "channel", "ab"
     * and "ads"; within this class only cacheAdsId writes to it, and only under "ads".
     */
    public static final Builder sAbStore = JsonBuilder.fromString("");
    /**
     * Shared accumulator written by the collect and refresh methods and copied by
     * getDeviceInfoJson; this class never reassigns it, so every refresh writes into the same
     * builder.
     */
    public static Builder deviceInfoJson = JsonBuilder.fromJson(new JSONObject());

    /**
     * Sampled from the merged config's isTracking only while sInited is false; when true,
     * getDeviceInfoJson returns an empty object and skips all collection.
     */
    public static volatile boolean sTracking = false;
    /**
     * Makes initOnce run full collection and scheduling once; resetInitFlag clears it so the next
     * initOnce repeats the full collection path.
     */
    public static volatile boolean sInited = false;

    /**
     * Configs keyed by getUserId; registering the same user id again replaces the value but keeps
     * the original position, as LinkedHashMap does, and insertion order decides which non-"teemo"
     * config the merged provider asks first.
     */
    public static LinkedHashMap<String, AnalyticsConfig> sTeemoContextMap = new LinkedHashMap<>(2);

    /**
     * Merged view over sTeemoContextMap that is passed to every collector; each method returns a
     * fixed fallback when the map is empty. Debug, privacy controls and MD5 use an any-match rule,
     * while isEnabled and isTracking let a present "teemo" entry decide alone.
     */
    public static DefaultConfig sTeemoContextProvider = new DefaultConfig() {
        // True if the "teemo" entry or any registered config is in debug mode; the loop also
        // revisits the "teemo" entry, which can only repeat a false answer.
        @Override
        public boolean isDebug() {
            if (getContextMap().isEmpty()) {
                return false;
            }
            AnalyticsConfig def = (AnalyticsConfig) getContextMap().get("teemo");
            if (def != null && def.isDebug()) {
                return true;
            }
            for (AnalyticsConfig context : (Collection<AnalyticsConfig>) getContextMap().values()) {
                if (context != null && context.isDebug()) {
                    return true;
                }
            }
            return false;
        }

        // Unlike isDebug, a non-null "teemo" entry answers alone, even when it says false; only
        // without that entry can another config enabling the switcher make the result true.
        @Override
        public boolean isEnabled(Switcher switcher) {
            if (getContextMap().isEmpty()) {
                return false;
            }
            AnalyticsConfig def = (AnalyticsConfig) getContextMap().get("teemo");
            if (def != null) {
                return def.isEnabled(switcher);
            }
            for (AnalyticsConfig context : (Collection<AnalyticsConfig>) getContextMap().values()) {
                if (context != null && context.isEnabled(switcher)) {
                    return true;
                }
            }
            return false;
        }

        // Prefers the "teemo" entry's context, then the first non-null context in registration
        // order; null when nothing is registered or no config has a context, and
        // refreshIdentifiers passes that result straight on to the utilities.
        @Override
        public Context getContext() {
            if (getContextMap().isEmpty()) {
                return null;
            }
            AnalyticsConfig def = (AnalyticsConfig) getContextMap().get("teemo");
            if (def != null && def.getContext() != null) {
                return def.getContext();
            }
            for (AnalyticsConfig context : (Collection<AnalyticsConfig>) getContextMap().values()) {
                if (context != null && context.getContext() != null) {
                    return context.getContext();
                }
            }
            return null;
        }

        // Does not prefer the "teemo" entry: it returns the first non-null factory in insertion
        // order, so the config supplying the factory may differ from the one supplying the
        // context.
        @Nullable
        @Override
        public Factory getEventFactory() {
            if (getContextMap().isEmpty()) {
                return null;
            }
            for (AnalyticsConfig context : (Collection<AnalyticsConfig>) getContextMap().values()) {
                if (context != null && context.getEventFactory() != null) {
                    return context.getEventFactory();
                }
            }
            return null;
        }

        // Hashing wins: if any registered config asks for MD5 for this data type the merged answer
        // is MD5, otherwise ORIGINAL. For example, "teemo" with ORIGINAL and a second config with
        // MD5 gives MD5.
        @Override
        public SensitiveDataControl getSensitiveControl(SensitiveData sensitiveData) {
            if (getContextMap().isEmpty()) {
                return SensitiveDataControl.ORIGINAL;
            }
            AnalyticsConfig def = (AnalyticsConfig) getContextMap().get("teemo");
            if (def != null) {
                if (def.getSensitiveControl(sensitiveData) == SensitiveDataControl.MD5) {
                    return SensitiveDataControl.MD5;
                }
            }
            for (AnalyticsConfig context : (Collection<AnalyticsConfig>) getContextMap().values()) {
                if (context != null) {
                    if (context.getSensitiveControl(sensitiveData) == SensitiveDataControl.MD5) {
                        return SensitiveDataControl.MD5;
                    }
                }
            }
            return SensitiveDataControl.ORIGINAL;
        }

        // One config allowing the control is enough, so buildOsInfo and buildIdParams go ahead
        // when any registered config allows it.
        @Override
        public boolean isControlAllowed(PrivacyControl control) {
            if (getContextMap().isEmpty()) {
                return false;
            }
            AnalyticsConfig def = (AnalyticsConfig) getContextMap().get("teemo");
            if (def != null && def.isControlAllowed(control)) {
                return true;
            }
            for (AnalyticsConfig context : (Collection<AnalyticsConfig>) getContextMap().values()) {
                if (context != null && context.isControlAllowed(control)) {
                    return true;
                }
            }
            return false;
        }

        // Same lookup order as getContext; the result is the store that resolveId reads and writes
        // during refreshIdentifiers and collectAdvertisingInfo.
        @Override
        public PreferenceStore getSecureStore() {
            if (getContextMap().isEmpty()) {
                return null;
            }
            AnalyticsConfig def = (AnalyticsConfig) getContextMap().get("teemo");
            if (def != null && def.getSecureStore() != null) {
                return def.getSecureStore();
            }
            for (AnalyticsConfig context : (Collection<AnalyticsConfig>) getContextMap().values()) {
                if (context != null && context.getSecureStore() != null) {
                    return context.getSecureStore();
                }
            }
            return null;
        }

        // Same shape as isEnabled: a present "teemo" entry decides alone; otherwise any config
        // reporting tracking makes the result true.
        @Override
        public boolean isTracking() {
            if (getContextMap().isEmpty()) {
                return false;
            }
            AnalyticsConfig def = (AnalyticsConfig) getContextMap().get("teemo");
            if (def != null) {
                return def.isTracking();
            }
            for (AnalyticsConfig context : (Collection<AnalyticsConfig>) getContextMap().values()) {
                if (context != null && context.isTracking()) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Rebuilds the identifier fields of deviceInfoJson from the merged provider, then calls
     * refresh on every registered config. Each hardware identifier gets two values: the current_
     * one, read live and hashed if required, and the plain one, which resolveId replaces with the
     * value pinned in the secure store before hashing. Example under ORIGINAL: a stored android id
     * "a1" and a live "b2" give android_id "a1" and current_android_id "b2".
     */
    public static void refreshIdentifiers() {
        // With nothing registered the provider would supply no context or store, so collection
        // stops here with a warning.
        if (sTeemoContextMap.isEmpty()) {
            Logger2.warn(TAG, "teemo context is not init now!");
            return;
        }
        Context appContext = sTeemoContextProvider.getContext();
        PreferenceStore store = sTeemoContextProvider.getSecureStore();

        // getImeis returns {current, pinned}, hence index 1 goes to imei and index 0 to
        // current_imei.
        String[] imeis = getImeis(sTeemoContextProvider);
        deviceInfoJson.putString("imei", imeis[1]);
        deviceInfoJson.putString("current_imei", imeis[0]);

        SensitiveDataControl iccidControl = sTeemoContextProvider.getSensitiveControl(ICCID);
        String iccid = DeviceIdUtils.getIccid(appContext, null, sTeemoContextProvider);
        String currentIccid;
        if (iccidControl == SensitiveDataControl.MD5) {
            currentIccid = toMd5(iccid);
        } else {
            currentIccid = iccid;
        }
        // Hashing happens after resolving, so resolveId pins the raw ICCID in the store and only
        // the JSON field holds the hash.
        iccid = resolveId(store, GidKeys.ICCID, iccid);
        if (sTeemoContextProvider.getSensitiveControl(ICCID) == SensitiveDataControl.MD5) {
            iccid = toMd5(iccid);
        }
        deviceInfoJson.putString("iccid", iccid);
        deviceInfoJson.putString("current_iccid", currentIccid);


        String eid = "";

        deviceInfoJson.putString("mac_addr", eid);

        String androidId = DeviceIdUtils.getAndroidId(appContext, null, sTeemoContextProvider);
        String currentAndroidId;
        if (sTeemoContextProvider.getSensitiveControl(ANDROID_ID) == SensitiveDataControl.MD5) {
            currentAndroidId = toMd5(androidId);
        } else {
            currentAndroidId = androidId;
        }
        androidId = resolveId(store, GidKeys.ANDROID_ID, androidId);
        if (sTeemoContextProvider.getSensitiveControl(ANDROID_ID) == SensitiveDataControl.MD5) {
            androidId = toMd5(androidId);
        }
        deviceInfoJson.putString("android_id", androidId);
        deviceInfoJson.putString("current_android_id", currentAndroidId);

        // The advertising id is fetched only when none is cached under "ads"; once it is cached,
        // this method leaves the advertising fields to collectAdvertisingInfo, which writes both
        // of them.
        String adsId = getAdsId();
        if (TextUtils.isEmpty(adsId)) {
            adsId = AdsIdUtils.getAdvertisingId(sTeemoContextProvider);
            if (!TextUtils.isEmpty(adsId)) {
                cacheAdsId("ads", adsId);
                deviceInfoJson.putString("current_advertising_id",
                        sTeemoContextProvider.getSensitiveControl(ADVERTISING_ID) == SensitiveDataControl.MD5 ? toMd5(adsId) : adsId);
            }
        }
        String hardware_serial_number = "";
        deviceInfoJson.putString("pseudo_unique_id", "");
        deviceInfoJson.putString("hardware_serial_number", hardware_serial_number);

        // IMSI does not go through resolveId, so the field reflects the current read, hashed when
        // required.
        String imsi;
        if (sTeemoContextProvider.getSensitiveControl(IMSI) == SensitiveDataControl.MD5) {
            imsi = toMd5(DeviceIdUtils.getImsi(sTeemoContextProvider.getContext(), null, sTeemoContextProvider));
        } else {
            imsi = DeviceIdUtils.getImsi(sTeemoContextProvider.getContext(), null, sTeemoContextProvider);
        }
        deviceInfoJson.putString("imsi", imsi);

        deviceInfoJson.putString("country_code", DeviceIdUtils.getCountryCode(appContext, sTeemoContextProvider));

        // The CPU, RAM, ROM and SD card groups are stored as serialized JSON strings built by the
        // helpers below, not as nested objects.
        deviceInfoJson.putString("cpu_info", buildCpuInfo(appContext, sTeemoContextProvider));
        deviceInfoJson.putString("ram_info", buildRamInfo(appContext, sTeemoContextProvider));
        deviceInfoJson.putString("rom_info", buildRomInfo(appContext, sTeemoContextProvider));
        deviceInfoJson.putString("sd_card_info", buildSdCardInfo(appContext, sTeemoContextProvider));
        deviceInfoJson.putJson("camera_info", buildCameraInfo(appContext));
        deviceInfoJson.putString("g_uuid", DeviceIdUtils.getGuuid(appContext, null, sTeemoContextProvider));
        // With a null id, resolveId only reads: it returns the stored OAID, VAID or AAID, or null
        // when nothing was stored, and writes nothing.
        deviceInfoJson.putString("oaid", resolveId(store, GidKeys.OAID, null));
        deviceInfoJson.putString("vaid", resolveId(store, GidKeys.VAID, null));
        deviceInfoJson.putString("aaid", resolveId(store, GidKeys.AAID, null));
        deviceInfoJson.putString("package_info", getPackageInfo());
        deviceInfoJson.putString("network", IdGenerator.getNetworkType(appContext, null, sTeemoContextProvider));
        deviceInfoJson.putString("id_params", buildIdParams(store, sTeemoContextProvider, appContext));
        // Every registered config, not just the merged view, gets refresh once the identifier
        // fields have been written.
        for (AnalyticsConfig analyticsConfig : sTeemoContextMap.values()) {
            if (analyticsConfig != null) {
                analyticsConfig.refresh();
            }
        }
    }

    public static JSONObject buildCameraInfo(Context context) {
        return null;
    }

    /**
     * Writes the fields refreshed least often: battery, app version, model, fingerprint, carrier,
     * OS, locale, root flag, timezone, brand, location and os_info. initOnce runs it once, and
     * PeriodicRefreshTask reruns it on every seventh active tick.
     */
    public static void collectStaticInfo() {
        if (sTeemoContextMap.isEmpty()) {
            Logger2.warn(TAG, "teemo context is not init now!");
            return;
        }
        Builder json = deviceInfoJson;
        Context context = sTeemoContextProvider.getContext();

        json.putString("battery_info", buildBatteryInfo(context, sTeemoContextProvider));
        json.putString("app_version", AppInfoUtils.getVersionName(context));
        json.putInt("app_version_code", AppInfoUtils.getVersionCode(context));
        json.putString("device_model", DeviceInfoUtils.getDeviceModel(sTeemoContextProvider));
        json.putString("fingerprint", DeviceInfoUtils.getFingerprint(sTeemoContextProvider));
        json.putString("carrier", IdGenerator.getCarrier(context, null, sTeemoContextProvider));
        json.putString("os_version", DeviceInfoUtils.getOsVersion(sTeemoContextProvider));
        json.putString("language", AppInfoUtils.getLocaleString());
        json.putInt("is_root", DeviceIdUtils.isRooted(context) ? 1 : 2); //Root 返回 1，否则返回 2
        json.putString("timezone", AppInfoUtils.getTimezoneIfAllowed(sTeemoContextProvider));
        json.putString("brand", DeviceInfoUtils.getBrand(sTeemoContextProvider));
        // A null pair from LocationUtils writes 0 for both longitude and latitude.
        DoublePair doublePair = LocationUtils.resolveLocation(null, sTeemoContextProvider);
        json.putDouble("longitude", doublePair == null ? 0 : doublePair.getFirst());
        json.putDouble("latitude", doublePair == null ? 0 : doublePair.getSecond());
        // os_info is written unconditionally here, so an empty result from buildOsInfo replaces an
        // earlier value; getOsInfo later rebuilds it on demand.
        json.putString("os_info", buildOsInfo(sTeemoContextProvider));
    }

    /**
     * Null is ignored. The user id is the map key, so a later config with the same id replaces the
     * earlier one, and a config whose getUserId returns "teemo" becomes the preferred entry of the
     * merged provider.
     */
    public static void registerContext(AnalyticsConfig analyticsConfig) {
        if (analyticsConfig == null) {
            return;
        }
        sTeemoContextMap.put(analyticsConfig.getUserId(), analyticsConfig);
    }

    /**
     * Pins the first non-empty identifier: a stored value wins, otherwise a non-empty id is saved
     * and returned. Examples: stored "x" with id "y" returns "x" and writes nothing; nothing
     * stored with id "y" writes and returns "y"; both empty returns id unchanged. A null keys
     * bypasses the store; otherwise store must be non-null because it is read directly.
     */
    public static String resolveId(PreferenceStore store, GidKeys<String> keys, String id) {
        if (keys == null) {
            return id;
        }
        String preferenceId = store.get(keys);
        if (!TextUtils.isEmpty(id)
                && TextUtils.isEmpty(preferenceId)) {
            store.put(keys, id);
        }
        return !TextUtils.isEmpty(preferenceId) ? preferenceId : id;
    }

    /**
     * Within this class it is called only with the "ads" key, which getAdsId reads back.
     */
    public static void cacheAdsId(String key, String adsId) {
        sAbStore.putString(key, adsId);
    }

    /**
     * Writes advertising_id, pinned through resolveId and hashed if required, and
     * current_advertising_id, the cached id hashed if required. It then writes the gid fields from
     * the event factory and the ab, uid and channel values read from sAbStore. Both branches
     * resolve and write advertising_id the same way; they differ only in whether
     * current_advertising_id is hashed.
     */
    public static void collectAdvertisingInfo() {
        if (sTeemoContextMap.isEmpty()) {
            Logger2.warn(TAG, "teemo context is not init now!");
            return;
        }
        Builder json = deviceInfoJson;
        PreferenceStore store = sTeemoContextProvider.getSecureStore();
        String adsId = getAdsId();
        String currentAdsId;
        if (sTeemoContextProvider.getSensitiveControl(ADVERTISING_ID)
                == SensitiveDataControl.MD5) {
            currentAdsId = toMd5(adsId);
            adsId = resolveId(store, GidKeys.ADVERTISING_ID, adsId);
            json.putString("advertising_id", sTeemoContextProvider.getSensitiveControl(ADVERTISING_ID)
                    == SensitiveDataControl.MD5 ? toMd5(adsId) : adsId);
            json.putString("current_advertising_id", currentAdsId);
        } else {
            currentAdsId = adsId;
            adsId = resolveId(store, GidKeys.ADVERTISING_ID, adsId);
            json.putString("advertising_id", sTeemoContextProvider.getSensitiveControl(ADVERTISING_ID)
                    == SensitiveDataControl.MD5 ? toMd5(adsId) : adsId);
            json.putString("current_advertising_id", currentAdsId);
        }

        // Without a factory the gid and gid_status fields are not written. The status is turned
        // into text with String.valueOf before any hashing, so the hash covers its string form.
        Factory factory = sTeemoContextProvider.getEventFactory();
        if (factory != null) {
            final TaskInfo taskInfo = factory.create(sTeemoContextProvider, false);
            String gId = taskInfo.getId();
            json.putString("gid", sTeemoContextProvider.getSensitiveControl(SensitiveData.GID) == SensitiveDataControl.MD5 ? toMd5(gId) : gId);
            String gIdStatus = String.valueOf(taskInfo.getStatus());
            json.putString("gid_status", sTeemoContextProvider.getSensitiveControl(SensitiveData.GID_STATUS) == SensitiveDataControl.MD5 ? toMd5(gIdStatus) : gIdStatus);
        }
        json.putString("ab_info", getAbInfo());
        json.putString("ab_codes", getAbCodes());
        json.putString("uid", getUid());
        // getChannel(null) yields null when no channel is cached.
        json.putString("channel", getChannel(null));
    }

    /**
     * Each memory helper returns a two-element array read as {total, free}; buildRomInfo and
     * buildRamInfo use the same shape with their own key names.
     */
    public static String buildSdCardInfo(Context appContext, AnalyticsConfig sTeemoContextProvider) {
        Builder json = JsonBuilder.fromJson(new JSONObject());
        String[] memoryInfo = MemoryInfoUtils.getSdCardInfo(appContext, sTeemoContextProvider);
        json.putString("sd_card_total", memoryInfo[0]);
        json.putString("sd_card_free", memoryInfo[1]);
        return json.toString();
    }

    public static String buildRomInfo(Context appContext, AnalyticsConfig sTeemoContextProvider) {
        Builder json = JsonBuilder.fromJson(new JSONObject());
        String[] memoryInfo = MemoryInfoUtils.getRomInfo(appContext, sTeemoContextProvider);
        json.putString("rom_total", memoryInfo[0]);
        json.putString("rom_free", memoryInfo[1]);
        return json.toString();
    }

    public static String buildRamInfo(Context appContext, AnalyticsConfig sTeemoContextProvider) {
        Builder json = JsonBuilder.fromJson(new JSONObject());
        String[] memoryInfo = MemoryInfoUtils.getRamInfo(appContext, sTeemoContextProvider);
        json.putString("ram_total", memoryInfo[0]);
        json.putString("ram_free", memoryInfo[1]);
        return json.toString();
    }

    /**
     * Serializes five CPU properties into one JSON string; cpu_abis is the only one read without
     * the app context.
     */
    public static String buildCpuInfo(Context appContext, AnalyticsConfig sTeemoContextProvider) {
        Builder json = JsonBuilder.fromJson(new JSONObject());
        json.putString("cpu_max_freq", CpuUtils.getMaxFrequencyChecked(appContext, sTeemoContextProvider));
        json.putString("cpu_min_freq", CpuUtils.getMinFrequencyChecked(appContext, sTeemoContextProvider));
        json.putString("cpu_processor", CpuUtils.getHardwareModelChecked(appContext, sTeemoContextProvider));
        json.putString("cpu_kernels", CpuUtils.getCoreCountChecked(appContext, sTeemoContextProvider));
        json.putString("cpu_abis", CpuUtils.getSupportedAbisChecked(sTeemoContextProvider));
        return json.toString();
    }

    /**
     * Five battery readings, each fetched with the context and config, serialized into the string
     * stored as battery_info.
     */
    public static String buildBatteryInfo(Context appContext, AnalyticsConfig sTeemoContextProvider) {
        Builder json = JsonBuilder.fromJson(new JSONObject());
        json.putString("battery_health", BatteryUtils.getHealthStatusChecked(appContext, sTeemoContextProvider));
        json.putString("battery_status", BatteryUtils.getChargeStatusChecked(appContext, sTeemoContextProvider));
        json.putString("battery_level", BatteryUtils.getBatteryLevelChecked(appContext, sTeemoContextProvider));
        json.putString("battery_temperature", BatteryUtils.getBatteryTemperatureChecked(appContext, sTeemoContextProvider));
        json.putString("battery_voltage", BatteryUtils.getBatteryVoltageChecked(appContext, sTeemoContextProvider));
        return json.toString();
    }

    /**
     * Returns an empty string when the config is null or denies C_HARDWARE_ACCESSORIES. Otherwise
     * api_level is always present, and os_type and harmony_version are added only on HarmonyOS;
     * for example, a non-Harmony device at SDK 33 gives {"api_level":33}.
     */
    public static String buildOsInfo(AnalyticsConfig sTeemoContextProvider) {
        if (sTeemoContextProvider == null || !sTeemoContextProvider.isControlAllowed(C_HARDWARE_ACCESSORIES)) {
            return "";
        }
        Builder json = JsonBuilder.fromJson(new JSONObject());
        if (HarmonyUtils.isHarmonyOs()) {
            json.putString("os_type", "harmony");
            String harmonyVer = HarmonyUtils.getHarmonyVersion();
            json.putString("harmony_version", harmonyVer);
        }
        json.putInt("api_level", Build.VERSION.SDK_INT);
        return json.toString();
    }

    /**
     * The stored IMEI2, read without writing because the id is null, is passed as the second
     * argument of getImei2; when C_IMEI is denied no imei2 key is added.
     */
    public static String buildIdParams(PreferenceStore store, @NonNull AnalyticsConfig context, Context appContext) {
        Builder json = JsonBuilder.fromJson(new JSONObject());
        if (context.isControlAllowed(C_IMEI)) {
            String imei2 = DeviceIdUtils.getImei2(appContext, resolveId(store, GidKeys.IMEI2, null), context);
            json.putString("imei2", imei2);
        }
        return json.toString();
    }

    /**
     * Returns the live map itself, raw-typed, which is why the provider casts its values.
     */
    public static LinkedHashMap getContextMap() {
        return sTeemoContextMap;
    }

    /**
     * Entry point used by PeriodicRefreshTask on every active tick.
     */
    public static void collectIdentifiers() {
        refreshIdentifiers();
    }

    /**
     * Entry point used by PeriodicRefreshTask on every seventh active tick.
     */
    public static void collectDeviceInfo() {
        collectStaticInfo();
    }

    public static String getAbInfo() {
        return sAbStore.getString("ab_info", null);
    }

    /**
     * Wraps the cached "package_digits" value in a one-key JSON string; when nothing is cached it
     * returns null, and refreshIdentifiers stores that null under package_info.
     */
    public static String getPackageInfo() {
        String digit = sAbStore.getString("package_digits", null);
        if (TextUtils.isEmpty(digit)) {
            return null;
        }
        Builder json = JsonBuilder.fromJson(new JSONObject());
        json.putString("package_digits", digit);
        return json.toString();
    }

    /**
     * Same two-value scheme as getImeis, for the Android id and the given config rather than the
     * merged provider: index 0 holds the live value and index 1 the pinned one, each hashed under
     * MD5 control. Being static synchronized, it takes the same class lock as initOnce and the
     * periodic task.
     */
    public static synchronized String[] getAndroidIds(AnalyticsConfig context) {
        String aId, currentAId;
        String[] relatedIds = new String[2];
        aId = DeviceIdUtils.getAndroidId(context.getContext(), null, context);
        if (context.getSensitiveControl(ANDROID_ID) == SensitiveDataControl.MD5) {
            currentAId = toMd5(aId);
        } else {
            currentAId = aId;
        }
        aId = resolveId(context.getSecureStore(), GidKeys.ANDROID_ID, aId);
        if (context.getSensitiveControl(ANDROID_ID) == SensitiveDataControl.MD5) {
            aId = toMd5(aId);
        }
        relatedIds[0] = currentAId;
        relatedIds[1] = aId;
        return relatedIds;
    }

    public static String getUid() {
        return sAbStore.getString("uid", null);
    }

    public static String getChannel(String defVal) {
        return sAbStore.getString("channel", defVal);
    }

    public static String getAbCodes() {
        return sAbStore.getString("ab", null);
    }

    /**
     * Returns defVal for a null config or key. Otherwise resolveId saves a non-empty defVal into
     * the config's store when nothing is stored yet, so the default can become the pinned id.
     */
    public static String getIdOrDefault(AnalyticsConfig context, GidKeys<String> key, String defVal) {
        if (context == null || key == null) {
            return defVal;
        }
        return resolveId(context.getSecureStore(), key, defVal);
    }

    public static String getAdsId() {
        return sAbStore.getString("ads", null);
    }

    /**
     * Returns {current, pinned}: index 0 is the live IMEI, and index 1 is the value from the
     * secure store or, if none, the live one after it has been saved there. Both are hashed when
     * the config requires MD5 for IMEI.
     */
    public static synchronized String[] getImeis(AnalyticsConfig context) {
        String imei;
        String currentImei;
        imei = DeviceIdUtils.getImei(context.getContext(), null, context);
        if (context.getSensitiveControl(IMEI) == SensitiveDataControl.MD5) {
            currentImei = toMd5(imei);
        } else {
            currentImei = imei;
        }
        imei = resolveId(context.getSecureStore(), GidKeys.IMEI, imei);
        if (context.getSensitiveControl(IMEI) == SensitiveDataControl.MD5) {
            imei = toMd5(imei);
        }
        String[] relatedIds = new String[2];
        relatedIds[0] = currentImei;
        relatedIds[1] = imei;
        return relatedIds;
    }

    /**
     * Collects everything on the first call; later calls only refresh the advertising info.
     */
    public static void initOnce() {
        // The class lock serializes first-time collection with getImeis, getAndroidIds and the
        // periodic task, so two first callers cannot both see sInited false. The order is
        // advertising, identifiers, static info, then scheduling.
        synchronized (EventDeviceInfoHelper.class) {
            if (sInited) {
                collectAdvertisingInfo();
                return;
            }
            sInited = true;
            collectAdvertisingInfo();
            refreshIdentifiers();
            collectStaticInfo();
            // Scheduling follows the first full collection; scheduleOnce does not post a second
            // time after resetInitFlag because its own flag stays set.
            PeriodicRefreshTask.scheduleOnce();
        }
    }

    /**
     * Returns a shallow copy of deviceInfoJson, so callers can add keys without touching the
     * shared builder, although nested values are shared. It returns an empty object when nothing
     * is registered or tracking is on. Tracking is sampled only before init, so once sInited is
     * true the last sampled value holds until resetInitFlag.
     */
    public static JSONObject getDeviceInfoJson() {

        // no context registered yet
        if (sTeemoContextMap.isEmpty()) {
            return new JSONObject();
        }
        if (!sInited) {
            sTracking = sTeemoContextProvider.isTracking();
        }
        if (sTracking) {
            return new JSONObject();
        }
        initOnce();

        JSONObject simpleJson = new JSONObject();
        try {
            JSONObject json = deviceInfoJson.get();
            if (json != null) {
                Iterator<String> iterator = json.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    simpleJson.put(key, json.opt(key));
                }
            }
        } catch (Exception e) {
            // A failure while copying is logged, and the keys copied so far are returned.
            Logger2.error(TAG, "", e);
        }
        return simpleJson;
    }

    /**
     * Caches a non-empty os_info in deviceInfoJson; an empty result is not cached, so a denied
     * control is checked again on the next call.
     */
    public static String getOsInfo(AnalyticsConfig analyticsConfig) {
        if (deviceInfoJson == null) {
            return "";
        }
        String cached = deviceInfoJson.getString("os_info", null);
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        String info = buildOsInfo(analyticsConfig);
        if (!TextUtils.isEmpty(info)) {
            deviceInfoJson.putString("os_info", info);
        }
        return info;
    }

    /**
     * The next initOnce reruns full collection, but the periodic task is not posted again because
     * PeriodicRefreshTask.scheduled stays true.
     */
    public static void resetInitFlag() {
        sInited = false;
    }

    /**
     * A single shared runnable that reposts itself on MainTaskQueue every INTERVAL milliseconds
     * while scheduled is true; tickCount counts only runs made while the app is active.
     */
    public static final class PeriodicRefreshTask implements Runnable {
        public static final PeriodicRefreshTask INSTANCE = new PeriodicRefreshTask();
        private static final long INTERVAL = 10000L;
        /**
         * Static info is collected again when tickCount exceeds this value, which is every seventh
         * active run, about 70 seconds of active time at 10-second spacing.
         */
        private static final int DEVICE_INFO_REFRESH_FREQ = 6;
        public static volatile boolean scheduled = false;
        public int tickCount = 0;

        /**
         * Posts the first run INTERVAL milliseconds ahead; it is called from initOnce while the
         * class lock is held.
         */
        public static void scheduleOnce() {
            if (!scheduled) {
                MainTaskQueue.getInstance().postDelayed(INSTANCE, INTERVAL);
                scheduled = true;
            }
        }

        /**
         * While the app is inactive it only reposts itself and leaves tickCount unchanged. Each
         * active run refreshes identifiers under the class lock, so it cannot interleave with
         * initOnce.
         */
        @Override
        public void run() {
            if (!AppStateChecker.isActive()) {
                Logger2.debug(TAG, "on-iv r s stop");
                if (scheduled) {
                    MainTaskQueue.getInstance().postDelayed(INSTANCE, INTERVAL);
                }
                return;
            }
            synchronized (EventDeviceInfoHelper.class) {
                collectIdentifiers();
            }
            tickCount++;
            if (tickCount > DEVICE_INFO_REFRESH_FREQ) {
                synchronized (EventDeviceInfoHelper.class) {
                    collectDeviceInfo();
                }
                tickCount = 0;
            }
            // The repost chain continues only while scheduled remains true.
            if (scheduled) {
                MainTaskQueue.getInstance().postDelayed(INSTANCE, INTERVAL);
            }
        }
    }
}
