/*
 * Keeps the app's AB testing codes in a single AbRemoteCache held in cachedCodes. At init the
 * cache is loaded from teemo_ab.dat; server responses replace it, and AnalyticsExecutor writes it
 * back to disk. init stores the keys and mode, runs once past its guard, and then runs loadTask on
 * the calling thread or in the background. Readers go through getCodesWhenReady, which may wait on
 * LOCK until loadTask sets loaded and calls notifyAll. Lookups that report new joins post a
 * CodeJoinTask, and refresh or fetchFromServer start requests whose results come back through
 * ServerCallback into updateCodes.
 */
package ab.testing;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvozo.library.abtesting.ABTestingConstants;
import com.renvozo.library.abtesting.broadcast.AbTestingReceiver;
import com.renvozo.library.abtesting.broadcast.NetworkChangeReceiver2;
import com.renvozo.library.analytics.sdk.R;

import ab.testing.util.FileIo;
import com.sdk.library.abtesting.report.AbReporter;

import abtesting.ABTestingApi;

import analytics.executor.AnalyticsExecutor;
import analytics.reporting.TeemoLogger;

import app.control.TeemoContext;
import app.device.info.IdGenerator;
import app.device.info.ThreadUtils;
import app.thread.TaskQueue;

import teemo.database.EventStore;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * AB testing functionalities
 */
public class ABTestingManager extends ABTestingAgent {
    /**
     * Log tag shared by this class and ServerCallback.
     */
    public static final String TAG = "b";

    /**
     * Monitor for every assignment of cachedCodes and every ab_info save; getCodesWhenReady waits
     * on it and loadTask notifies on it.
     */
    public static final Object LOCK = new Object();

    // Config when initialization
    public volatile boolean initialized = false;
    /**
     * Set by init from the builder; loadTask and writeTask fall back to the TeemoContext context
     * when this is null.
     */
    public Context context;
    /**
     * Checked both before posting and inside the posted runnable, so repeated init calls register
     * at most one receiver.
     */
    public BroadcastReceiver connectivityReceiver;
    /**
     * Null until the first non-flag refresh, true while a fetch is in flight, and false after
     * retries run out or a result is notified; while true, non-flag refresh calls return false.
     */
    public Boolean startupRequested = null;
    /**
     * Predefined configs from the builder, wrapped in PredefinedData by loadTask and refreshTask.
     */
    public ABTestingConfig[] configs = null;
    /**
     * Decides whether loadTask runs inline in init and whether getCodesWhenReady may block.
     */
    public ABTestingConstants.INIT_MODES initMode = ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN;
    /**
     * Copied from builder.sandbox; when true, loadTask merges predefined data even into a cache
     * read from disk.
     */
    public boolean autoRefresh = false;

    // Authentication information
    public String appKey;
    /**
     * appKey, aesKey and aesVersion come from the builder; loadKeys replaces all three with
     * resource values when any one is empty or the version is zero or negative.
     */
    public String aesKey;
    public byte aesVersion;
    /**
     * Taken from builder.autoRefresh, false when that is null; selects the test resource keys and
     * is passed to ABTestingApi.setTestEnv.
     */
    public boolean testMode;

    /**
     * Null until loadTask or updateCodes publishes a cache; assignments happen under LOCK, while
     * reads do not lock.
     */
    public AbRemoteCache cachedCodes = null;

    /**
     * Wall-clock milliseconds of the last non-flag refresh, used for its 10 second throttle.
     */
    public long lastRequestTime = 0;
    /**
     * Set at the end of loadTask on every path, so getCodesWhenReady can return without touching
     * LOCK.
     */
    public volatile boolean loaded = false;

