/*
 * Fills a request parameter map with common app, device and network fields. addCommonParams always
 * passes one static CommonParamsModel, so cached values are shared by every caller in the process.
 * doAddParams reads every value first, then writes each under a fixed key, skipping any that are
 * empty.
 */
package com.renvozo.pay.internal.network.request.params;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.pay.errors.NetworkUtils;

import java.util.Map;

public class CommonParamsUtils {

    private static final String OS_PLATFORM_VALUE = "android";

    /**
     * Lives for the whole process, so a value cached once is reused for all later requests.
     */
    private static final CommonParamsModel mCommonParamsModel = new CommonParamsModel();

    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private CommonParamsUtils() {
        throw new UnsupportedOperationException();
    }

    public static void addCommonParams(@NonNull Context context, @NonNull Map<String, String> map) {
        doAddParams(context, mCommonParamsModel, map);
    }

    /**
     * Empty or null values are left out rather than sent blank; a non-empty value overwrites any
     * entry already under that key, while an empty one leaves it untouched.
     */
    private static void addParam(String key, String value, Map<String, String> paramsArr) {
        if (!TextUtils.isEmpty(value)) {
            paramsArr.put(key, value);
        }
    }

    private static void doAddParams(@NonNull Context context,
                                    @NonNull CommonParamsModel paramsModel,
                                    @NonNull Map<String, String> paramsArr) {
        final String language = paramsModel.readLanguage();
        final String version = paramsModel.readVersion();
        final int mtCrmVersion = paramsModel.readBuild();
        final String channelId = paramsModel.readChannelId();
        final String bundleId = paramsModel.readPkgName();
        final String appName = paramsModel.readDisplayName(context);
        final String model = paramsModel.readModel();
        final String os = paramsModel.readOs();
        addParam("language", language, paramsArr);
        addParam("version", version, paramsArr);
        addParam("model", model, paramsArr);
        addParam("os", os, paramsArr);
        addParam("osplatform", OS_PLATFORM_VALUE, paramsArr);
        // The network type is read fresh on every call and not cached in the model.
        addParam("network", NetworkUtils.getNetworkType(context), paramsArr);
        addParam("channel", channelId, paramsArr);
        // A build of 0 or less becomes an empty string and so is omitted; for example 0 is dropped
        // and 312 is sent as "312".
        addParam("build", mtCrmVersion > 0 ? mtCrmVersion + "" : "", paramsArr);
        addParam("bundleid", bundleId, paramsArr);
        addParam("displayname", appName, paramsArr);
        addParam("sdk_version", "3.6.0", paramsArr);
    }

}
