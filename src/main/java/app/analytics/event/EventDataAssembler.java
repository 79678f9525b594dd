/*
 * Reads stored analytics events through a cursor and packs them into one binary upload body.
 * buildOnceData first deletes the rows sent by the previous build, then queries events ordered by
 * priority and id and hands the cursor to writeEvents. writeEvents fills one reused EventModel per
 * row, serialises it with writeEventModel into a scratch buffer and appends it length-prefixed
 * through writeFramed. The written ids, the first row's track id and the nine-character event
 * names stay in instance state, so getSessionId and hasAppStartEvent can be read after a build and
 * the next build can delete the sent rows.
 */
package app.analytics.event;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.SensitiveData;
import com.renvozo.library.analytics.base.content.SensitiveDataControl;

import analytics.dau.DAUtils;
import analytics.dau.writer.EventWriter;
import analytics.dau.writer.EventWriterFactory;
import crypto.rsa.PayloadWriter;
import deviceinfo.helper.EventDeviceInfoHelper;
import storage.prefs.GidKeys;
import storage.listener.Factory;
import storage.listener.TaskInfo;
import app.device.info.AppInfoUtils;
import app.device.info.DeviceInfoUtils;
import app.device.info.FileUtils;
import app.device.info.HashUtils;
import app.device.info.JsonBuilder;
import app.control.TeemoContext;
import teemo.database.EventStore;
import analytics.reporting.OaIdManager;
import analytics.reporting.TeemoLogger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 从数据库读取事件并打包为上传数据
 */
public final class EventDataAssembler {

    /**
     * Mutable holder for one row's columns. writeEvents creates a single instance and overwrites
     * every field for each row, so a reference to it is only meaningful within one loop iteration.
     */
    public final class EventModel {
        public long mId;
        public String mEventId;
        public int mEventType;
        public int mEventSource;
        public long mTime;
        public long mDuration;
        public String mParams;
        public String mDeviceInfo;
        public String mSession;
        public int mLogType;
        public String mSwitchStates;             //个人信息/硬件信息 打开的权限数。
        public String mPermissions;              //应用使用的权限信息列表
        public String mBssid;                    //路由器MAC地址
        public String mGeoLocationInfo;          //地理位置信息。
        public long mLogId;                      //打点唯一标识
        public long mLogOrder;

        public final void setId(long id) {
            mId = id;
        }

        public final String getEventId() {
            return mEventId;
        }

        public final void setEventId(String eventId) {
            mEventId = eventId;
        }

        public final int getEventType() {
            return mEventType;
        }

        public final void setEventType(int eventType) {
            mEventType = eventType;
        }

        public final int getEventSource() {
            return mEventSource;
        }

        public final void setEventSource(int eventSource) {
            mEventSource = eventSource;
        }

        public final long getTime() {
            return mTime;
        }

        public final void setTime(long time) {
            mTime = time;
        }

        public final long getDuration() {
            return mDuration;
        }

        public final void setDuration(long duration) {
            this.mDuration = duration;
        }

        public final String getParams() {
            return mParams;
        }

        public final void setParams(String params) {
            mParams = params;
        }

        public final String getDeviceInfo() {
            return mDeviceInfo;
        }

        public final void setDeviceInfo(String deviceInfo) {
            mDeviceInfo = deviceInfo;
        }

        public final String getSession() {
            return mSession;
        }

        public final void setSession(String session) {
            mSession = session;
        }

        public final int getLogType() {
            return mLogType;
        }

        public final void setLogType(int logType) {
            this.mLogType = logType;
        }

        public final String getSwitchStates() {
            return mSwitchStates;
        }

        public final void setSwitchStates(String switchStates) {
            this.mSwitchStates = switchStates;
        }

        public final String getPermissions() {
            return mPermissions;
        }

        public final void setPermissions(String permissions) {
            this.mPermissions = permissions;
        }

        public final String getBssid() {
            return mBssid;
        }

        public final void setBssid(String bssid) {
            this.mBssid = bssid;
        }

        public final String getGeoLocationInfo() {
            return mGeoLocationInfo;
        }

        public final void setGeoLocationInfo(String gps) {
            this.mGeoLocationInfo = gps;
        }

