/*
 * Holds one device identity record and moves it between three forms: a snapshot taken from the
 * live config, a Base64-wrapped JSON string, and fields the caller updates. The config constructor
 * reads identifiers from the secure store and helper utilities. The string constructor decodes a
 * value that getBinaryString produced earlier. update stamps a new id and status with the current
 * time. Only id, status, update time and version can change after construction, since every
 * identifier field is final. Both directions use the same KEY_ constants, so renaming a key on one
 * side breaks the round trip.
 */
package com.renvozo.library.analytics.gid;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.Keep;

import storage.config.AnalyticsConfig;
import storage.listener.TaskInfo;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;
import app.device.info.DeviceIdUtils;
import app.device.info.JsonBuilder;
import app.device.info.AdsIdUtils;
import app.device.info.DeviceInfoUtils;
import gid.request.GidHelper;

import org.json.JSONObject;

@Keep
public class GidInfo implements TaskInfo {

    /**
     * Null until update sets it or a decoded string carries it; this is what getId returns.
     */
    private String mId;

    private int mStatus;

    private long mUpdateAt;

    /**
     * Starts at GID_VERSION, so an instance built from config or from an empty string reports 1,
     * while a decoded string without a Ver key reports 0.
     */
    private int mVersion = GID_VERSION;

    public final String mImei;

    public final String mIccId;

    public final String mMac;

    public final String mDeviceModel;

    public final String mAdsId;

    public final String mGuuId;

    public final String mAndroidId;

    public final String mOaid;

    public final String mVaid;

    public final String mAaid;

    public static final int GID_VERSION = 1;

    public static final String KEY_ID = "Id";
    public static final String KEY_STATUS = "Status";
    public static final String KEY_UPDATE_AT = "UpdateAt";
    public static final String KEY_IMEI = "Imei";
    public static final String KEY_ICC_ID = "IccId";
    public static final String KEY_MAC = "Mac";
    public static final String KEY_ANDROID_ID = "AndroidId";
    public static final String KEY_DEVICE_MODEL = "DeviceModel";
    public static final String KEY_ADS_ID = "AdsId";
    public static final String KEY_G_UUID = "GuuId";
    public static final String KEY_VERSION = "Ver";
    public static final String KEY_MSA_OAID = "OAID";
    public static final String KEY_MSA_VAID = "VAID";
    public static final String KEY_MSA_AAID = "AAID";

    /**
     * With tracking on, only the stored GuuId and the device model are captured and every other
     * identifier stays null; otherwise each identifier is gathered from the secure store or the
     * device helpers.
     */
    public GidInfo(AnalyticsConfig config) {
        PreferenceStore store = config.getSecureStore();
        Context context = config.getContext();
        if (config.isTracking()) {
            mGuuId = store.getString(GidKeys.GUU_ID);
            mDeviceModel = DeviceInfoUtils.getDeviceModel(config);
            mImei = null;
            mIccId = null;
            mMac = null;
            mAndroidId = null;
            mAdsId = null;
            mOaid = null;
            mVaid = null;
            mAaid = null;
        } else {
            // The stored IMEI and ICC id are passed to DeviceIdUtils as prior values, together
            // with the context and config.
            mImei = DeviceIdUtils.getImei(context, store.getString(GidKeys.IMEI), config);
            mIccId = DeviceIdUtils.getIccId(context, store.getString(GidKeys.ICC_ID), config);
            // The Mac field is left null on both branches, so a record built from config always
            // encodes a null Mac.
            mMac = null;
            mAndroidId = store.getString(GidKeys.ANDROID_ID);
            // The ads id held by GidHelper is tried first; only when it is null or empty is one
            // requested from AdsIdUtils and handed to GidHelper.setGid, so later constructions
            // read it from there.
            String adsId = GidHelper.getGid();
            if (TextUtils.isEmpty(adsId)) {
                adsId = AdsIdUtils.getAdsId(config);
                GidHelper.setGid(adsId);
            }
            mAdsId = adsId;
            mDeviceModel = DeviceInfoUtils.getDeviceModel(config);
            mGuuId = store.getString(GidKeys.GUU_ID);
            String oaid = store.getString(GidKeys.OAID);
            // A stored OAID wins; AdsIdUtils is asked only when none is stored and the device runs
            // API 28 (P) or later, so older devices keep the stored null or empty value.
            if (TextUtils.isEmpty(oaid) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                oaid = AdsIdUtils.getOaid(config);
            }
            mOaid = oaid;
            mVaid = store.getString(GidKeys.VAID);
            mAaid = store.getString(GidKeys.AAID);
        }
    }

    /**
     * Decodes with nothing skipped.
     */
    public GidInfo(String gidString) {
        this(gidString, false, false);
    }

