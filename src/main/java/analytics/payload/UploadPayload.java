/*
 * Collects device, app and usage data into public fields when constructed, lets callers append
 * events, launches, sessions, page visits and Wi-Fi records, then encodes everything through one
 * PayloadWriter into an in-memory byte buffer. The constructor reads identifiers and hardware
 * figures from helper classes and hashes some with MD5 when the TeemoContext sensitive-data
 * control for that item is MD5. serialize() calls one write method per field in a fixed order.
 * Each optional field is preceded by a flag, 1 when a value follows and 0 when it is absent, so
 * the call sequence and its flags form the layout a reader must follow. The writer and buffer are
 * shared by all write methods.
 */
package analytics.payload;

import android.content.Context;
import android.text.TextUtils;

import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;

import analytics.dau.writer.EventWriterFactory;
import crypto.rsa.PayloadWriter;
import analytics.dau.writer.StringValue;
import app.control.TeemoContext;
import app.device.info.BatteryUtils;
import app.device.info.CpuUtils;
import app.device.info.DeviceIdUtils;
import app.device.info.DeviceInfoUtils;
import app.device.info.HarmonyUtils;
import app.device.info.HashUtils;
import app.device.info.IdGenerator;
import app.device.info.MemoryInfoUtils;
import deviceinfo.helper.EventDeviceInfoHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadPayload {

    /**
     * Created over outputBuffer in the constructor; every write method appends to it, so the order
     * of calls is the field order in the output.
     */
    public PayloadWriter encoder;
    /**
     * Never reset, so a second serialize() call appends a second encoding after the first and
     * returns both.
     */
    public ByteArrayOutputStream outputBuffer;

    public String appKey;
    public String osVersion;
    public String platform;

    public String sdkVersion;
    /**
     * Not set by the constructor; unless a caller assigns it, writeLegacyId emits only a 0 flag.
     */
    @Deprecated
    public String legacyId;
    public List<EventEntity> events;
    public List<SessionEntity> sessions;
    public List<SessionWithPages> pages;
    public String deviceIdentifier;
    public String deviceSerial;
    public String macAddress;
    public String imsi;
    public String deviceBrand;
    public String carrierName;
    public String imei;
    public boolean debugMode;
    public String buildInfo;
    public String systemName;
    public String ipAddress;
    public String packageName;
    public String advertisingId;
    /**
     * 1 when HarmonyUtils reports Wi-Fi, 2 otherwise; written as a bare int with no presence flag.
     */
    public int networkType;
    /**
     * Not set by the constructor, so it stays 0.0 unless a caller assigns it; writeLongitude still
     * flags it as present.
     */
    public double longitude;
    public String localeName;
    public String macHash;
    /**
     * Same as longitude: defaults to 0.0 and is always written with flag 1.
     */
    public double latitude;
    public String iccid;
    public String userId;
    public String userAgent;
    public String buildFingerprint;
    public String uid;
    public String gidStatus;
    public String gid;
    /**
     * Like legacyId, only a caller can set it; otherwise writeLegacyName emits a single 0 flag.
     */
    @Deprecated
    public String legacyName;
    public String deviceId;
    public String androidId;
    public String wifiName;

    public String imeiPrimary;
    public List<LaunchEntity> launches;
    /**
     * Fixed-key maps filled once in the constructor; entries are written in HashMap iteration
     * order, which is not fixed, so a reader cannot rely on key order.
     */
    public Map<CharSequence, CharSequence> batteryInfo;
    public Map<CharSequence, CharSequence> cpuInfo;
    public Map<CharSequence, CharSequence> ramInfo;
    public Map<CharSequence, CharSequence> romInfo;
    public Map<CharSequence, CharSequence> sdCardInfo;

    public long lastUploadTime;
    public List<WifiEntity> wifis;

    /**
     * Precondition: when TeemoContext.getInstance() returns null the constructor returns at once,
     * leaving the encoder, buffer, lists and maps null, so the add methods and serialize() need
     * that instance to exist at construction time.
     */
    public UploadPayload(UploadConfig config) {
        Context c = config.getContext();
        TeemoContext context = TeemoContext.getInstance();
        if (null == context) {
            return;
        }
        outputBuffer = new ByteArrayOutputStream();
        // The buffer must exist before this line because the writer is built on top of it.
        encoder = EventWriterFactory.getInstance().createWriter(outputBuffer, null);

        events = new ArrayList<>();
        sessions = new ArrayList<>();
        launches = new ArrayList<>();
        pages = new ArrayList<>();
        wifis = new ArrayList<>();

        batteryInfo = new HashMap<>();
        cpuInfo = new HashMap<>();
        ramInfo = new HashMap<>();
        romInfo = new HashMap<>();
        sdCardInfo = new HashMap<>();


        appKey = config.getAppKey();
        osVersion = HarmonyUtils.getOsVersion(c);
        platform = "android";
        sdkVersion = "6.8.0";
        // The code reads indexes 0 and 1, so the array must hold at least two entries. If slot 1
        // is empty but slot 0 is set, imei takes slot 0: {"A", ""} gives imeiPrimary "A" and imei
        // "A".
        String[] arr = EventDeviceInfoHelper.getImeis(context);
        imeiPrimary = arr[0];
        imei = arr[1];
        if (TextUtils.isEmpty(imei) && !TextUtils.isEmpty(imeiPrimary)) {
            imei = imeiPrimary;
        }
        deviceIdentifier = DeviceInfoUtils.getDeviceIdentifier(context);
        deviceSerial = EventDeviceInfoHelper.getChannel("");
        macAddress = DeviceInfoUtils.getMacAddress(c, context);
        // The null default means carrierName stays null when there is no telephony service, the
        // SIM is not ready or the lookup throws; writeCarrierName then emits only a 0 flag.
        carrierName = SimOperatorHelper.getSimOperatorName(c, null);
        buildInfo = IdGenerator.getBuildInfo(c, null, context);
        systemName = "android";
        ipAddress = DeviceInfoUtils.getIpAddress(context);
        localeName = HarmonyUtils.getLocaleName();
        // Set to empty and not changed here; writeMacHash writes it as a bare string with no
        // presence flag.
        macHash = "";
        // Hashing overwrites macAddress itself, so the payload carries either the raw value or its
        // MD5, never both.
        if (context.getSensitiveControl(SensitiveData.MAC_ADDRESS) == SensitiveDataControl.MD5) {
            macAddress = HashUtils.md5(macAddress);
        }
        networkType = HarmonyUtils.isWifi(c) ? 1 : 2;
        iccid = DeviceIdUtils.getIccid(c, null, context);
        if (context.getSensitiveControl(SensitiveData.ICCID) == SensitiveDataControl.MD5) {
            iccid = HashUtils.md5(iccid);
        }
        // imsi has no earlier assignment, so unless a caller sets it first it becomes a copy of
        // iccid whenever iccid is non-empty. The hashing above runs first, so the copy is the MD5
        // value when the ICCID control is MD5.
        if (TextUtils.isEmpty(imsi) && !TextUtils.isEmpty(iccid)) {
            imsi = iccid;
        }
        gid = config.getGid();
        if (context.getSensitiveControl(SensitiveData.GID) == SensitiveDataControl.MD5) {
            gid = HashUtils.md5(gid);
        }
        // String.valueOf never returns null, which lets writeGidStatus write flag 1 without a
        // check. Hashing, when chosen, replaces the text of the number with its MD5.
        gidStatus = String.valueOf(config.getGidStatus());
        if (context.getSensitiveControl(SensitiveData.GID_STATUS) == SensitiveDataControl.MD5) {
            gidStatus = HashUtils.md5(gidStatus);
        }
        deviceId = DeviceIdUtils.getDeviceId(c, null, context);
        if (context.getSensitiveControl(SensitiveData.ANDROID_ID) == SensitiveDataControl.MD5) {
            deviceId = HashUtils.md5(deviceId);
        }
        // Same pattern as imsi: androidId receives deviceId, which is already hashed when the
        // Android ID control is MD5.
        if (TextUtils.isEmpty(androidId) && !TextUtils.isEmpty(deviceId)) {
            androidId = deviceId;
        }

        // Explicitly null, so writeAdvertisingId and writeUserAgent emit only 0 flags unless a
        // caller sets these fields before serialize().
        advertisingId = null;
        userAgent = null;
        buildFingerprint = HarmonyUtils.getBuildFingerprint();
        uid = config.getUid();
        wifiName = HarmonyUtils.getWifiName(c, null);
        // Empty rather than null: writeUserId checks only for null, so it writes flag 1 followed
        // by an empty string.
        userId = "";
        packageName = config.getContext().getPackageName();
        debugMode = config.isDebugMode();
        lastUploadTime = config.getLastUploadTime();

        //电池
        batteryInfo.put("battery_health", BatteryUtils.getHealthStatusChecked(c, context));
        batteryInfo.put("battery_status", BatteryUtils.getChargeStatusChecked(c, context));
        batteryInfo.put("battery_level", BatteryUtils.getBatteryLevelChecked(c, context));
        batteryInfo.put("battery_temperature", BatteryUtils.getBatteryTemperatureChecked(c, context));
        batteryInfo.put("battery_voltage", BatteryUtils.getBatteryVoltageChecked(c, context));
        //cpu
        cpuInfo.put("cpu_kernels", CpuUtils.getCoreCountChecked(c, context));
        cpuInfo.put("cpu_max_freq", CpuUtils.getMaxFrequencyChecked(c, context));
        cpuInfo.put("cpu_min_freq", CpuUtils.getMinFrequencyChecked(c, context));
        cpuInfo.put("cpu_processor", CpuUtils.getHardwareModelChecked(c, context));
        //内存
        String[] ramInfoArray = MemoryInfoUtils.getRamInfo(c, context);
        ramInfo.put("ram_total", ramInfoArray[0]);
        ramInfo.put("ram_free", ramInfoArray[1]);

        String[] romInfoArray = MemoryInfoUtils.getRomInfo(c, context);
        romInfo.put("rom_total", romInfoArray[0]);
        romInfo.put("rom_free", romInfoArray[1]);

        String[] sdCardInfoArray = MemoryInfoUtils.getSdCardInfo(c, context);
        sdCardInfo.put("sd_card_total", sdCardInfoArray[0]);
        sdCardInfo.put("sd_card_free", sdCardInfoArray[1]);
        deviceBrand = DeviceIdUtils.getDeviceBrand(c, null, context);
    }

    /**
     * Returns the live list rather than a copy, so changes made through it appear in the
     * serialized sessions.
     */
    public List<SessionEntity> getSessions() {
        return sessions;
    }

    /**
     * Entries keep insertion order and writeEvents encodes them in that order; duplicates are not
     * filtered.
     */
    public void addEvent(EventEntity entity) {
        events.add(entity);
    }

    public void addLaunch(LaunchEntity launch) {
        launches.add(launch);
    }

    public void addSession(SessionEntity session) {
        sessions.add(session);
    }

    public void addPage(SessionWithPages pages) {
        this.pages.add(pages);
    }

    /**
     * Appends every element of the given collection in its iteration order; a null argument makes
     * ArrayList.addAll throw.
     */
    public void addWifis(Collection<WifiEntity> wifis) {
        this.wifis.addAll(wifis);
    }

    /**
     * Moving, adding or dropping any call shifts every later field for the reader. Fields written
     * with no presence flag, such as platform, appKey and osVersion, are always expected as bare
     * values.
     */
    public byte[] serialize() throws IOException {

        writeLegacyId();
        writePlatform();
        writeBuildFingerprint();
        writeMacAddress();
        writeCarrierName();
        writeNetworkType();
        writeDeviceSerial();
        writeAppKey();
        writeLongitude();
        writeLatitude();

        writeImsi();
        writeIpAddress();
        writeDeviceIdentifier();
        writeOsVersion();
        writeLocaleName();
        writeLegacyName();
        writeSystemName();
        writeBuildInfo();
        writeImei();
        writeMacHash();
        writeSdkVersion();
        writeUserId();
        writeUid();
        writeLaunches();
        writeSessions();
        writeEvents();
        writeNullFlagB();
        writeBatteryInfo();
        writeCpuInfo();
        writeRamInfo();
        writeRomInfo();
        writeSdCardInfo();
        writeWifiName();
        // five absent optional fields
        encoder.writeFlag(0);
        encoder.writeFlag(0);
        encoder.writeFlag(0);
        encoder.writeFlag(0);
        encoder.writeFlag(0);
        writeDebugMode();
        writePackageName();
        writePages();
        writeLastUploadTime();
        writeImeiPrimary();
        writeIccid();
        writeAndroidId();
        writeAdvertisingId();
        writeUserAgent();
        writeGid();
        writeGidStatus();
        writeNullFlagA();
        writeNullFlagC();
        writeDeviceId();
        writeNullFlagD();
        writeWifis();
        writeDeviceBrand();
        // Flushing pushes any bytes the writer still holds into outputBuffer before it is copied.
        // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the data.
        encoder.flush();
        outputBuffer.close();
        return outputBuffer.toByteArray();

    }

    /**
     * Fixed 0 flag; this slot is always encoded as absent, as are the other NullFlag slots.
     */
    public final void writeNullFlagA() {
        encoder.writeFlag(0);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both give a single 0 flag; only a non-empty
     * value follows flag 1.
     */
    public final void writeAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(androidId);
        }
    }

    /**
     * Bare string with no flag: this slot is always present in the layout.
     */
    public final void writeAppKey() {
        encoder.writeString(appKey);
    }

    /**
     * Checks only for null, so an empty Wi-Fi name is still written after flag 1.
     */
    public final void writeWifiName() {
        if (wifiName == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(wifiName);
        }
    }

    public final void writeOsVersion() {
        encoder.writeString(osVersion);
    }

    /**
     * After the constructor the map is non-null, so this writes flag 1, the entry count (five),
     * then each key and value, bracketed by beginMap/endMap with beginItem before each pair.
     */
    public final void writeBatteryInfo() {
        if (batteryInfo == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            Map<CharSequence, CharSequence> map = batteryInfo;
            encoder.beginMap();
            encoder.writeSize(map.size());
            for (Map.Entry<CharSequence, CharSequence> e : map.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(e.getKey());
                encoder.writeCharSequence(e.getValue());
            }
            encoder.endMap();
        }
    }

    public final void writeNullFlagB() {
        encoder.writeFlag(0);
    }

    /**
     * Unlike most string fields, the value is wrapped in a StringValue and sent through
     * writeObject.
     */
    public final void writeCarrierName() {
        if (carrierName == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeObject(new StringValue(carrierName));
        }
    }

    public final void writeDeviceSerial() {
        encoder.writeString(deviceSerial);
    }

    /**
     * Encoded through writeObject with a StringValue wrapper, the same as carrierName.
     */
    public final void writeLegacyId() {
        if (legacyId == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeObject(new StringValue(legacyId));
        }
    }

    public final void writeLegacyName() {
        if (legacyName == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(legacyName);
        }
    }

    /**
     * Same map encoding as the battery info; the constructor fills four entries.
     */
    public final void writeCpuInfo() {
        if (cpuInfo == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            Map<CharSequence, CharSequence> map = cpuInfo;
            encoder.beginMap();
            encoder.writeSize(map.size());
            for (Map.Entry<CharSequence, CharSequence> e : map.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(e.getKey());
                encoder.writeCharSequence(e.getValue());
            }
            encoder.endMap();
        }
    }

    public final void writeNullFlagC() {
        encoder.writeFlag(0);
    }

    /**
     * Empty and null both count as absent here.
     */
    public final void writeDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(deviceId);
        }
    }

    /**
     * When the ICCID control is MD5 this writes the hash set in the constructor; an empty value
     * gives a single 0 flag.
     */
    public final void writeIccid() {
        if (TextUtils.isEmpty(iccid)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(iccid);
        }
    }

    /**
     * Holds slot 0 of the IMEI array; written only when non-empty.
     */
    public final void writeImeiPrimary() {
        if (TextUtils.isEmpty(imeiPrimary)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(imeiPrimary);
        }
    }

    public final void writeDeviceIdentifier() {
        encoder.writeString(deviceIdentifier);
    }

    /**
     * Null and empty lists both produce only a 0 flag. Each event writes session id, start time, a
     * constant int 0, duration, a constant 0 flag, its parameters as a map and then an optional
     * event type. event.params must be non-null because its size is read.
     */
    public final void writeEvents() {
        if (events == null || events.isEmpty()) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            List<EventEntity> list = events;
            int size = events.size();
            encoder.beginList();
            encoder.writeSize(size);
            for (EventEntity event : list) {
                encoder.beginItem();
                encoder.writeString(event.sessionId);
                encoder.writeLong(event.startTime);
                encoder.writeString(event.eventId);
                // Always 0, whatever the event holds.
                encoder.writeInt(0);
                encoder.writeDouble(event.duration);
                // Fixed absent marker for an optional per-event slot that this code never fills.
                encoder.writeFlag(0);
                List<ParamEntity> paramList = event.params;
                encoder.beginMap();
                encoder.writeSize(paramList.size());
                for (ParamEntity param : paramList) {
                    encoder.beginItem();
                    encoder.writeString(param.paramName);
                    encoder.writeString(param.paramValue);
                }
                encoder.endMap();
                // Checks only for null, so an empty event type is still written after flag 1.
                if (null == event.eventType) {
                    encoder.writeFlag(0);   /* writeEventType */
                } else {
                    encoder.writeFlag(1);   /* writeEventType */
                    encoder.writeString(event.eventType);
                }
            }
            encoder.endList();
        }
    }

    /**
     * Sent as an int 1 or 0 with no presence flag in front of it.
     */
    public final void writeDebugMode() {
        int test = debugMode ? 1 : 0;
        encoder.writeInt(test);
    }

    public final void writeImei() {
        if (TextUtils.isEmpty(imei)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(imei);
        }
    }

    public final void writeGid() {
        if (TextUtils.isEmpty(gid)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(gid);
        }
    }

    public final void writeNullFlagD() {
        encoder.writeFlag(0);
    }

    /**
     * No null check: gidStatus comes from String.valueOf in the constructor, so it is non-null
     * unless a caller reassigns it.
     */
    public final void writeGidStatus() {
        encoder.writeFlag(1);
        encoder.writeString(gidStatus);
    }

    public final void writeNetworkType() {
        encoder.writeInt(networkType);
    }

    public final void writeDeviceBrand() {
        if (TextUtils.isEmpty(deviceBrand)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(deviceBrand);
        }
    }

    public final void writeLocaleName() {
        encoder.writeString(localeName);
    }

    public final void writeUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(userAgent);
        }
    }

    public final void writeLastUploadTime() {
        encoder.writeLong(lastUploadTime);
    }

    /**
     * When the constructor copied the ICCID into imsi, this writes that copy, hashed or raw.
     */
    public final void writeImsi() {
        if (TextUtils.isEmpty(imsi)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(imsi);
        }
    }

    /**
     * Always flagged present, so 0.0 is sent when no coordinate was set.
     */
    public final void writeLongitude() {
        encoder.writeFlag(1);
        encoder.writeDouble(longitude);
    }

    /**
     * Each launch writes its start time, a duration that is always flagged present, the source
     * string, then the session id only when it is non-empty.
     */
    public final void writeLaunches() {
        if (launches == null || launches.isEmpty()) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            List<LaunchEntity> list = launches;
            int size = launches.size();
            encoder.beginList();
            encoder.writeSize(size);
            for (LaunchEntity app : list) {
                encoder.beginItem();
                encoder.writeLong(app.startTime);
                encoder.writeFlag(1);   /* writeDuration */
                encoder.writeDouble(app.duration);
                encoder.writeString(app.source);
                if (TextUtils.isEmpty(app.sessionId)) {
                    encoder.writeFlag(0);
                } else {
                    encoder.writeFlag(1);
                    encoder.writeString(app.sessionId);
                }
            }
            encoder.endList();
        }
    }

    /**
     * Checks only for null, so the constructor's empty default is written as flag 1 plus "".
     */
    public final void writeUserId() {
        if (userId == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(userId);
        }
    }

    public final void writeLatitude() {
        encoder.writeFlag(1);
        encoder.writeDouble(latitude);
    }

    /**
     * No flag: the empty string set by the constructor is always written.
     */
    public final void writeMacHash() {
        encoder.writeString(macHash);
    }

    public final void writeBuildInfo() {
        if (buildInfo == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(buildInfo);
        }
    }

    public final void writeSystemName() {
        encoder.writeString(systemName);
    }

    public final void writeIpAddress() {
        encoder.writeString(ipAddress);
    }

    /**
     * Context.getPackageName is not expected to return null, so in practice flag 1 and the name
     * are written.
     */
    public final void writePackageName() {
        if (packageName == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(packageName);
        }
    }

    /**
     * Each SessionWithPages writes its session id followed by a nested list of pages, each with
     * id, start time and end time; pages.pages must be non-null. Inside the loop the name pages
     * shadows the field and refers to the current item.
     */
    public final void writePages() {
        if (pages == null || pages.isEmpty()) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.beginList();
            int size = pages.size();
            encoder.writeSize(size);
            for (SessionWithPages pages : pages) {
                encoder.beginItem();
                encoder.writeString(pages.sessionId);
                List<PageEntity> list = pages.pages;
                encoder.beginList();
                encoder.writeSize(list.size());
                for (PageEntity pageSession : list) {
                    encoder.beginItem();
                    encoder.writeString(pageSession.pageId);
                    encoder.writeLong(pageSession.startTime);
                    encoder.writeLong(pageSession.endTime);
                }
                encoder.endList();
            }
            encoder.endList();
        }
    }

    public final void writeAdvertisingId() {
        if (TextUtils.isEmpty(advertisingId)) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(advertisingId);
        }
    }

    /**
     * Same map encoding; the constructor fills two entries, total and free.
     */
    public final void writeRamInfo() {
        if (ramInfo == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            Map<CharSequence, CharSequence> map = ramInfo;
            encoder.beginMap();
            encoder.writeSize(map.size());
            for (Map.Entry<CharSequence, CharSequence> e : map.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(e.getKey());
                encoder.writeCharSequence(e.getValue());
            }
            encoder.endMap();
        }
    }

    public final void writeMacAddress() {
        encoder.writeString(macAddress);
    }

    /**
     * Same map encoding as RAM, with total and free ROM entries.
     */
    public final void writeRomInfo() {
        if (romInfo == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            Map<CharSequence, CharSequence> map = romInfo;
            encoder.beginMap();
            encoder.writeSize(map.size());
            for (Map.Entry<CharSequence, CharSequence> e : map.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(e.getKey());
                encoder.writeCharSequence(e.getValue());
            }
            encoder.endMap();
        }
    }

    /**
     * Same two-entry map encoding, for the SD card figures.
     */
    public final void writeSdCardInfo() {
        if (sdCardInfo == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            Map<CharSequence, CharSequence> map = sdCardInfo;
            encoder.beginMap();
            encoder.writeSize(map.size());
            for (Map.Entry<CharSequence, CharSequence> e : map.entrySet()) {
                encoder.beginItem();
                encoder.writeCharSequence(e.getKey());
                encoder.writeCharSequence(e.getValue());
            }
            encoder.endMap();
        }
    }

    public final void writePlatform() {
        encoder.writeString(platform);
    }

    /**
     * The flag is fixed at 1 because sdkVersion is a constant set in the constructor.
     */
    public final void writeSdkVersion() {
        encoder.writeFlag(1);
        encoder.writeString(sdkVersion);
    }

    /**
     * Each session writes its end time, its state as a long and its session id. App version and
     * network follow as optional strings, empty counting as absent, and then the abCodes list.
     */
    public final void writeSessions() {
        if (sessions == null || sessions.isEmpty()) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            List<SessionEntity> list = sessions;
            int size = sessions.size();
            encoder.beginList();
            encoder.writeSize(size);
            for (SessionEntity session : list) {
                encoder.beginItem();
                encoder.writeLong(session.endTime);
                encoder.writeLong(session.state);
                encoder.writeString(session.sessionId);
                if (TextUtils.isEmpty(session.appVersion)) {
                    encoder.writeFlag(0);
                } else {
                    encoder.writeFlag(1);
                    encoder.writeString(session.appVersion);
                }
                if (TextUtils.isEmpty(session.network)) {
                    encoder.writeFlag(0);
                } else {
                    encoder.writeFlag(1);
                    encoder.writeString(session.network);
                }
                // Brackets and spaces are stripped, the text is split on commas and each part is
                // parsed as an int. "[3, 7,x]" becomes "3,7,x" and then {3, 7, 0}. "[]" strips to
                // "", which splits into one empty part and gives {0}. A trailing comma adds
                // nothing because split drops trailing empty parts.
                String abInfo = session.abCodes;
                int[] abCodes = null;
                if (!TextUtils.isEmpty(abInfo)) {
                    String trim = abInfo.replace("[", "")
                            .replace("]", "")
                            .replace(" ", "");
                    String[] strArray = trim.split(",");
                    // The length can be zero: "[,]" strips to ",", split drops both empty parts,
                    // so abCodes stays null and a 0 flag is written.
                    if (strArray.length > 0) {
                        abCodes = new int[strArray.length];
                        for (int i = 0; i < strArray.length; i++) {
                            try {
                                abCodes[i] = Integer.parseInt(strArray[i]);
                            } catch (Exception e) {
                                /* unparsable entries stay 0 */
                            }
                        }
                    }
                }
                if (abCodes == null) {
                    encoder.writeFlag(0);   /* writeAbCode */
                } else {
                    encoder.writeFlag(1);   /* writeAbCode */
                    encoder.beginList();
                    encoder.writeSize(abCodes.length);
                    for (int step : abCodes) {
                        encoder.beginItem();
                        encoder.writeInt(step);
                    }
                    encoder.endList();
                }
            }
            encoder.endList();
        }
    }

    public final void writeBuildFingerprint() {
        if (buildFingerprint == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(buildFingerprint);
        }
    }

    /**
     * Checks only for null, so an empty uid from the config is written after flag 1.
     */
    public final void writeUid() {
        if (uid == null) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            encoder.writeString(uid);
        }
    }

    /**
     * Each record writes its session id, its time, and its name only when non-empty; rowId is not
     * sent.
     */
    public final void writeWifis() {
        if (wifis == null || wifis.isEmpty()) {
            encoder.writeFlag(0);
        } else {
            encoder.writeFlag(1);
            List<WifiEntity> list = wifis;
            int size = wifis.size();
            encoder.beginList();
            encoder.writeSize(size);
            for (WifiEntity wifi : list) {
                encoder.beginItem();
                encoder.writeString(wifi.sessionId);
                encoder.writeLong(wifi.time);
                if (TextUtils.isEmpty(wifi.name)) {
                    encoder.writeFlag(0);
                } else {
                    encoder.writeFlag(1);
                    encoder.writeString(wifi.name);
                }
            }
            encoder.endList();
        }
    }

    /**
     * Prints uid, imei, the event, session, launch and page lists, appKey and lastUploadTime; all
     * other fields are left out.
     */
    @Override
    public String toString() {
        return "{"
                + "uid=" + uid
                + ", imei=" + imei
                + ", events=" + events
                + ", sessions=" + sessions
                + ", launches=" + launches
                + ", pages=" + pages
                + ", appKey=" + appKey
                + ", last_upload_time=" + lastUploadTime
                + "}";
    }
}
