/*
 * Lazily gathers app and device values for request parameters, caching each in a field after its
 * first non-empty read. Each reader checks its field and calls DeviceInfo or PayCache only while
 * the field is still empty, or zero for the build, so an empty result is fetched again on the next
 * call. Fields start as empty strings, not null, so the TextUtils.isEmpty checks need no separate
 * null test.
 */
package com.renvozo.pay.internal.network.request.params;

import android.content.Context;
import android.text.TextUtils;

import pay.api.PayLauncher;
import app.state.holder.PayCache;
import lib.mobile.pay.internal.util.DeviceInfo;

public class CommonParamsModel {
    private String mLanguage = "";
    private String mVersion = "";
    private String mChannelId = "";
    private int mBuild = 0;
    private String mPkgName = "";
    private String mDisplayName = "";
    private String mModel = "";
    private String mOs = "";

    /**
     * A version code of 0 counts as not yet read, so a real 0 is queried again on every call.
     */
    public int readBuild() {
        if (mBuild == 0) {
            mBuild = DeviceInfo.getVersionCode(PayLauncher.appContext);
        }
        return mBuild;
    }

    /**
     * Takes the session id from PayCache; once non-empty it stays cached even if the session later
     * changes.
     */
    public String readChannelId() {
        if (TextUtils.isEmpty(mChannelId)) {
            mChannelId = PayCache.getInstance().getSessionId();
        }
        return mChannelId;
    }

    /**
     * The Context is only used on a read that finds the field empty; later calls ignore the
     * argument.
     */
    public String readDisplayName(Context context) {
        if (TextUtils.isEmpty(mDisplayName)) {
            mDisplayName = DeviceInfo.getDisplayName(context);
        }
        return mDisplayName;
    }

    public String readLanguage() {
        if (TextUtils.isEmpty(mLanguage)) {
            mLanguage = DeviceInfo.getLanguage();
        }
        return mLanguage;
    }

    public String readModel() {
        if (TextUtils.isEmpty(mModel)) {
            mModel = DeviceInfo.getModel();
        }
        return mModel;
    }

    public String readOs() {
        if (TextUtils.isEmpty(mOs)) {
            mOs = DeviceInfo.getOsName();
        }
        return mOs;
    }

    public String readPkgName() {
        if (TextUtils.isEmpty(mPkgName)) {
            mPkgName = DeviceInfo.getPackageName(PayLauncher.appContext);
        }
        return mPkgName;
    }

    public String readVersion() {
        if (TextUtils.isEmpty(mVersion)) {
            mVersion = DeviceInfo.getVersionName(PayLauncher.appContext);
        }
        return mVersion;
    }
}
