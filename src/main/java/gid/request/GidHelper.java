/*
 * Process-wide static state and logic for the GID: a weakly cached GidInfo read from the secure
 * preference store, a map of extend job details, and the scheduling of refresh work. refreshGid is
 * the main path. It guards on version, retry stage and a one-second debounce, replaces any pending
 * GidRefreshTask, posts it, and then calls refreshIfNeeded. On a first launch, refreshIfNeeded
 * keeps rescheduling itself every 1030 ms while the Android ID, or on Android P and later the
 * OAID, is missing, and calls refreshGid with reboot set once a stored value exists. checkDevice
 * compares the stored model with Build.MODEL once per process and remembers a mismatching id in
 * lastModel for getGidInfo.
 */
package gid.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.content.Switcher;
import com.renvozo.library.analytics.gid.GidExtendResult;
import com.renvozo.library.analytics.gid.GidInfo;

import storage.config.AnalyticsConfig;
import storage.listener.EventSink;
import storage.listener.Factory;
import storage.listener.TaskInfo;
import app.log.Logger2;
import analytics.permission.PermissionUtils;
import storage.prefs.GidKeys;
import analytics.location.prefs.PreferenceStore;
import app.thread.MainTaskQueue;
import app.device.info.FileUtils;
import app.device.info.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class GidHelper {
    /**
     * Held weakly so the collector can drop it; getGidInfo rebuilds the info from the secure store
     * when the referent is gone, and clearCachedInfo forces that rebuild.
     */
    public static WeakReference<GidInfo> cachedInfo;
    public static String cachedGid;
    /**
     * checkDevice sets this once it reaches the model comparison, so the comparison happens at
     * most once per process.
     */
    public static boolean modelChecked = false;
    /**
     * Id of the GID whose stored model did not match Build.MODEL. getGidInfo compares freshly
     * built infos against it and clears it once a loaded id differs.
     */
    public static volatile String lastModel = "";
    /**
     * Time of the last refresh that refreshGid actually started; used for its one-second debounce.
     */
    public static long lastActiveTime;
    /**
     * The single pending refresh task. It is replaced under the class lock in refreshGid after
     * being removed from both queues.
     */
    public static Runnable refreshTask;
    public static final Factory infoProvider = new Factory() {
        @Override
        public TaskInfo create(AnalyticsConfig config , boolean withRefresh) {
            // A refresh is started only when the caller asks for one and config reports online.
            return getGidInfoAndRefresh(config , withRefresh && config.isOnline());
        }
    };

    public static String getGid() {
        return cachedGid;
    }

    public static void setGid(String gid) {
        cachedGid = gid;
    }

    public static Factory getDataProvider() {
        return infoProvider;
    }

    /**
     * Only registers the listener with GidStatistics under the key; nothing is sent here.
     */
    public static void postData(String key, EventSink listener) {
        GidStatistics.registerListener(key, listener);
    }

    /**
     * In-memory copy of the cache file; once it is non-empty, later reads skip the file.
     */
    public static String cachedFileContent = "";

    /**
     * 从缓存的文件中读取数据
     */
    public static String loadCachedContent(Context context) {
        if (!TextUtils.isEmpty(cachedFileContent)) {
            return cachedFileContent;
        }
        if (context == null) {
            return cachedFileContent;
        }
        File file = new File(context.getFilesDir(), "mta_g_1650858146891");
        String result = FileUtils.readFile(file, 256);
        cachedFileContent = result;
        // If the read yields null the caller gets an empty string, and because TextUtils.isEmpty
        // treats null as empty, the next call reads the file again.
        return result == null ? "" : result;
    }

    /**
     * Writes the same file that loadCachedContent reads but does not touch cachedFileContent, so a
     * non-empty in-memory copy already loaded keeps being returned.
     */
    public static void saveToFile(Context context, String text) {
        File file = new File(context.getFilesDir(), "mta_g_1650858146891");
        FileUtils.writeFile(file, text, 256);
    }

    /**
     * Memoized answer of isFirstLaunch; null until the marker file has been checked in this
     * process.
     */
    public static Boolean firstLaunch = null;
    /**
     * Attempt budget for refreshIfNeeded. It is decremented on each pass that gets past the early
     * checks and forced to -1 once the info is complete. Passes stop when it drops below zero, so
     * starting at 3 allows passes at 3, 2, 1 and 0, four in all.
     */
    public static short retryCount = 3;

    /**
     * 重试刷新
     *
     * @param config
     */
    public static void retryRefresh(AnalyticsConfig config) {
        // 尝试刷新一次
        refreshIfNeeded(config);
    }

    /**
     * 根据请求的结果更新拉取的gid设备纬度标签
     *
     * @param result GidExtendResult 的协议
     * @param append 是否增量拉取
     */
    public static void updateExtendDetails(GidExtendResult result, boolean append) {
        // A null result or null response list is ignored and the current map is left untouched.
        if (result == null || result.getResponse() == null) {
            Logger2.debug("GidHelper", "input data is null");
            return;
        }
        List<GidExtendResult.GidExtendJobDetail> details = result.getResponse();
        // Entries are written under the class lock and keyed by detail type, so a later detail
        // with the same type overwrites an earlier one.
        synchronized (GidHelper.class) {
            if (append) {
                // 增量更新
                for (GidExtendResult.GidExtendJobDetail detail : details) {
                    extendDetails.put(detail.getType(), detail);
                }
            } else {
                // 非增量拉取的，为了保证完全更新，需要清空全部的缓存
                extendDetails.clear();
                for (GidExtendResult.GidExtendJobDetail detail : details) {
                    extendDetails.put(detail.getType(), detail);
                }
            }
        }
        Logger2.debug("GidHelper", "g-e update:" + extendDetails);
    }

    /**
     * 拉取Gid到的维度标签
     *
     * @param config
     */
    public static void fetchExtend(AnalyticsConfig config) {
        // Each guard logs and returns: no config, GID control denied by privacy, or the network
        // switch off. Only after all three pass is the fetch queued.
        if (config == null) {
            Logger2.warn("GidHelper", "g e can't get by ct null");
            return;
        }

        if (!config.isControlAllowed(PrivacyControl.C_GID)) {
            Logger2.warn("GidHelper", "g e can't get by p");
            return;
        }

        if (!config.isEnabled(Switcher.NETWORK)) {
            Logger2.warn("GidHelper", "g e can't get by n sw");
            return;
        }

        // The network work runs in GidExtendTask on MainTaskQueue, not on the caller's thread.
        MainTaskQueue.getInstance().post(new GidExtendTask(config));
    }

    @NonNull
    public static GidInfo getGidInfo(AnalyticsConfig config) {
        // The cached object is returned as long as it is reachable, so the lastModel handling
        // below runs only when a new info is built.
        if (cachedInfo != null) {
            GidInfo value = cachedInfo.get();
            if (value != null) {
                return value;
            }
        }
        PreferenceStore store = config.getSecureStore();
        String id = store.getString(GidKeys.GID);
        // Built from the stored GID plus the config's isStarted and isTracking flags.
        GidInfo info = new GidInfo(id, config.isStarted(), config.isTracking());

        // Example: after checkDevice stores id A in lastModel, a rebuilt info with id A gets
        // update("", status). If the stored id is now B, lastModel is reset and B is kept as read.
        if (!TextUtils.isEmpty(lastModel)) {
            if (TextUtils.equals(lastModel, info.getId())) {
                info.update("", info.getStatus());
            } else {
                lastModel = "";
            }
        }
        cachedInfo = new WeakReference<>(info);
        return info;
    }

    public static void checkDevice(final AnalyticsConfig config) {
        if (config == null) {
            Logger2.info("GidHelper", "check device failure!");
            return;
        }
        GidInfo info = getGidInfo(config);
        // With no stored model there is nothing to compare against.
        if (info == null || TextUtils.isEmpty(info.mDeviceModel)) {
            return;
        }
        if (modelChecked) {
            return;
        }
        modelChecked = true;
        // On a mismatch, the id is recorded in lastModel, the current info is updated with an
        // empty value, and the cache file is emptied on MainTaskQueue.
        if (TextUtils.equals(info.mDeviceModel, Build.MODEL)) {
            // 机型匹配了
            return;
        } else {
            // 机型没匹配,补发，然后更新一下
            lastModel = info.getId();
            info.update("", info.getStatus());
            MainTaskQueue.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    Context context = config.getContext();
                    // Without a context there is no files directory, so the file is left as it is.
                    if (context == null) {
                        Logger2.error("GidHelper", "fatal error ctx is " + context);
                        return;
                    }
                    GidHelper.saveToFile(context, "");
                }
            });
        }
    }

    public static void checkAndRefresh(AnalyticsConfig config) {
        // 在app启动就执行校验，增加校验，谨防安装GID错位
        checkDevice(config);
        // checkDevice runs first, so a model mismatch is already recorded when refreshGid reads
        // the info.
        refreshGid(config, false);
    }

    /**
     * When true, refreshGid calls without reboot return early, tracking failure code 1003 if no
     * GID is known yet.
     */
    public static boolean skipRefresh;

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public static void refreshGid(AnalyticsConfig config, boolean reboot) {
        if (config == null) {
            Logger2.error("GidHelper", "Can't not run teemo now");
            return;
        }
        // Fast mode follows the privacy flag and is set before any early return.
        RetryPolicy.getInstance().setFastMode(config.isPrivacyAllowed());
        GidInfo current = getGidInfo(config);
        // 本地版本更高时取消刷新
        if (current.getVersion() > 1) {
            // The refresh is abandoned when the stored info's version is above 1.
            Logger2.info("GidHelper", "Cancel refresh current version(%s) less than local(%s).", 1, current.getVersion());
            return;
        }

        // A reboot call from refreshIfNeeded bypasses both skipRefresh and an active retry stage.
        if (!reboot) {
            if (skipRefresh || RetryPolicy.getInstance().hasValidStage()) {
                if (TextUtils.isEmpty(current.getId())) {
                    // 失败。
                    GidStatistics.trackGetGidFail(1003, 2, RetryPolicy.getInstance().getStage(), "");
                }
                return;
            }
        }
        // Debounce that applies to reboot calls too: with lastActiveTime at 5000 ms, a call at
        // 5800 returns (tracking code 1002 if there is no GID), while one at 6000 proceeds.
        if (System.currentTimeMillis() - lastActiveTime < 1000) {
            // 一秒之内的不判断。
            if (TextUtils.isEmpty(current.getId())) {
                // 失败。
                GidStatistics.trackGetGidFail(1002, 2, RetryPolicy.getInstance().getStage(), "");
            }
            return;
        }
        lastActiveTime = System.currentTimeMillis();

        synchronized (GidHelper.class) {
            // The earlier task is removed from both ThreadUtils and MainTaskQueue before the new
            // one takes its place.
            if (refreshTask != null) {
                ThreadUtils.removeCallbacks(refreshTask);
                MainTaskQueue.getInstance().removeCallbacks(refreshTask);
            }
            refreshTask = new GidRefreshTask(config);
        }
        // The retry policy is reset before the new task is posted.
        RetryPolicy.getInstance().reset();
        ThreadUtils.post(refreshTask);
        Logger2.debug("GidHelper", "Gid updater started with LAST_ACTIVE_TIME:" + lastActiveTime);

        // Checks whether first-launch identifiers are still missing; a reboot refresh it triggers
        // passes through the same debounce.
        refreshIfNeeded(config);
    }

    /**
     * Decided once per process by a marker file: if the file is absent, this is a first launch and
     * the file is created; if present, it is not. A null config or context returns false without
     * caching.
     */
    public static boolean isFirstLaunch(AnalyticsConfig config) {
        boolean first;
        if (firstLaunch != null) {
            first = firstLaunch;
            return first;
        }
        if (config == null) {
            return false;
        }
        Context ctx = config.getContext();
        if (ctx == null) {
            return false;
        }
        File file = new File(ctx.getFilesDir(), "mta_g_f_b_1650858146891");
        if (file.exists()) {
            firstLaunch = false;
        } else {
            firstLaunch = true;
            // A failed create is only logged; the cached answer stays true for this process.
            try {
                file.createNewFile();
            } catch (IOException e) {
                Logger2.warn("GidHelper", "", e);
            }
        }
        return firstLaunch;
    }

    public static void refreshIfNeeded(@NonNull final AnalyticsConfig config) {
        /*
             需要对当前的GID状态进行判断，如果存在缺失，则需要
             进行重新的信息判定
             */
        if (config == null) {
            Logger2.warn("GidHelper", "tctx null, not need check");
            return;
        }
        // 判断是不是在重试的范围内 重试有个数的限制
        if (retryCount < 0) {
            Logger2.warn("GidHelper", "all retry end, not need refresh");
            return;
        }
        // 判断数据是不是第一次
        if (!isFirstLaunch(config)) {
            Logger2.warn("GidHelper", "not f b, not need check");
            return;
        }
        // 隐私策略或权限不允许时不刷新
        if (config.isStarted() || config.isTracking() || !config.isControlAllowed(PrivacyControl.C_GID) || !PermissionUtils.hasPermission(config, "GidHelper")) {
            // Started or tracking states also stop the refresh here, alongside the privacy control
            // and permission checks.
            Logger2.warn("GidHelper", "don't have the permission, not need refresh");
            return;
        }

        // retryRefresh calls straight back into this method, so each delayed post is another pass
        // through all these guards.
        final Runnable action = new Runnable() {
            @Override
            public void run() {
                retryRefresh(config);
            }
        };
        GidInfo gidInfo = getGidInfo(config);
        if (gidInfo == null) {
            MainTaskQueue.getInstance().postDelayed(action, 1030);
            // 延迟一个时间直接进行下一次的重试
            return;
        }
        // Complete means an Android ID and, on Android P and later, an OAID; below P the OAID is
        // not required. Setting retryCount to -1 ends all later passes.
        if (!TextUtils.isEmpty(gidInfo.mAndroidId) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !TextUtils.isEmpty(gidInfo.mOaid))) {
            Logger2.error("GidHelper", "info full, not need refresh!");
            retryCount = -1;
            return;
        }
        // The budget is spent before the store lookups, whether or not this pass leads to a
        // refresh.
        retryCount--;
        boolean retry = false;
        // 如果其中有一者为空，证明还有重试的必要
        PreferenceStore store = config.getSecureStore();
        // If the info lacks the Android ID but the store has one, a refresh is worth doing. If the
        // store lacks it too, the pass posts a 1030 ms retry and returns without looking at the
        // OAID.
        if (TextUtils.isEmpty(gidInfo.mAndroidId)) {
            String androidId = store.getString(GidKeys.ANDROID_ID);
            if (TextUtils.isEmpty(androidId)) {
                // 延迟一个时间直接进行下一次的重试
                MainTaskQueue.getInstance().postDelayed(action, 1030);
                return;
            } else {
                retry = true;
            }
        }

        // Same check for the OAID, only on P and later. This branch can post a delayed retry and
        // still leave retry true from an Android ID found above, in which case both happen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && TextUtils.isEmpty(gidInfo.mOaid)) {
            String oaid = store.getString(GidKeys.OAID);
            if (TextUtils.isEmpty(oaid)) {
                MainTaskQueue.getInstance().postDelayed(action, 1030);
            } else {
                retry = true;
            }
        }
        // A reboot refresh skips the skipRefresh and retry stage checks in refreshGid.
        if (retry) {
            refreshGid(config, true);
        }
    }

    /**
     * Extend job details keyed by type; updateExtendDetails either merges into the map or replaces
     * all of it, under the class lock.
     */
    public static Map<String, GidExtendResult.GidExtendJobDetail> extendDetails = new ArrayMap<>(4);

    public static GidInfo getGidInfoAndRefresh(AnalyticsConfig config, boolean allowRefresh) {
        // Returns the info read before checkAndRefresh posts any refresh work.
        GidInfo info = getGidInfo(config);

        if (allowRefresh) {
            checkAndRefresh(config);
        }
        return info;
    }

    public static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        GidHelper.enabled = enabled;
    }

    public static void clearCachedInfo() {
        cachedInfo = null;
    }

    public static volatile boolean updating;

    public static void uploadData(String eventId) {
        GidStatistics.setDebugConfig(eventId);
    }
}