        public final long getLogId() {
            return mLogId;
        }

        public final void setLogId(long logId) {
            this.mLogId = logId;
        }

        public final long getLogOrder() {
            return mLogOrder;
        }

        public final void setLogOrder(long logOrder) {
            this.mLogOrder = logOrder;
        }

        @Override
        public String toString() {
            return "Model{" +
                    "mId=" + mId +
                    ", mEventId='" + mEventId + '\'' +
                    ", mEventType=" + mEventType +
                    ", mEventSource=" + mEventSource +
                    ", mTime=" + mTime +
                    ", mDuration=" + mDuration +
                    ", mParams='" + mParams + '\'' +
                    ", mDeviceInfo='" + mDeviceInfo + '\'' +
                    ", mSession='" + mSession + '\'' +
                    ", mLogType=" + mLogType +
                    ", mSwitchStates='" + mSwitchStates + '\'' +
                    ", mPermissions='" + mPermissions + '\'' +
                    ", mBssid='" + mBssid + '\'' +
                    ", mGeoLocationInfo='" + mGeoLocationInfo + '\'' +
                    ", mLogId=" + mLogId +
                    ", mLogOrder=" + mLogOrder +
                    '}';
        }
    }

    //当前SDK支持的最大数目，Android目前使用端使用byte存储，最大占用bit数为7
    private static final int MAX_EVENTS_COUNT = 127;
    /**
     * 最大单次打包次数
     */
    private static final int MAX_BUILD_COUNT = 31;

    public final String appKey;
    public final String appSignature;
    public final String packageName;
    public final String resolution;
    public final TeemoContext teemoContext;

    /**
     * Event ids of exactly nine characters from the last writeEvents call, scanned by
     * hasAppStartEvent; cleared at the start of each call.
     */
    public final LinkedList<String> eventNames;
    /**
     * Row ids written into the current body, as strings; removeSentEvents deletes exactly these
     * rows. It stays null until the first buildOnceData, and writeEvents clears it, so writeEvents
     * must not run before a build has created the list.
     */
    public ArrayList<String> pendingEventIds;
    /**
     * Track id of the first row written in the last batch, or 0 if none; getSessionId returns it
     * as text.
     */
    public long sessionId;
    /**
     * Number of buildOnceData calls on this instance; once it passes MAX_BUILD_COUNT, every later
     * build returns null.
     */
    public int buildCount;
    /**
     * Static, so the remaining retries are shared by all instances; each failed lookup that
     * reaches the retry branch uses one, and with the starting value of 2 at most two fallback
     * fetches are made per process.
     */
    public static int oaidRetries = 2;
    public static int adIdRetries = 2;

    public EventDataAssembler(long trackId, TeemoContext teemoContext) {
        this.teemoContext = teemoContext;
        eventNames = new LinkedList<>();
        appKey = teemoContext.getAppKey();
        Context ctx = teemoContext.getContext();
        appSignature = AppInfoUtils.getSignatureHash(ctx);
        packageName = ctx.getPackageName();
        resolution = DeviceInfoUtils.getResolution(ctx, teemoContext);
        String sdkVersion = teemoContext.getSdkVersionName();
        final String osType = "Android";
        final String sdkType = "Android";
        TeemoLogger.debug("EventDataAssembler", "DataAssembler with AppKey[%s] AppSign[%s] Package[%s] Resolution[%s] OSType[%s] SDKType[%s]",
                appKey, appSignature, packageName, resolution, osType, sdkType);
    }

