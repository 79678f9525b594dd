/*
 * Serializes one analytics event plus app and device metadata into a binary record, then frames it
 * for upload. The constructor caches per-app values from the supplied AnalyticsConfig: app key,
 * signature hash, package name and resolution. writeRecord streams the event fields and then a
 * fixed sequence of metadata fields through an EventWriter. assemble calls writeRecord and copies
 * the result behind a six-byte header into an array the caller owns. Privacy controls in the
 * config decide, field by field, whether the real value or a placeholder is written, and static
 * retry counters limit live identifier lookups across all instances.
 */
package app.datafinder;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;

import analytics.dau.DAUtils;
import analytics.dau.writer.EventWriter;
import analytics.dau.writer.EventWriterFactory;
import storage.prefs.GidKeys;
import storage.config.AnalyticsConfig;
import deviceinfo.helper.EventDeviceInfoHelper;
import datafinder.log.DataFinderLog;
import storage.listener.TaskInfo;
import app.device.info.AdsIdUtils;
import app.device.info.DeviceInfoUtils;
import app.device.info.HashUtils;
import app.device.info.JsonBuilder;
import app.device.info.AppInfoUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Map;

/** Assembles data to byte array */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class DataAssembler {
    /**
     * Never null: a missing app key is stored as an empty string, so writeRecord can always write
     * it as a plain string.
     */
    public final String appKey;
    public final String signatureMd5;
    public final String packageName;
    public final String resolution;

    /**
     * Shared by all instances and decremented each time writeRecord reaches the live OAID lookup.
     * Starting at 2, the post-decrement checks see 2 and then 1, so at most two live lookups
     * happen per process unless this field is reset.
     */
    public static int oaidRetries = 2;
    /**
     * Same scheme as oaidRetries, applied to the live advertising-id lookup.
     */
    public static int advertisingIdRetries = 2;

    /**
     * Read on every writeRecord call for the privacy controls, the started state and the
     * sensitive-data mode of the advertising id.
     */
    public final AnalyticsConfig teemoContext;

    public DataAssembler(long revision, AnalyticsConfig mTeemoContext) {
        teemoContext = mTeemoContext;
        new LinkedList<>();

        String key = mTeemoContext.getAppKey();
        appKey = key == null ? "" : key;

        final Context context = mTeemoContext.getContext();
        // These values are computed once here and reused by every record, instead of querying the
        // context per event.
        signatureMd5 = AppInfoUtils.getSignatureHash(context);
        packageName = context.getPackageName();
        resolution = DeviceInfoUtils.getResolution(context ,mTeemoContext);

        DataFinderLog.instance.debugFormat("CaseDataAssembler",
                "DataAssembler with AppKey[%s] AppSign[%s] Package[%s] Resolution[%s] OSType[%s] SDKType[%s]",
                appKey, signatureMd5, packageName, resolution, "android", "android");
    }

    /**
     * Fills outArray from index 0 and returns the number of bytes used. The caller owns both
     * buffers and must keep them from concurrent use, because onceOutStream is reset and refilled
     * here. When the framed record does not fit, this throws ArrayIndexOutOfBoundsException,
     * leaves outArray untouched and leaves the serialized record in onceOutStream, so the caller
     * can size a new array from it.
     */
    public final int assemble(ByteArrayOutputStream onceOutStream, byte[] outArray,
                        String eventId, long clientCreatedAt, int eventType,
                        int eventSource, String jsonObject,
                        Map<String, String> customParam, long rn, long sn,
                        JsonBuilder.Builder aDeviceInfo) throws IOException {
        writeRecord(onceOutStream, eventId, clientCreatedAt, eventType, eventSource, jsonObject, customParam,
                rn, sn, aDeviceInfo);
        int cacheLen = onceOutStream.size();
        // header: 4-byte data length + 2-byte protocol version
        final int eofLen = 4 + 2;
        // Example: a 100-byte record needs 106 bytes, so an outArray of 105 bytes throws here,
        // while one of 106 or more succeeds.
        if (cacheLen + eofLen > outArray.length) {
            throw new ArrayIndexOutOfBoundsException("cache byte is not enough!");
        }
        final int dataLen = cacheLen + eofLen;
        // The buffer starts at position 0 with its limit at dataLen, in ByteBuffer's default
        // big-endian order. Bytes 0-1 get the short 1, bytes 2-5 get the record length, and the
        // record follows from byte 6.
        ByteBuffer buffer = ByteBuffer.wrap(outArray, 0, dataLen);
        buffer.putShort((short) 1);
        buffer.putInt(cacheLen);
        buffer.put(onceOutStream.toByteArray());
        return dataLen;
    }

    /**
     * Rewrites the stream with exactly one record in a fixed field order. Each privacy-gated field
     * writes an empty string or null in its slot when its control is denied, so the number and
     * order of fields stay the same whatever the settings. aDeviceInfo must not be null; a missing
     * key falls back to the default passed to each getter.
     */
    public final void writeRecord(ByteArrayOutputStream stream, String eventId,
                             long createTime, int type, int source, String parameterStr,
                             Map<String, String> paramsMap, long rn, long sn,
                             JsonBuilder.Builder aDeviceInfo) throws IOException {
        // Resetting makes the stream hold only this record; otherwise output from an earlier call
        // would precede it.
        stream.reset();
        EventWriter writer = EventWriterFactory.INSTANCE.get().createWriter(stream, null);
        writer.writeString(eventId);
        writer.writeLong(createTime);
        writer.writeInt(type);
        writer.writeInt(source);
        // Three cases. A null or empty map writes parameterStr through encodeOptionalJson. A
        // positive type with entries writes type marker 1, then the entry count, then each key and
        // value. A type of zero or below with entries writes only marker 0.
        if (paramsMap == null || paramsMap.isEmpty()) {
            DAUtils.encodeOptionalJson(writer, type, parameterStr);
        } else if (type > 0 && !paramsMap.isEmpty()) {
            writer.writeType(1);
            writer.beginArray();
            writer.writeSize(paramsMap.size());
            for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                writer.beginObject();
                writer.writeString(entry.getKey());
                writer.writeString(entry.getValue());
            }
            writer.endObject();
        } else {
            writer.writeType(0);
        }
        writer.writeString(appKey);
        writer.writeString(aDeviceInfo.getString("app_version", ""));
        writer.writeInt(aDeviceInfo.getInt("app_version_code", 0));
        writer.writeString("android");
        DAUtils.encodeString(writer, aDeviceInfo.getString("sdk_version", null));
        String deviceModel = aDeviceInfo.getString("device_model", "");
        // Live values are read only before the config reports started and only when the collected
        // info has no device model. For example, an early event with an empty device_model takes
        // its model, OS version, fingerprint, locale and brand directly from the device.
        boolean shouldGetLocalInfo = !teemoContext.isStarted() && TextUtils.isEmpty(deviceModel);
        // One control gates model, resolution, OS version, fingerprint, language, brand and the
        // four hardware JSON blocks further down.
        boolean hardwareAccessories = teemoContext.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES);
        if (hardwareAccessories) {
            if (shouldGetLocalInfo) {
                deviceModel = DeviceInfoUtils.getDeviceModel(DataFinderContext.INSTANCE);
            }
            writer.writeString(deviceModel);
            DAUtils.encodeString(writer, resolution);
        } else {
            writer.writeString("");
            DAUtils.encodeString(writer, null);
        }
        DAUtils.encodeString(writer, aDeviceInfo.getString("channel", null));
        // This control gates both the network field here and the carrier field further down.
        boolean networkType = teemoContext.isControlAllowed(PrivacyControl.C_NETWORK_TYPE);
        if (networkType) {
            DAUtils.encodeString(writer, aDeviceInfo.getString("network", null));
        } else {
            DAUtils.encodeString(writer, null);
        }
        DAUtils.encodeString(writer, "android");
        // Three slots in fixed order: OS version, fingerprint, language. A denied control writes
        // three nulls so later fields keep their positions.
        if (hardwareAccessories) {
            String language;
            if (shouldGetLocalInfo) {
                DataFinderContext instance = DataFinderContext.INSTANCE;
                DAUtils.encodeString(writer, DeviceInfoUtils.getOsVersion(instance));
                DAUtils.encodeString(writer, DeviceInfoUtils.getFingerprint(instance));
                language = AppInfoUtils.getLocaleString();
            } else {
                DAUtils.encodeString(writer, aDeviceInfo.getString("os_version", null));
                DAUtils.encodeString(writer, aDeviceInfo.getString("fingerprint", null));
                language = aDeviceInfo.getString("language", null);
            }
            DAUtils.encodeString(writer, language);
        } else {
            DAUtils.encodeString(writer, null);
            DAUtils.encodeString(writer, null);
            DAUtils.encodeString(writer, null);
        }
        if (networkType) {
            DAUtils.encodeString(writer, aDeviceInfo.getString("carrier", null));
        } else {
            DAUtils.encodeString(writer, null);
        }
        // Write persistent uid
        DAUtils.encodeString(writer, aDeviceInfo.getString("uid", null));
        if (teemoContext.isControlAllowed(PrivacyControl.C_TIMEZONE)) {
            DAUtils.encodeString(writer, aDeviceInfo.getString("timezone", null));
        } else {
            DAUtils.encodeString(writer, null);
        }
        DAUtils.encodeString(writer, packageName);
        if (teemoContext.isControlAllowed(PrivacyControl.C_MAC_ADDR)) {
            DAUtils.encodeString(writer, aDeviceInfo.getString("mac_addr", null));
        } else {
            DAUtils.encodeString(writer, null);
        }
        if (teemoContext.isControlAllowed(PrivacyControl.C_GID)) {
            String gid = aDeviceInfo.getString("gid", null);
            // When no event factory is set, or it returns null, the empty or null gid is written
            // as is.
            if (TextUtils.isEmpty(gid)) {
                // fall back to the locally stored gid
                DataFinderContext instance = DataFinderContext.INSTANCE;
                if (instance.getEventFactory() != null) {
                    TaskInfo info = instance.getEventFactory().create(instance, false);
                    if (info != null) {
                        gid = info.getId();
                    }
                }
            }
            DAUtils.encodeString(writer, gid);
        } else {
            DAUtils.encodeString(writer, null);
        }
        if (hardwareAccessories) {
            String brand;
            if (shouldGetLocalInfo) {
                brand = DeviceInfoUtils.getBrand(DataFinderContext.INSTANCE);
            } else {
                brand = aDeviceInfo.getString("brand", "");
            }
            DAUtils.encodeString(writer, brand);
        } else {
            DAUtils.encodeString(writer, null);
        }
        DAUtils.encodeAbCodes(writer, aDeviceInfo.getString("ab_info", null));
        writer.writeInt(aDeviceInfo.getInt("is_root", 2));
        DAUtils.encodeString(writer, signatureMd5);
        if (teemoContext.isControlAllowed(PrivacyControl.C_ANDROID_ID)) {
            String aid = aDeviceInfo.getString("android_id", null);
            if (TextUtils.isEmpty(aid)) {
                // Only the first element of the helper's array is used as the Android id.
                String[] ids = EventDeviceInfoHelper.getAndroidIds(teemoContext);
                aid = ids[0];
            }
            DAUtils.encodeString(writer, aid);
        } else {
            DAUtils.encodeString(writer, null);
        }
        if (teemoContext.isControlAllowed(PrivacyControl.C_IMEI)) {
            String imei;
            // The local IMEI lookup runs only in the early-start case and only below API level 29
            // (Q); otherwise the collected value is used, possibly null.
            if (shouldGetLocalInfo && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                String[] localImeis = EventDeviceInfoHelper.getImeis(teemoContext);
                imei = localImeis[1];
            } else {
                imei = aDeviceInfo.getString("imei", null);
            }
            DAUtils.encodeString(writer, imei);
        } else {
            DAUtils.encodeString(writer, null);
        }
        if (teemoContext.isControlAllowed(PrivacyControl.C_MSA_IDS)) {
            String oaid = aDeviceInfo.getString("oaid", null);
            // The fallback runs only when the collected OAID is empty and the API level is 28 (P)
            // or higher. It tries the stored id first, then a live lookup while oaidRetries still
            // allows one.
            if (TextUtils.isEmpty(oaid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                oaid = EventDeviceInfoHelper.getIdOrDefault(teemoContext, GidKeys.OAID, null);
                if (TextUtils.isEmpty(oaid) && oaidRetries-- > 0) {
                    oaid = AdsIdUtils.getOaid(DataFinderContext.INSTANCE);
                }
            }
            DAUtils.encodeString(writer, oaid);
        } else {
            DAUtils.encodeString(writer, null);
        }
        if (teemoContext.isControlAllowed(PrivacyControl.C_ADVERTISING_ID)) {
            String aaid = aDeviceInfo.getString("advertising_id", null);
            if (TextUtils.isEmpty(aaid)) {
                aaid = EventDeviceInfoHelper.getAdsId();
                if (TextUtils.isEmpty(aaid) && advertisingIdRetries-- > 0) {
                    aaid = AdsIdUtils.getAdvertisingId(DataFinderContext.INSTANCE);
                }
                // Hashing applies only on this fallback path; an advertising id already present in
                // aDeviceInfo is written unchanged.
                if (teemoContext.getSensitiveControl(SensitiveData.ADVERTISING_ID)
                        == SensitiveDataControl.MD5) {
                    aaid = HashUtils.md5(aaid);
                }
            }
            DAUtils.encodeString(writer, aaid);
        } else {
            DAUtils.encodeString(writer, null);
        }
        if (teemoContext.isControlAllowed(PrivacyControl.C_IMSI)) {
            DAUtils.encodeString(writer, aDeviceInfo.getString("imsi", null));
        } else {
            DAUtils.encodeString(writer, null);
        }
        if (teemoContext.isControlAllowed(PrivacyControl.C_ICCID)) {
            DAUtils.encodeString(writer, aDeviceInfo.getString("iccid", null));
        } else {
            DAUtils.encodeString(writer, null);
        }
        if (hardwareAccessories) {
            DAUtils.encodeJsonObject(writer, aDeviceInfo.getString("cpu_info", null));
            DAUtils.encodeJsonObject(writer, aDeviceInfo.getString("ram_info", null));
            DAUtils.encodeJsonObject(writer, aDeviceInfo.getString("rom_info", null));
            DAUtils.encodeJsonObject(writer, aDeviceInfo.getString("battery_info", null));
        } else {
            DAUtils.encodeJsonObject(writer, null);
            DAUtils.encodeJsonObject(writer, null);
            DAUtils.encodeJsonObject(writer, null);
            DAUtils.encodeJsonObject(writer, null);
        }
        // rn and sn are written as decimal strings, e.g. 42 becomes "42".
        DAUtils.encodeString(writer, "" + rn);
        DAUtils.encodeString(writer, "" + sn);
        DAUtils.encodeString(writer, aDeviceInfo.getString("session_id", null));
        // detect runs before each static grade is read, so both values come from the singleton's
        // detection and not from stale fields.
        DeviceGrade deviceGrade = DeviceGrade.INSTANCE;
        deviceGrade.detect();
        DAUtils.encodeString(writer, DeviceGrade.gpuGrade);
        deviceGrade.detect();
        DAUtils.encodeString(writer, DeviceGrade.cpuGrade);
        // Flushing pushes buffered writer output into the stream, so assemble's size() counts the
        // whole record.
        writer.flush();
    }
}