    public final Runnable loadTask = new Runnable() {
        @Override
        public void run() {
            // Get context
            Context ctx = context;
            // Prefers the context given to init and uses the TeemoContext one only when that is
            // null.
            TeemoContext teemoContext = TeemoContext.getInstance();
            if (ctx == null && teemoContext != null) {
                ctx = teemoContext.getContext();
            }

            // With no context the disk cannot be read, so an empty cache is installed; readers get
            // a non-null object, and loaded is still set below.
            if (ctx == null) {
                TeemoLogger.info(TAG, "load-disk: failed, AB init fatal error");
                // Fall back to an empty cache
                AbRemoteCache cache = new AbRemoteCache(Long.MAX_VALUE);
                synchronized (LOCK) {
                    cachedCodes = cache;
                }
            } else {
                boolean needRefresh = false;
                // Start time for the cost printed after loading.
                long elapsedTime = SystemClock.elapsedRealtime();
                // When AB testing is off, the else branch installs an empty cache and nothing is
                // read or written.
                if (AbStatusManager.isEnabled(ctx)) {
                    // AbRemoteCache: firstly load from disk
                    AbRemoteCache cache = AbRemoteCache.fromBytes(FileIo.readFile(ctx.getFileStreamPath("teemo_ab.dat")));
                    // A null result from fromBytes counts as no usable data, so a fresh cache is
                    // built and predefined configs are seeded into it.
                    if (cache == null) {
                        // no usable data on disk
                        cache = new AbRemoteCache(Long.MAX_VALUE);
                        // Predefined data needs a context, otherwise it is applied later by refreshTask
                        if (configs != null) {
                            if (teemoContext != null) {
                                cache.setPredefined(new PredefinedData(teemoContext, configs));
                            } else {
                                // Without a TeemoContext the predefined data cannot be built yet;
                                // needRefresh makes refreshTask run later instead of a plain
                                // write.
                                needRefresh = true;
                            }
                        }
                    }
                    synchronized (LOCK) {
                        // Published before predefined data is merged and codes are refreshed, so a
                        // reader that does not wait can see the cache before those steps finish.
                        cachedCodes = cache;
                    }
                    if (autoRefresh) {
                        if (teemoContext != null) {
                            cache.updatePredefined(new PredefinedData(teemoContext, configs));
                        } else {
                            needRefresh = true;
                        }
                    }
                    // Codes are rebuilt when the cache is invalid or stale, before payloads are
                    // taken, so the saved ab_info matches the refreshed codes.
                    if (!cache.isValid() || cache.needsRefresh()) {
                        // refresh codes when invalid or stale
                        cache.refreshCodes();
                    }
                    // Payload index 0 is the code string and index 1 the ab_info value;
                    // getTestCode also reads indexes 2 and 3.
                    String[] codes = cache.getPayloads();

                    // Write down to disk
                    TaskQueue taskQueue = AnalyticsExecutor.getInstance();
                    // refreshTask itself posts writeTask after merging, so exactly one of the two
                    // is queued here.
                    taskQueue.post(needRefresh ? refreshTask : writeTask);

                    // persist and notify
                    persistAndNotify(ctx, codes);
                } else {
                    // AB testing is disabled
                    AbRemoteCache cache = new AbRemoteCache(Long.MAX_VALUE);
                    synchronized (LOCK) {
                        cachedCodes = cache;
                    }
                }
                elapsedTime = SystemClock.elapsedRealtime() - elapsedTime;
                TeemoLogger.warn(TAG, "loading data cost: " + elapsedTime + "ms");
            }
            // loaded is written before LOCK is taken for notifyAll, so a waiter checking loaded
            // inside LOCK either sees true or is already waiting when notifyAll runs.
            loaded = true;

            synchronized (LOCK) {
                // Only these two modes ever wait in getCodesWhenReady, so the other modes have no
                // one to wake.
                if (initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_BG
                    || (initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN)) {
                    LOCK.notifyAll();
                }
            }
        }
    };

    /**
     * Applies predefined configs once a TeemoContext exists, then writes and notifies like
     * loadTask; if the context is still missing, it does nothing.
     */
    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            TeemoContext ctx = TeemoContext.getInstance();
            if (ctx == null) {
                TeemoLogger.info(TAG, "pre mixed fail!");
                return;
            }
            // mixin adjustment
            AbRemoteCache cache = cachedCodes;
            cache.updatePredefined(new PredefinedData(ctx, configs));

            // Write down to disk
            AnalyticsExecutor.getInstance().post(writeTask);