    /**
     * Writes up to MAX_EVENTS_COUNT framed events from the cursor into data and returns how many
     * were written. The count is held in a byte, and the loop stops at 127, so it never wraps.
     * Because moveToNext is evaluated before the count check, the cursor advances one row past the
     * last one written when the limit is hit. That row is neither written nor recorded, so it
     * stays stored for the next build.
     */
    public final short writeEvents(final Cursor cursor, final ByteArrayOutputStream data) {
        pendingEventIds.clear();
        sessionId = 0;
        eventNames.clear();
        byte eventCount = 0;

        final EventModel model = new EventModel();
        final ByteArrayOutputStream event = new ByteArrayOutputStream();

        while (cursor.moveToNext() && eventCount < MAX_EVENTS_COUNT) {
            eventCount++;
            long id = cursor.getLong(0);
            String eventId = cursor.getString(1);
            int eventType = cursor.getInt(2);
            int eventSource = cursor.getInt(3);
            long time = cursor.getLong(4);
            long duration = cursor.getLong(5);
            String params = cursor.getString(6);
            String deviceInfo = cursor.getString(7);
            // Columns are read by fixed index, so this depends on the column order the event
            // store's query returns.
            long trackId = cursor.getLong(10);
            String switchStates = cursor.getString(11);//个人信息/硬件信息 打开的权限数
            String permissions = cursor.getString(12);
            String bssid = cursor.getString(13);
            String geoLocationInfo = cursor.getString(14);
            String session = cursor.getString(17);

            // The id is recorded before serialising, so a failed row must take it back off below,
            // or the row would be deleted without having been sent.
            pendingEventIds.add(Long.toString(id));

            // Only the first row's track id is kept; with rows having track ids 42 then 43,
            // getSessionId returns "42".
            if (sessionId == 0) {
                sessionId = trackId;
            }
            // 只记录长度为9的事件id
            if (eventId.length() == 9) {
                eventNames.add(eventId);
            }

            model.setId(id);
            model.setEventId(eventId);
            model.setEventType(eventType);
            model.setEventSource(eventSource);
            model.setTime(time);
            model.setDuration(duration);
            model.setParams(params);
            model.setDeviceInfo(deviceInfo);
            model.setSession(session);
            model.setLogType(teemoContext.isPrivacyAllowed() ? 2 : 1);
            model.setLogType(teemoContext.isServerDebugOn() ? 2 : 1);
            model.setLogOrder(id);
            model.setLogId(trackId);
            model.setSwitchStates(switchStates);
            model.setPermissions(permissions);
            model.setBssid(bssid);
            model.setGeoLocationInfo(geoLocationInfo);

            if (TeemoLogger.getLevel() < Log.INFO) {
                TeemoLogger.debug("EventDataAssembler", "Assembler:%s", model);
            }

            writeEventModel(event, model);
            // An empty buffer means writeEventModel failed and reset it. The row is dropped from
            // the count and from pendingEventIds, so it is not deleted and will be retried by a
            // later build.
            if (event.size() == 0) {
                eventCount--;
                pendingEventIds.remove(pendingEventIds.size() - 1);
                continue;
            }
            writeFramed(data, event);
        }
        FileUtils.close(event);
        return eventCount;
    }

    /**
     * Writes a presence flag, then the value only when it is non-negative. For example -1 writes
     * just flag 0, and 3 writes flag 1 followed by 3.
     */
    public final void writeOptionalInt(PayloadWriter writer, int value) {
        if (value < 0) {
            writer.writeFlag(0);
        } else {
            writer.writeFlag(1);
            writer.writeInt(value);
        }
    }

