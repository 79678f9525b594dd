/*
 * Process-wide entry point that loads the channel config map once and wraps it as EvaInfo, for
 * build information, and as a ChannelProvider, for the channel name. getChannelConfig uses
 * double-checked locking on the volatile configCache, so the APK and assets are read once per
 * successful load. evaInfo and channelInfo are cached in plain static fields without the lock.
 * readJsonAndXml matters only on the first config load; later calls get the cached map whatever
 * flag they pass.
 */
package app.eva.channel;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.eva.R;

import java.io.File;
import java.util.Map;

public final class Eva {
    public static final Object LOCK = new Object();
    public static volatile Map<String, Object> configCache;
    public static EvaInfo evaInfo;
    public static ChannelProvider channelInfo;

    @NonNull
    public static EvaInfo getEvaInfo(@NonNull Context context) {
        return getOrCreateEvaInfo(context, true);
    }

    public static EvaInfo getOrCreateEvaInfo(@NonNull Context context, boolean readJsonAndXml) {
        if (evaInfo == null) {
            /*
             * 运行时读取 apk 中写入的数据和 channel/appconfig.json，合并结果；若无，则读取 channel/appconfig.xml
             */
            Map<String, Object> config = getChannelConfig(context, readJsonAndXml);
            evaInfo = new EvaInfoMap(config);
        }
        return evaInfo;
    }

    /**
     * 获取 channel
     *
     * @param context the context
     * @return the channel
     */
    @Nullable
    public static String getChannel2(@NonNull Context context) {
        return getChannelInfo(context).getChannel();
    }

    /**
     * 获取渠道信息对象
     *
     * @param context the context
     * @return the channel info
     */
    @NonNull
    public static ChannelProvider getChannelInfo(@NonNull Context context) {
        return getOrCreateChannelInfo(context, true);
    }

    @NonNull
    public static ChannelProvider getOrCreateChannelInfo(@NonNull Context context, boolean readJsonAndXml) {
        if (channelInfo == null) {
            Map<String, Object> config = getChannelConfig(context, readJsonAndXml);
            channelInfo = new MapChannelInfo(config);
        }
        return channelInfo;
    }

    public static Map<String, Object> getChannelConfig(@NonNull Context context, boolean readJsonAndXml) {
        if (configCache == null) {
            synchronized (LOCK) {
                if (configCache == null) {
                    try {
                        boolean verifyEnabled = isVerifyEnabled(context, readJsonAndXml);
                        // The package resource path is the installed APK file, which holds the
                        // payload block.
                        configCache = ChannelConfigReader.readChannelConfig(context, new File(context.getPackageResourcePath()), verifyEnabled);
                    } catch (Exception e) {
                        // On failure configCache stays null, so the next call tries loading again.
                        Log.e("Eva", "getChannelConfig failed.", e);
                    }
                }
            }
        }
        return configCache;
    }

    public static boolean isVerifyEnabled(Context context, boolean readJsonAndXml) {
        // Despite its name, this flag only gates verification: false turns it off, and true defers
        // to the eva_is_verify boolean resource.
        if (!readJsonAndXml) return false;
        return context.getResources().getBoolean(R.bool.eva_is_verify);
    }
}