            // persist and notify
            persistAndNotify(ctx.getContext(), cache.getPayloads());
        }
    };


    /**
     * 写入抽样文件的任务
     */
    public final Runnable writeTask = new Runnable() {
        @Override
        public void run() {
            // Serializes the current cache into teemo_ab.dat on the executor thread, resolving the
            // context the same way loadTask does.
            Context ctx = context;
            if (ctx == null) {
                TeemoContext teemoContext = TeemoContext.getInstance();
                if (teemoContext != null) {
                    ctx = teemoContext.getContext();
                } else {
                    TeemoLogger.debug(TAG, "writeToDiskTask: failed, context is empty");
                    return;
                }
            }
            // only logged, the task goes on
            if (ctx == null) {
                TeemoLogger.info(TAG, "w f as context is null");
            }

            // With AB testing off, nothing is written, so the file keeps its previous contents.
            if (!AbStatusManager.isEnabled(ctx)) {
                TeemoLogger.debug(TAG, "ABTesting off");
                return;
            }

            // May block until loading ends, because executor threads are not the main thread.
            AbRemoteCache cache = getCodesWhenReady();
            if (cache != null) {
                byte[] raw = cache.serialize();
                FileIo.writeFile(raw, ctx.getFileStreamPath("teemo_ab.dat"));
            }
        }
    };

    /**
     * 保存AB实验号并通知监听者
     *
     * @param ctx        上下文环境
     * @param extra_info 数据 extra_info[0] -> 实验码, extra_info[1] -> ab_info
     */
    public static void persistAndNotify(Context ctx, String[] extra_info) {
        // Holding LOCK keeps saves from the main thread and from the executor from interleaving.
        synchronized (LOCK) {
            // extra_info[1] becomes the global event parameter ab_info, stored through EventStore.
            EventStore.saveGlobalParam(ctx, "ab_info", extra_info[1]);
        }

        ABTestingListener listener = ABTesting.listener;
        if (listener != null) {
            // Notify the listener
            listener.onError(extra_info[0]);
        }

        // In sandboxed mode the code string is also reported through AbReporter.
        if (ABTesting.sandboxed) {
            AbReporter.reportCodes(ctx, extra_info[0]);
        }
    }

    @Override
    public int getIntValue(Context ctx, int[] ids, int defaultVal, boolean immediate) {
        // A null or empty id list, or AB testing being off, yields defaultVal without touching the
        // cache.
        if (ids == null || ids.length == 0) {
            return defaultVal;
        }

        if (!AbStatusManager.isEnabled(ctx)) {
            TeemoLogger.debug(TAG, "abt off");
            return defaultVal;
        }

        // lookupCode fills values[0] with the looked-up value or leaves it at defaultVal. Its
        // flags pick what is reported: index 2 gates the post and is the persist flag, index 1
        // adds values[0] as a monthly join, and index 3 adds it as an hourly join.
        boolean[] actives = new boolean[4];
        int[] values = new int[1]; // return value
        values[0] = defaultVal;

        // 若cache不为空，cacheCopy会引用cache
        AbCodeCache cacheCopy = null;
        AbCodeCache cache = getCodesWhenReady();
        if (cache != null) {
            cacheCopy = cache;
            actives = cache.lookupCode(ids, defaultVal, values, immediate);
        }

        // matched, left (hour, month), size & matched id
        if (!immediate && cacheCopy != null && actives[2]) {
            TaskQueue queue = AnalyticsExecutor.getInstance();
            queue.post(new CodeJoinTask(ctx, cacheCopy,
                (actives[1] ? new Integer[]{values[0]} : null), // month
                (actives[3] ? new Integer[]{values[0]} : null), // hour
                actives[2], ABTesting.debug, (cacheCopy == cache ? writeTask : null)));
        }
        return values[0];
    }

    @Override
    public String getTestCode(Context ctx, boolean encodeCode, boolean forceRefresh, int style) {
        // Every failure path returns the empty string rather than null.
        if (ctx == null) {
            TeemoLogger.error(TAG, "getABTestingCodeString context == null");
            return "";
        }
        String[] codes;
        if (!AbStatusManager.isEnabled(ctx)) {
            TeemoLogger.debug(TAG, "abt off");
            return "";
        }
        AbRemoteCache cache = getCodesWhenReady();
        if (cache == null) {
            return "";
        }
        // forceRefresh calls touch on the cache and queues a disk write before payloads are read.
        if (forceRefresh) {
            cache.touch();
            codes = cache.getPayloads();

            // write to disk
            TaskQueue queue = AnalyticsExecutor.getInstance();
            queue.post(writeTask);
        } else {
            codes = cache.getPayloads();
        }
        // Styles 0 to 2 and 4 to 6 go to cache.getCode. Style 3 reads payload 2 or 3, and any
        // other style reads payload 0 or 1, taking the odd index when encodeCode is true. For
        // example, style -1 with encodeCode false returns codes[0].
        switch (style) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5:
            case 6:
                return cache.getCode(style, encodeCode);
            case 3:
                return codes[encodeCode ? 3 : 2];
            default:
                return codes[encodeCode ? 1 : 0];
        }
    }

    @Override
    public void onResume(Context ctx) {
        // Replaces the codes with an empty cache, queues a write of that empty cache, zeroes
        // last_request_time and saves an empty ab_info.
        if (ctx == null) {
            return;
        }
        if (!AbStatusManager.isEnabled(ctx)) {
            TeemoLogger.debug(TAG, "abt off");
            return;
        }
        TeemoLogger.debug(TAG, "clear ABTestingCode from SharedPreferences == ");

        // The cache is replaced and written only if one was already published; the timestamp reset
        // and the notify run either way.
        if (cachedCodes != null) {
            synchronized (LOCK) {
                // clean the cache
                cachedCodes = new AbRemoteCache(Long.MAX_VALUE);
            }

            // erase disk data
            AnalyticsExecutor.getInstance().post(writeTask);
        }

        // 重置请求时间
        ctx.getApplicationContext().getSharedPreferences("sp_ab_testing", Context.MODE_MULTI_PROCESS)
            .edit().putLong("last_request_time", 0).apply();

        // Two empty strings clear ab_info and pass an empty code to the listener and reporter.
        persistAndNotify(ctx, new String[]{"", ""});
    }

    @Override
    public void setSwitchers(Context ctx, SparseBooleanArray switchers) {
        // Report type 3 is used when the caller gives none.
        setSwitchersWithType(ctx, switchers, 3);
    }

    @Override
    public void setSwitchersWithType(Context ctx, SparseBooleanArray switchers, int reportCodeType) {
        if (switchers == null) {
            return;
        }

        if (!AbStatusManager.isEnabled(ctx)) {
            TeemoLogger.debug(TAG, "abt off");
            return;
        }

        // mergeCodes fills these lists with ids newly joined this month and this hour; a true
        // result means something changed and a CodeJoinTask is needed.
        ArrayList<Integer> monthly_joined_ids = new ArrayList<>();
        ArrayList<Integer> hourly_joined_ids = new ArrayList<>();

        AbCodeCache cacheCopy = null;
        AbCodeCache cache = getCodesWhenReady();
        if (cache != null && cache.mergeCodes(switchers, reportCodeType, monthly_joined_ids, hourly_joined_ids)) {
            cacheCopy = cache;
        }

        // Changed switches are always persisted (persist true), with writeTask chained after the
        // reports.
        if (cacheCopy != null) {
            TaskQueue queue = AnalyticsExecutor.getInstance();
            queue.post(new CodeJoinTask(ctx, cacheCopy,
                monthly_joined_ids.toArray(new Integer[monthly_joined_ids.size()]), // month
                hourly_joined_ids.toArray(new Integer[hourly_joined_ids.size()]), // hour
                true, ABTesting.debug, (cacheCopy == cache ? writeTask : null)));
        }
    }

    @Override
    public void init(@NonNull ABTesting.Builder builder) {
        final ABTestingConstants.INIT_MODES initMode = builder.initMode;
        boolean autoRefresh = builder.sandbox;
        ABTestingConstants.ENV_P_TYPE pType = builder.envType;
        final boolean request = builder.secure;
        context = builder.context;
        // Everything up to the initialized check runs on each call, so a repeated init still
        // replaces context, testMode and the keys; everything after it runs only once.
        testMode = builder.autoRefresh != null ? builder.autoRefresh : false;

        appKey = builder.channel;
        aesKey = builder.appId;
        aesVersion = builder.flags;
        loadKeys(context);

        // The check and set of initialized happen together under the ABTesting class monitor, so
        // two threads calling init cannot both pass.
        synchronized (ABTesting.class) {
            if (initialized) { // Avoid being initialized many times!!!
                return;
            }
            initialized = true;
        }

        this.initMode = initMode;
        configs = builder.configs;
        this.autoRefresh = autoRefresh;
        ABTestingApi.setTestEnv(testMode);
        ABTestingApi.setPType(pType);
        AbStatusManager.setAppKey(appKey);

        // Load from disk
        if (initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN) {
            loadTask.run();
        } else {
            ThreadUtils.runInBackground(loadTask);
        }

        // The receiver is registered at runtime only on API 24 and above, always from the main
        // looper.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && connectivityReceiver == null) {
            // API 24+ : register the connectivity receiver at runtime
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (connectivityReceiver != null) {
                        return;
                    }
                    TeemoLogger.debug(TAG, "run: register connectivity receiver on API 24+");
                    connectivityReceiver = new NetworkChangeReceiver2();
                    try {
                        context.registerReceiver(connectivityReceiver,
                            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                    } catch (Exception e) {
                        TeemoLogger.info(TAG, "unable to register network-state-changed receiver");
                    }
                }
            });
        }

        // Local broadcasts for getting and requesting codes are handled by a new
        // AbTestingReceiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.renvozo.library.abtesting.ACTION_GET_ABTESTING_CODE");
        // Request to refresh AB Test status
        intentFilter.addAction("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE");
        LocalBroadcastManager.getInstance(context)
            .registerReceiver(new AbTestingReceiver(), intentFilter);

        // Set the application
        ABTesting.setApplication((Application) context.getApplicationContext());

        TeemoContext teemoContext = TeemoContext.getInstance();
        // If TeemoContext is ready, handlers are registered and status is updated at once;
        // otherwise the same steps are queued on AnalyticsExecutor.
        if (teemoContext != null && teemoContext.isInitialized()) {
            new AbTestingHandler().registerHandlers(teemoContext);
            // Update the AB status
            AbStatusManager.updateStatus(context, appKey);
            // When the builder's secure flag is set, init asks for fresh codes over the network by
            // broadcasting the request action.
            if (request) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE"));
                TeemoLogger.debug(TAG, "Request refresh ab code by network!");
            }
        } else {
            // Teemo is not initialized yet, so do it on the executor
            AnalyticsExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    TeemoContext ctx = TeemoContext.getInstance();
                    if (ctx != null) {
                        new AbTestingHandler().registerHandlers(ctx);
                    } else {
                        TeemoLogger.error(TAG, "t context is null");
                    }
                    // Update the AB status
                    AbStatusManager.updateStatus(context, appKey);
                    if (request) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("com.renvozo.library.abtesting.ACTION_REQUEST_ABTESTING_CODE"));
                        TeemoLogger.debug(TAG, "Request refresh ab code by network!");
                    }
                }
            });
        }
    }

    /**
     * 判断是否在使用此ABTesting中
     *
     * @param ctx 上下文环境
     * @param id  传入的测试id
     *
     * @return 使用此ABTesting为true, 否则为false
     */
    @Override
    public boolean isFlagEnabled(Context ctx, int id, boolean immediate) {
        // A null context, an id of zero or less, or AB testing being off gives false.
        if (ctx == null) {
            Log.e(TAG, "isInABTesting context == null");
            return false;
        } else if (id <= 0) {
            return false;
        }

        if (!AbStatusManager.isEnabled(ctx)) {
            TeemoLogger.debug(TAG, "abt off");
            return false;
        }

        boolean[] actives = new boolean[4];
        int[] lookupId = new int[1]; // id
        int[] values = new int[1]; // return value
        lookupId[0] = id;

        // 若cache不为空，cacheCopy会引用cache
        AbCodeCache cacheCopy = null;
        AbCodeCache cache = getCodesWhenReady();
        if (cache != null) {
            cacheCopy = cache;
            // Looks up a single id with default 0; the returned flags decide both the result and
            // the join reports.
            actives = cache.lookupCode(lookupId, 0, values, immediate);
        }

        // matched, left (hour, month), size & matched id
        if (!immediate && cacheCopy != null
            && (actives[2] || actives[2])) {
            AnalyticsExecutor.getInstance().post(new CodeJoinTask(ctx, cacheCopy,
                (actives[1] ? new Integer[]{values[0]} : null), // month
                (actives[3] ? new Integer[]{values[0]} : null), // hour
                true, ABTesting.debug, writeTask));
        }
        return actives[0] || actives[0];
    }

    @Override
    public boolean refresh(Context ctx, boolean pType, int retries, boolean flag) {
        if (ctx == null) {
            TeemoLogger.error(TAG, "requestABTestingCode context == null");
            return false;
        }
        // ABTesting.canRefresh can veto any refresh before other checks run.
        if (!ABTesting.canRefresh()) {
            return false;
        }
        // With flag set, only connectivity is checked; the throttle and the in-flight guard are
        // skipped, and the request uses isFirst false.
        if (flag) {
            if (!IdGenerator.isNetworkAvailable(ctx)) {
                return false;
            }
            fetchFromServer(ctx.getApplicationContext(), false, retries);
        } else {
            if (startupRequested != null && startupRequested) {
                return false;
            }
            // Throttle example: calls at 0 ms and 5000 ms leave 5000 ms below 10000, so the second
            // returns false.
            if (System.currentTimeMillis() - lastRequestTime < 10000) { // 10 seconds
                return false;
            }
            // The time is recorded before the first-startup network check, so even a call that
            // fails that check starts the 10 second window.
            lastRequestTime = System.currentTimeMillis();
            if (startupRequested == null) {
                startupRequested = false;
                if (!IdGenerator.isNetworkAvailable(ctx)) {
                    TeemoLogger.debug(TAG, "requestABTestingCode: no connection & first startup");
                    return false;
                }
            }
            // Request
            fetchFromServer(ctx, pType, retries);
        }

        return true;
    }

    @Override
    public long getLastRefreshTime(Context ctx) {
        // Returns 0 if no request has completed yet or after onResume has reset the value.
        return ctx.getApplicationContext()
            .getSharedPreferences("sp_ab_testing", Context.MODE_MULTI_PROCESS)
            .getLong("last_request_time", 0);
    }

    /**
     * <p>更新服务器ABTesting码
     *
     * @param ctx  上下文环境
     * @param data 服务器ABTesting测试码
     */
    public void updateCodes(Context ctx, String data) {
        if (ctx == null) {
            TeemoLogger.error(TAG, "setABTestingCodes context == null");
            return;
        }

        // Loads into the existing cache object, not a copy, and builds a new one only when none is
        // published.
        AbRemoteCache newCache = getCodesWhenReady();
        if (newCache == null) {
            // Generate a brand new AB code
            newCache = new AbRemoteCache();
        }
        // If parsing fails, the error is logged and nothing is published, written or notified.
        try {
            newCache.loadFromJson(new JSONObject(data), System.currentTimeMillis());
        } catch (Exception e) {
            TeemoLogger.error(TAG, e.toString());
            return;
        }

        synchronized (LOCK) {
            cachedCodes = newCache;
        }

        String[] extra_info = newCache.getPayloads();

        // Persist to disk
        AnalyticsExecutor.getInstance().post(writeTask);

        // Persist and notify, then store the request time
        persistAndNotify(ctx, extra_info);
        // The timestamp is stored only after a successful parse and notification.
        ctx.getApplicationContext().getSharedPreferences("sp_ab_testing", Context.MODE_MULTI_PROCESS)
            .edit().putLong("last_request_time", System.currentTimeMillis()).apply();
    }

    /**
     * 向http服务器发起ABTesting码请求
     *
     * @param ctx     上下文环境
     */
    public final void fetchFromServer(Context ctx, boolean isFirst, int retry) {
        // Each failed request retries with one fewer retry from ServerCallback, so retry 2 gives
        // at most three requests; a negative value stops at once and clears startupRequested.
        if (retry < 0) {
            startupRequested = false;
            return;
        }
        startupRequested = true;

        ABTestingApi.requestAB(ctx, new ServerCallback(ABTestingManager.this,
                retry, ctx, isFirst), isFirst, appKey, aesKey, aesVersion);
    }

    /**
     * Returns null before init. Once loaded is set, it returns the published cache. Before that, a
     * thread may wait for loadTask: any thread under BLOCK_IN_BG, or a thread other than the main
     * thread under BLOCK_IN_MAIN. All other threads return whatever cachedCodes holds, possibly
     * null.
     */
    public final AbRemoteCache getCodesWhenReady() {
        if (loaded) {
            return cachedCodes;
        } else {
            if (initialized) {
                if (initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_BG
                    || (initMode == ABTestingConstants.INIT_MODES.BLOCK_IN_MAIN && !ThreadUtils.isMainThread())) {
                    synchronized (LOCK) {
                        // Re-checking under LOCK avoids waiting for a notifyAll that already
                        // happened.
                        if (loaded) {
                            return cachedCodes;
                        }
                        try {
                            // A single wait with no loop; on interruption control falls through
                            // and returns the current cachedCodes.
                            LOCK.wait();
                            return cachedCodes;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return cachedCodes;
            } else {
                Log.e(TAG, "ABSDK is not initialized");
            }
            return null;
        }
    }

    public final void loadKeys(@NonNull Context context_) {
        Resources resources = context_.getResources();
        // The test or normal resource set is chosen by testMode, which init assigns before calling
        // this method.
        if (testMode) {
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(aesKey) || aesVersion <= 0) {
                appKey = resources.getString(R.string.teemo_test_app_key);
                aesKey = resources.getString(R.string.teemo_test_ab_aes_key);
                aesVersion = (byte) resources.getInteger(R.integer.teemo_test_ab_aes_version);
            }
        } else {
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(aesKey) || aesVersion <= 0) {
                appKey = resources.getString(R.string.teemo_app_key);
                aesKey = resources.getString(R.string.teemo_ab_aes_key);
                aesVersion = (byte) resources.getInteger(R.integer.teemo_ab_aes_version);
            }
        }
        TeemoLogger.warn(TAG, "st ab key: %s%s", appKey, testMode ? " in mode t" : " in mode n");
    }

    /**
     * AB实验上报任务
     */
    public static class CodeJoinTask implements Runnable {
        public AbCodeCache cache;
        public Context context;
        public Integer[] joinIds;
        public Integer[] hourlyJoinIds;
        public boolean debug;
        public boolean persist;
        public Runnable onFinish;

        public CodeJoinTask(Context ctx, AbCodeCache cache, Integer[] ids, Integer[] hours, boolean persist, boolean debug,
                     Runnable onFinish) {
            context = ctx;
            this.cache = cache;
            this.joinIds = ids;
            this.hourlyJoinIds = hours;
            this.persist = persist;
            this.debug = debug;
            this.onFinish = onFinish;
        }

        @Override
        public void run() {
            // Payloads are read when the task runs, not when it was posted, so reports carry the
            // code string current at that time.
            String[] extra_info = cache.getPayloads();
            int i = 0;
            if (persist) {
                ABTestingManager.persistAndNotify(context, extra_info);
            }
            if (joinIds != null) {
                for (i = 0; i < joinIds.length; i++) {
                    TeemoLogger.debug(TAG, "====== new joining: " + joinIds[i]);
                    // Monthly joins are reported with flags true and false; hourly joins below use
                    // false and the debug flag.
                    AbReporter.reportJoin(context, extra_info[0], joinIds[i], true, false);
                }
            }
            if (hourlyJoinIds != null) {
                for (i = 0; i < hourlyJoinIds.length; i++) {
                    TeemoLogger.debug(TAG, "====== new joining in this hour: " + hourlyJoinIds[i]);
                    AbReporter.reportJoin(context, extra_info[0], hourlyJoinIds[i], false, debug);
                }
            }
            // Callers pass writeTask here, so the cache is saved to disk after the reports.
            if (onFinish != null) {
                onFinish.run();
            }
        }
    }
}