    /**
     * Serialises one event into data, which is reset first, as a fixed positional sequence of
     * fields. Gated fields that are not allowed get an empty or null placeholder in place of their
     * value, so every later field keeps its position for the reader. The local teemoContext is the
     * singleton and shadows the field; calls that use it without "this." go to the singleton.
     */
    public final void writeEventModel(final ByteArrayOutputStream data, EventModel model) {
        data.reset();
        final EventWriter writer = EventWriterFactory.Companion.getInstance().create(data, null);

        TeemoContext teemoContext = TeemoContext.getInstance();
        try {
            writer.writeString(model.getEventId());
            writer.writeInt(model.getEventType());
            writer.writeInt(model.getEventSource());
            writer.writeLong(model.getTime());
            // Most values come from the JSON device snapshot stored with the row. A null snapshot
            // is parsed as an empty string, so each lookup falls back to its default.
            String deviceInfo = model.getDeviceInfo() == null ? "" : model.getDeviceInfo();
            JsonBuilder.Builder wrapper = JsonBuilder.fromJson(deviceInfo);
            String dbDeviceModel = wrapper.getString("device_model", "");
            // 未禁用实时采集且db中没有机型时，使用实时数据
            final boolean forceRealTime = !this.teemoContext.isRealTimeInfoDisabled() && TextUtils.isEmpty(dbDeviceModel);
            DAUtils.encodeEventParams(writer, model.getEventType(), model.getParams());
            DAUtils.encodeString(writer, model.getSession());
            DAUtils.encodeLong(writer, model.getDuration());
            writer.writeString(appKey);
            writer.writeString(wrapper.getString("app_version", ""));
            writer.writeString("Android");
            writer.writeString(wrapper.getString("sdk_version", ""));
            final boolean isHardwareOn = this.teemoContext.isControlAllowed(PrivacyControl.C_HARDWARE_ACCESSORIES);
            if (isHardwareOn) {
                String deviceModel = dbDeviceModel;
                if (forceRealTime) {//使用实时数据
                    deviceModel = DeviceInfoUtils.getDeviceModel(teemoContext);
                }
                writer.writeString(deviceModel);
                writer.writeString(resolution);
            } else {
                writer.writeString("");
                writer.writeString("");
            }
            writer.writeString(wrapper.getString("channel", ""));
            boolean isNetworkOn = this.teemoContext.isControlAllowed(PrivacyControl.C_NETWORK_TYPE);
            if (isNetworkOn) {
                writer.writeString(wrapper.getString("carrier", ""));
                writer.writeString(wrapper.getString("network", ""));
            } else {
                writer.writeString("");
                writer.writeString("");
            }
            writer.writeString("Android");
            if (isHardwareOn) {
                if (forceRealTime) {//使用实时数据
                    writer.writeString(DeviceInfoUtils.getOSVersion(teemoContext));
                    writer.writeString(AppInfoUtils.getLocaleString());
                } else {//用db数据
                    writer.writeString(wrapper.getString("os_version",
                            ""));
                    writer.writeString(wrapper.getString("language",
                            ""));
                }
            } else {
                writer.writeString("");
                writer.writeString("");
            }
            writer.writeInt(wrapper.getInt("is_root",
                    2));
            DAUtils.encodeString(writer, wrapper.getString("uid", null));

            if (this.teemoContext.isControlAllowed(PrivacyControl.C_TIMEZONE)) {
                DAUtils.encodeString(writer, wrapper.getString("timezone", null));
            } else {
                DAUtils.encodeString(writer, null);
            }
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_GPS)) {
                DAUtils.encodeDouble(writer, wrapper.getDouble(
                        "latitude", 0.0));
                DAUtils.encodeDouble(writer, wrapper.getDouble(
                        "longitude", 0.0));
            } else {
                DAUtils.encodeDouble(writer, 0.0);
                DAUtils.encodeDouble(writer, 0.0);
            }

            DAUtils.encodeString(writer, appSignature);
            DAUtils.encodeString(writer, packageName);

            if (this.teemoContext.isControlAllowed(PrivacyControl.C_IMEI)) {
                // Live IMEIs are read only below Android Q and only when forceRealTime holds. The
                // live array's index 1 fills the slot of the stored "imei" and index 0 fills the
                // slot of "current_imei".
                boolean useLatestImei = forceRealTime && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
                if (useLatestImei) {
                    String[] imeis = EventDeviceInfoHelper.getImeis(this.teemoContext);
                    DAUtils.encodeString(writer, imeis[1]);
                    DAUtils.encodeString(writer, imeis[0]);
                } else {
                    DAUtils.encodeString(writer, wrapper.getString("imei", null));
                    DAUtils.encodeString(writer, wrapper.getString("current_imei", null));
                }
            } else {
                DAUtils.encodeString(writer, null);
                DAUtils.encodeString(writer, null);
            }