    /**
     * A null or empty string yields all-null identifiers with status 0, time 0 and version 1 from
     * the field initializer. Otherwise the input is Base64-decoded and parsed as JSON, and absent
     * keys fall back to null or 0. Either flag drops the same device and ads identifiers, while
     * id, status, time, version, GuuId and model are still read.
     */
    public GidInfo(String gidString, boolean skipDeviceIds, boolean skipAds) {
        if (TextUtils.isEmpty(gidString)) {
            mImei = null;
            mIccId = null;
            mMac = null;
            mAndroidId = null;
            mAdsId = null;
            mGuuId = null;
            mOaid = null;
            mVaid = null;
            mAaid = null;
            mDeviceModel = null;
        } else {
            JsonBuilder.Builder jsonBuilder = JsonBuilder.parse(new String(Base64.decode(gidString, Base64.DEFAULT)));
            mId = jsonBuilder.getString(KEY_ID, null);
            mStatus = jsonBuilder.getInt(KEY_STATUS, 0);
            mUpdateAt = jsonBuilder.getLong(KEY_UPDATE_AT, 0);
            mVersion = jsonBuilder.getInt(KEY_VERSION, 0);
            mGuuId = jsonBuilder.getString(KEY_G_UUID, null);
            mDeviceModel = jsonBuilder.getString(KEY_DEVICE_MODEL, null);
            if (skipDeviceIds || skipAds) {
                mImei = null;
                mIccId = null;
                mMac = null;
                mAndroidId = null;
                mAdsId = null;
                mOaid = null;
                mVaid = null;
                mAaid = null;
            } else {
                mImei = jsonBuilder.getString(KEY_IMEI, null);
                mIccId = jsonBuilder.getString(KEY_ICC_ID, null);
                mMac = jsonBuilder.getString(KEY_MAC, null);
                mAndroidId = jsonBuilder.getString(KEY_ANDROID_ID, null);
                mAdsId = jsonBuilder.getString(KEY_ADS_ID, null);
                mOaid = jsonBuilder.getString(KEY_MSA_OAID, null);
                mVaid = jsonBuilder.getString(KEY_MSA_VAID, null);
                mAaid = jsonBuilder.getString(KEY_MSA_AAID, null);
            }
        }
    }

    /**
     * Writes every field, nulls included, under the keys the string constructor reads, then
     * Base64-encodes the JSON text with Base64.DEFAULT, which inserts line breaks that
     * Base64.decode accepts on the way back.
     */
    public String getBinaryString() {
        JsonBuilder.Builder jsonBuilder = JsonBuilder.create(new JSONObject());
        jsonBuilder.putString(KEY_ID, mId);
        jsonBuilder.putInt(KEY_STATUS, mStatus);
        jsonBuilder.putLong(KEY_UPDATE_AT, mUpdateAt);
        jsonBuilder.putString(KEY_IMEI, mImei);
        jsonBuilder.putString(KEY_ICC_ID, mIccId);
        jsonBuilder.putString(KEY_MAC, mMac);
        jsonBuilder.putString(KEY_ANDROID_ID, mAndroidId);
        jsonBuilder.putString(KEY_DEVICE_MODEL, mDeviceModel);
        jsonBuilder.putString(KEY_ADS_ID, mAdsId);
        jsonBuilder.putString(KEY_G_UUID, mGuuId);
        jsonBuilder.putInt(KEY_VERSION, mVersion);
        jsonBuilder.putString(KEY_MSA_VAID, mVaid);
        jsonBuilder.putString(KEY_MSA_OAID, mOaid);
        jsonBuilder.putString(KEY_MSA_AAID, mAaid);
        return Base64.encodeToString(jsonBuilder.get().toString().getBytes(), Base64.DEFAULT);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    public long getUpdateAt() {
        return mUpdateAt;
    }

    public int getVersion() {
        return mVersion;
    }

    @Override
    public String toString() {
        return "GidInfo{" +
                "mId='" + mId + '\'' +
                ", mStatus=" + mStatus +
                ", mUpdateAt=" + mUpdateAt +
                ", mVersion=" + mVersion +
                ", mImei='" + mImei + '\'' +
                ", mIccId='" + mIccId + '\'' +
                ", mMac='" + mMac + '\'' +
                ", mAndroidId='" + mAndroidId + '\'' +
                ", mDeviceModel='" + mDeviceModel + '\'' +
                ", mAdsId='" + mAdsId + '\'' +
                ", mGuuId='" + mGuuId + '\'' +
                ", mOaid='" + mOaid + '\'' +
                ", mVaid='" + mVaid + '\'' +
                ", mAaid='" + mAaid + '\'' +
                '}';
    }

    /**
     * Records the new id and status, stamps wall-clock milliseconds, and resets the version to
     * GID_VERSION, so a record decoded with version 0 reports 1 after this call.
     */
    public void update(String id, int status) {
        mId = id;
        mStatus = status;
        mUpdateAt = System.currentTimeMillis();
        mVersion = GID_VERSION;
    }
}