            if (this.teemoContext.isControlAllowed(PrivacyControl.C_ICCID)) {
                DAUtils.encodeString(writer, wrapper.getString("iccid", null));
                DAUtils.encodeString(writer, wrapper.getString("current_iccid", null));
            } else {
                DAUtils.encodeString(writer, null);
                DAUtils.encodeString(writer, null);
            }
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_MAC_ADDR)) {
                DAUtils.encodeString(writer, wrapper.getString("mac_addr", null));
            } else {
                DAUtils.encodeString(writer, null);
            }
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_ANDROID_ID)) {
                // A missing stored Android ID is replaced by the first live one, and a missing
                // current ID then copies the saved one, so both slots are filled from the same
                // value when the snapshot has neither.
                String saveAndroidId = wrapper.getString("android_id", null);
                String currentAndroidId = wrapper.getString("current_android_id", null);
                if (TextUtils.isEmpty(saveAndroidId)) {
                    saveAndroidId = EventDeviceInfoHelper.getAndroidIds(this.teemoContext)[0];
                }
                if (TextUtils.isEmpty(currentAndroidId)) {
                    currentAndroidId = saveAndroidId;
                }
                DAUtils.encodeString(writer, saveAndroidId);
                DAUtils.encodeString(writer, currentAndroidId);
            } else {
                DAUtils.encodeString(writer, null);
                DAUtils.encodeString(writer, null);
            }
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_ADVERTISING_ID)) {
                // When the snapshot has no advertising id, a live one is fetched, with a
                // retry-limited fallback lookup. It is MD5-hashed if the sensitive-data setting
                // asks for that, and the current id copies it. Otherwise the stored current id is
                // used as is.
                String saveAdId = wrapper.getString("advertising_id", null);
                String currentAdId;
                if (TextUtils.isEmpty(saveAdId)) {
                    saveAdId = EventDeviceInfoHelper.getAdsId();
                    if (TextUtils.isEmpty(saveAdId) && adIdRetries-- > 0) {
                        saveAdId = OaIdManager.getInstance().fetchAndStoreOaId();
                    }
                    if (this.teemoContext.getSensitiveControl(SensitiveData.ADVERTISING_ID) == SensitiveDataControl.MD5) {
                        saveAdId = HashUtils.md5(saveAdId);
                    }
                    currentAdId = saveAdId;
                } else {
                    currentAdId = wrapper.getString("current_advertising_id", null);
                }
                DAUtils.encodeString(writer, saveAdId);
                DAUtils.encodeString(writer, currentAdId);
            } else {
                DAUtils.encodeString(writer, null);
                DAUtils.encodeString(writer, null);
            }

            // 两个固定为空的字段
            DAUtils.encodeString(writer, null);
            DAUtils.encodeString(writer, null);

            // 写入 GID
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_GID)) {
                // When no GID is stored, a new TaskInfo is created and its status is put into the
                // wrapper. The GID status field written next reads that key, so the two must keep
                // this order.
                String taskId = wrapper.getString("gid", null);
                if (TextUtils.isEmpty(taskId)) {
                    Factory eventFactory = this.teemoContext.getEventFactory();
                    TaskInfo taskInfo = eventFactory.create(this.teemoContext, false);
                    taskId = taskInfo.getId();
                    wrapper.put("gid_status", String.valueOf(taskInfo.getStatus()));
                }
                DAUtils.encodeString(writer, taskId);
            } else {
                DAUtils.encodeString(writer, null);
            }

            // 写入 GID Status
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_GID)) {
                DAUtils.encodeString(writer, wrapper.getString("gid_status", null));
            } else {
                DAUtils.encodeString(writer, null);
            }

            if (this.teemoContext.isControlAllowed(PrivacyControl.C_IMSI)) {
                DAUtils.encodeString(writer, wrapper.getString("imsi", null));
            } else {
                DAUtils.encodeString(writer, null);
            }
            // A/B测试选项的AB code写入
            DAUtils.encodeIntValues(writer,
                    wrapper.getString("ab_codes", null));

            if (isHardwareOn) {
                // The CPU info is written only when the row carries switch states; otherwise a
                // null object takes its place.
                if (TextUtils.isEmpty(model.getSwitchStates())) {
                    DAUtils.encodeJsonObject(writer, null);
                } else {
                    DAUtils.encodeJsonObject(writer, wrapper.getString("cpu_info", null));
                }
                DAUtils.encodeJsonObject(writer, wrapper.getString("ram_info", null));
                DAUtils.encodeJsonObject(writer, wrapper.getString("rom_info", null));
                DAUtils.encodeJsonObject(writer, wrapper.getString("sd_card_info", null));
                DAUtils.encodeJsonObject(writer, wrapper.getString("battery_info", null));
                DAUtils.encodeJsonObject(writer, wrapper.getString("camera_info", null));
                //品牌
                if (forceRealTime) {//使用实时数据
                    final String brand = DeviceInfoUtils.getDeviceBrand(teemoContext);
                    writer.writeString(brand);
                } else {//用db数据
                    writer.writeString(wrapper.getString("brand", ""));
                }
            } else {
                DAUtils.encodeJsonObject(writer, null);
                DAUtils.encodeJsonObject(writer, null);
                DAUtils.encodeJsonObject(writer, null);
                DAUtils.encodeJsonObject(writer, null);
                DAUtils.encodeJsonObject(writer, null);
                DAUtils.encodeJsonObject(writer, null);
                //品牌
                DAUtils.encodeJsonObject(writer, null);
            }
            //A/B 代码编号及 ABInfo信息
            DAUtils.encodeAbCodes(writer, wrapper.getString("ab_info", null));
            //向后台提交日志类型
            writer.writeInt(model.getLogType());
            //全平台通用全局变量
            DAUtils.encodeJsonObject(writer, wrapper.getString("app_global_params", null));

            //个人信息/硬件信息 打开的权限数
            DAUtils.encodeJsonObject(writer, model.getSwitchStates());
            //应用使用的权限列表
            DAUtils.encodeJsonObject(writer, model.getPermissions());

            //Wi-Fi BSSID
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_BSSID)) {
                // A null BSSID is sent as an empty string and a present one is trimmed; a
                // disallowed one is sent as null.
                DAUtils.encodeString(writer, model.getBssid() == null ? "" : model.getBssid().trim());
            } else {
                DAUtils.encodeString(writer, null);
            }

            // 打点唯一标识以及打点顺序号
            DAUtils.encodeString(writer, String.valueOf(model.getLogId()));
            // The log order is the row's own database id, set in writeEvents, written as decimal
            // text.
            DAUtils.encodeString(writer, String.valueOf(model.getLogOrder()));

            // 地理位置信息
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_GPS)) {
                DAUtils.encodeJsonObject(writer, model.getGeoLocationInfo());
            } else {
                DAUtils.encodeJsonObject(writer, null);
            }

            //移动统计uuid
            DAUtils.encodeString(writer, wrapper.getString("g_uuid", null));

            if (this.teemoContext.isControlAllowed(PrivacyControl.C_MSA_IDS)) {
                String oaid = wrapper.getString("oaid", null);
                // The live OAID lookup and its retry-limited fallback run only when nothing is
                // stored and the device is on Android P or later. The VAID and AAID come only from
                // the snapshot.
                if (TextUtils.isEmpty(oaid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//android9以上申请oaid
                    oaid = EventDeviceInfoHelper.getIdOrDefault(this.teemoContext, GidKeys.OAID, null);
                    if (TextUtils.isEmpty(oaid) && oaidRetries-- > 0) {
                        oaid = OaIdManager.getInstance().loadOaId();
                    }
                }
                DAUtils.encodeString(writer, oaid);
                DAUtils.encodeString(writer, wrapper.getString("vaid", null));
                DAUtils.encodeString(writer, wrapper.getString("aaid", null));
            } else {
                DAUtils.encodeString(writer, null);//oaid
                DAUtils.encodeString(writer, null);//vaid
                DAUtils.encodeString(writer, null);//aaid
            }

            // 应用信息，预置、是否为系统应用等
            DAUtils.encodeJsonObject(writer, wrapper.getString("package_info", null));

            // TraceInfo
            DAUtils.encodeJsonArray(writer, wrapper.getString("trace_info", null));

            // id_params 字段
            DAUtils.encodeJsonObject(writer,wrapper.getString("id_params", null));

            // os_info 字段
            if (isHardwareOn) {
                String osInfo;
                if (forceRealTime) {//使用实时os_info
                    osInfo = EventDeviceInfoHelper.getOsInfo(this.teemoContext);
                } else {//使用db数据
                    osInfo = wrapper.getString("os_info", null);
                }
                DAUtils.encodeJsonObject(writer, osInfo);
            } else {
                DAUtils.encodeJsonObject(writer, null);
            }

            // country_code
            if (this.teemoContext.isControlAllowed(PrivacyControl.C_COUNTRY_CODE)) {
                DAUtils.encodeString(writer, wrapper.getString("country_code", null));
            } else {
                DAUtils.encodeString(writer, null);
            }

            // is_background
            writeOptionalInt(writer, wrapper.getInt("is_background", -1));

            // The record is complete only after flush; on error the buffer is left empty and the
            // caller skips the row.
            writer.flush();
        } catch (Exception e) {
            data.reset();
            TeemoLogger.error("EventDataAssembler", "", e);
        }
    }

    /**
     * Appends event to data with a four-byte big-endian length prefix from ByteBuffer's default
     * order. For example, a 300-byte event adds 304 bytes, beginning 00 00 01 2C.
     */
    public final void writeFramed(ByteArrayOutputStream data, ByteArrayOutputStream event) {
        final byte[] fragments = new byte[event.size() + 4];
        final ByteBuffer buffer = ByteBuffer.wrap(fragments);
        buffer.putInt(event.size());
        buffer.put(event.toByteArray());
        try {
            data.write(fragments);
        } catch (Exception e) {
            TeemoLogger.error("EventDataAssembler", "", e);
        }
    }

    /**
     * Returns one upload body: a two-byte big-endian event count followed by the framed events.
     * Returns null when the build limit is passed, the query yields no cursor, no event was
     * written, or packing throws. Calling this first deletes the rows from the previous call, so a
     * caller should only call it again once that earlier body has been handled.
     */
    public byte[] buildOnceData() {
        // 已经上传的事件不再数量统计中
        removeSentEvents();
        // The counter rises before the check, so calls 1 to 31 may build and call 32 onward return
        // null.
        if (++buildCount > MAX_BUILD_COUNT) {
            TeemoLogger.info("EventDataAssembler", "BuildOnceData count is maximum number of MAX_BUILD_COUNT.");
            return null;
        }
        // A fresh list replaces the one just emptied by removeSentEvents, which writeEvents then
        // fills with this batch's ids.
        pendingEventIds = new ArrayList<>();
        Cursor cursor = EventStore.queryEvents(teemoContext.getContext(), null, null, null, "event_priority DESC,_id ASC");
        if (cursor == null) return null;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        try {
            short eventCount = writeEvents(cursor, data);
            TeemoLogger.warn("EventDataAssembler", "Build upload size:" + eventCount);
            if (eventCount == 0) return null;
            final ByteBuffer body = ByteBuffer.wrap(new byte[data.size() + 2]);
            body.putShort(eventCount);
            body.put(data.toByteArray());
            return body.array();
        } catch (Exception e) {
            TeemoLogger.error("EventDataAssembler", "Failed buildOnceData:" + e.getMessage());
            return null;
        } finally {
            // The cursor and buffer are closed on every exit path, including the early return for
            // zero events.
            cursor.close();
            FileUtils.close(data);
        }
    }

    /**
     * Deletes the rows recorded by the last build with a single IN clause, for example ids 5 and 7
     * give "_id IN (5,7)". It does nothing when no build has run yet or nothing was written, and
     * it clears the list afterwards so the same rows are not deleted twice.
     */
    public void removeSentEvents() {
        StringBuilder selection = new StringBuilder();
        if (pendingEventIds != null && pendingEventIds.size() > 0) {
            for (String pendingId: pendingEventIds) {
                selection.append(pendingId).append(",");
            }
            selection = new StringBuilder("_id IN (" + new StringBuilder(
                    selection.substring(0, selection.length() - 1)) + ")");
            EventStore.deleteEvents(teemoContext.getContext(), selection.toString(), null);
            pendingEventIds.clear();
        }
    }

    public final String getSessionId() {
        return "" + sessionId;
    }

    /**
     * Only nine-character event ids are recorded by writeEvents, which "app_start" is, so this
     * reflects the last batch written.
     */
    public final boolean hasAppStartEvent() {
        for (int index = 0; index < eventNames.size(); index++) {
            if (TextUtils.equals(eventNames.get(index), "app_start")) {
                return true;
            }
        }
        return false;
    }
}
