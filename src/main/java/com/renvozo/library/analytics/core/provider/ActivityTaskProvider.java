/*
 * Takes page lifecycle calls through insert URIs whose "key" is "pid:hashCode" and keeps a
 * per-process page state in the static pageCache. Each create, start, stop and destroy becomes a
 * PageRecord for the static scheduler, whose returned app state goes through onAppStateChanged and
 * is reported as a transition code. When the scheduler is in state 1, a stop is deferred as a
 * PageInvisibleDelayRunnable, and a later start or destroy runs it first so the scheduler sees the
 * calls in order. A delete on the crash path stores a crash event and closes every page the dead
 * process left in the cache.
 */
package com.renvozo.library.analytics.core.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;
import android.util.Log;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.analytics.event.AppLifecycleObserver;
import app.device.model.EventInfo2;
import app.device.info.FileUtils;
import teemo.database.EventStore;
import analytics.collector.EventBuilder;
import analytics.reporting.TeemoLogger;
import analytics.executor.AnalyticsExecutor;
import internal.lib.track.analytics.page.task.PageRecord;
import internal.lib.track.analytics.page.task.PageTaskCache;
import internal.lib.track.analytics.page.task.PageTaskScheduler;
import internal.lib.track.analytics.page.task.ProviderAuthorities;

import java.io.File;

/**
 *  跨进程记录页面生命周期，并据此计算应用的前后台状态。
 */
public final class ActivityTaskProvider extends ContentProvider {

    private static final String TAG = "ActivityTaskProvider";

    /**
     * Match codes registered in onCreate; insert serves all of them except CRASH, which only
     * delete accepts.
     */
    private static final int CREATE = 1;
    private static final int DESTROY = 2;
    private static final int START = 3;
    private static final int STOP = 4;

    private static final int CRASH = 5;

    private static final int SET_REFERRER = 6;

    private static final int AUTO_EVENT = 7;


    /**
     * Unregistered paths match UriMatcher.NO_MATCH, so insert falls through to its exception for
     * them.
     */
    public final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Static, so every provider instance shares one page cache; handlers store 1 on create and
     * stop, 2 on start, and remove the entry with 0 on destroy.
     */
    public static final PageTaskCache pageCache = new PageTaskCache();

    public static final PageTaskScheduler scheduler = new PageTaskScheduler();

    /**
     * Last app state returned by the scheduler, starting at 0; onAppStateChanged compares each new
     * state against it.
     */
    public static int appState = 0;

    public static boolean persistEnabled = false;

    /**
     * Deferred stop that has not run yet, or null; it is read and replaced while holding this
     * provider's monitor.
     */
    public Runnable pendingRunnable;

    /**
     * In-memory copy of the "tm_f_l_ac_i" file, filled on first read and then returned without
     * touching disk.
     */
    public static String cachedActivityKey;

    public static PageTaskScheduler getScheduler() {
        return scheduler;
    }

    public static Runnable getPendingRunnable(ActivityTaskProvider provider) {
        return provider.pendingRunnable;
    }

    /**
     * Returns the runnable it stored so the caller can chain the assignment.
     */
    public static Runnable setPendingRunnable(ActivityTaskProvider provider, Runnable runnable) {
        provider.pendingRunnable = runnable;
        return runnable;
    }

    /**
     * Checks the cache without a lock, then again under the class lock, and only reads the file
     * when both checks find null; a null Context returns null without caching anything.
     */
    @WorkerThread
    public static String getCachedActivityKey(Context ctx) {
        // 读取持久化的activity的key
        String tmp = cachedActivityKey;
        if (tmp != null) {
            return tmp;
        }
        synchronized (ActivityTaskProvider.class) {
            tmp = cachedActivityKey;
            if (tmp != null) {
                return tmp;
            }
        }
        if (ctx == null) {
            return null;
        }
        // The value read from the file is cached, so later calls skip the disk once this returns a
        // non-null value.
        synchronized (ActivityTaskProvider.class) {
            File f = new File(ctx.getFilesDir(), "tm_f_l_ac_i");
            return cachedActivityKey = FileUtils.readString(f);
        }
    }

    /**
     * 应用状态变化
     *
     * @param provider Provider
     * @param nowState new App state
     */
    public static void applyAppState(ActivityTaskProvider provider, int nowState) {
        provider.onAppStateChanged(nowState);
    }

    public static void setPersistEnabled(boolean enabled) {
        persistEnabled = enabled;
    }

    public static String peekCachedActivityKey() {
        return cachedActivityKey;
    }

    @Override
    public boolean onCreate() {
        Log.i(TAG, "On Create with pid:" + Process.myPid());
        final Context ctx = getContext();
        final String authority = ProviderAuthorities.getAuthority(ctx);
        uriMatcher.addURI(authority, "create", CREATE);
        uriMatcher.addURI(authority, "destroy", DESTROY);
        uriMatcher.addURI(authority, "start", START);
        uriMatcher.addURI(authority, "stop", STOP);
        uriMatcher.addURI(authority, "crash", CRASH);
        uriMatcher.addURI(authority, "setStartSource", SET_REFERRER);
        uriMatcher.addURI(authority, "setAutoEventParams", AUTO_EVENT);

        // Posted to AnalyticsExecutor so the scheduler flush runs later through the executor
        // instead of inside onCreate.
        flushScheduler();

        return true;
    }

    public final void flushScheduler() {
        AnalyticsExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                getScheduler().flush();
            }
        });
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only insert and delete do work here; query, getType and update throw.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // The key carries the caller's pid and page hash; "1234:5678" gives pid 1234 and hash
        // 5678, "1234" fails the length check, "a:5" fails parsing, and extra parts as in "1:2:3"
        // are ignored. A valid key is required even for the start-source and auto-event paths,
        // which do not use it.
        int match = uriMatcher.match(uri);
        TeemoLogger.debug(TAG, "OnAction:%s with:%s", match, uri);
        String uriKey = uri.getQueryParameter("key");
        if (uriKey == null) {
            TeemoLogger.warn(TAG, "Missing key with:%s", uri);
            return null;
        }
        String[] strs = uriKey.split(":");
        if (strs.length < 2) {
            TeemoLogger.warn(TAG, "Invalid key:%s", uriKey);
            return null;
        }
        int pid;
        int hashCode;
        try {
            pid = Integer.parseInt(strs[0]);
            hashCode = Integer.parseInt(strs[1]);
        } catch (NumberFormatException e) {
            TeemoLogger.warn(TAG, "Invalid key:%s", uriKey);
            return null;
        }
        switch (match) {
            case CREATE:
                return handleCreate(pid, hashCode, values);
            case DESTROY:
                return handleDestroy(pid, hashCode, values);
            case START:
                return handleStart(pid, hashCode, values);
            case STOP:
                return handleStop(pid, hashCode, values);
            case SET_REFERRER:
                return handleSetStartSource(values);
            case AUTO_EVENT:
                String autoEvent = uri.getQueryParameter("event");
                return handleAutoEvent(autoEvent, values);
        }
        // Reached for CRASH and unmatched paths.
        throw new UnsupportedOperationException("Unsupported URL " + uri);
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        // Here the key is the pid alone; a missing key makes parseInt throw NumberFormatException,
        // giving -1, while pid 0 or any path other than crash gives -2.
        int match = uriMatcher.match(uri);
        TeemoLogger.debug(TAG, "OnDelete:%s with:%s", match, uri);
        String uriKey = uri.getQueryParameter("key");
        int pid;
        try {
            pid = Integer.parseInt(uriKey);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
        if (pid == 0 || match != CRASH) {
            return -2;
        }
        String summary = uri.getQueryParameter("summary");
        String detail = uri.getQueryParameter("detail");
        // The crash event is stored only when both texts are present; page cleanup below runs
        // either way.
        if (summary != null && detail != null) {
            EventBuilder builder = new EventBuilder();
            builder.setEventName("crash_info");
            builder.setTimestamp(System.currentTimeMillis());
            builder.setEventType(5);
            builder.setPriority(1);
            builder.addParam("summary", summary);
            builder.addParam("detail", detail);
            EventInfo2 eventInfo = builder.build();
            EventStore.insertEvent(getContext(), eventInfo);
        }
        SparseIntArray array = pageCache.getProcessPages(pid);
        if (array == null) {
            return 0;
        }
        // One shared set of values for the synthetic calls: the current time and empty name and
        // intent, with no "fullname" entry, so the record gets null for it.
        ContentValues values = new ContentValues();
        values.put("time", System.currentTimeMillis());
        values.put("name", "");
        values.put("intent", "");
        int size = array.size();
        for (int index = 0; index < size; index++) {
            int activityKey = array.keyAt(index);
            int activityState = array.valueAt(index);
            // A page in state 0 is just dropped; a started page (2) is stopped first so the
            // scheduler sees it become invisible before its destroy; any other page is destroyed
            // directly.
            if (activityState == 0) {
                pageCache.remove(pid, activityKey, 0);
            } else {
                if (activityState == 2) {
                    //发现未调用stop的情况
                    handleStop(pid, activityKey, values);
                }
                handleDestroy(pid, activityKey, values);
            }
        }
        TeemoLogger.warn(TAG, "Destroy %s page on crash.", size);
        // The count includes state-0 entries that were only removed.
        return size;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Cache size and state before and after the change go into both the PageRecord and the
     * returned URI, so the caller sees the same figures the scheduler got.
     */
    public final Uri handleCreate(final int pid, final int id, ContentValues values) {
        int preSize = pageCache.size();
        int preState = pageCache.update(pid, id, 1, 0);
        int nowSize = pageCache.size();
        PageRecord pageRecord = buildPageRecord(id, preSize, nowSize, preState, 1, values);

        final int appState = scheduler.onPageCreate(pageRecord);
        onAppStateChanged(appState);
        return buildReturnUri(preSize, nowSize, preState, 1);
    }

    public final Uri handleDestroy(final int pid, final int id, ContentValues values) {
        int preSize = pageCache.size();
        int preState = pageCache.remove(pid, id, 0);
        final int nowSize = pageCache.size();

        // Any deferred stop runs before this destroy's record reaches the scheduler, keeping stop
        // ahead of destroy.
        flushPendingRunnable("onDestroy");

        PageRecord pageRecord = buildPageRecord(id, preSize, nowSize, preState, 0, values);

        final int appState = scheduler.onPageDestroy(pageRecord);
        onAppStateChanged(appState);
        return buildReturnUri(preSize, nowSize, preState, 0);
    }

    /**
     * Does nothing unless persistence is on and the record has pageInfo; the write runs later on
     * AnalyticsExecutor.
     */
    public final void cachePageRecord(PageRecord pageRecord) {
        if (!persistEnabled || pageRecord == null || pageRecord.pageInfo == null) {
            return;
        }
        final Context ctx = getContext();
        if (ctx == null) {
            TeemoLogger.debug(TAG, "ctx is null");
            return;
        }
        AnalyticsExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // Loads the previous run's value into cachedActivityKey before the file is
                // overwritten, so getCachedActivityKey keeps returning that earlier page while the
                // file holds the new one.
                if (peekCachedActivityKey() == null) {
                    // 读取上次的持久化数据
                    getCachedActivityKey(ctx);
                }
                TeemoLogger.debug(TAG, "current: " + pageRecord.pageInfo);
                File f = new File(ctx.getFilesDir(), "tm_f_l_ac_i");
                FileUtils.writeString(f, pageRecord.pageInfo);
            }
        });
    }

    public final Uri handleStart(final int pid, final int id, ContentValues values) {
        int preSize = pageCache.size();
        int preState = pageCache.update(pid, id, 2, 0);
        int nowSize = pageCache.size();
        PageRecord pageRecord = buildPageRecord(id, preSize, nowSize, preState, 2, values);

        // Any deferred stop is applied before this start reaches the scheduler.
        flushPendingRunnable("onStart");
        final int appState = scheduler.onPageStart(pageRecord);
        onAppStateChanged(appState);
        // Only a start is persisted; create, stop and destroy leave the file alone.
        cachePageRecord(pageRecord);
        return buildReturnUri(preSize, nowSize, preState, 2);
    }

    public final Uri handleStop(final int pid, final int id, ContentValues values) {
        int preSize = pageCache.size();
        // The cache drops back to state 1 at once, even when the scheduler is told later.
        int preState = pageCache.update(pid, id, 1, 0);
        int nowSize = pageCache.size();
        PageRecord pageRecord = buildPageRecord(id, preSize, nowSize, preState, 1, values);


        // 调度器处于状态 1 时，页面不可见的处理延后异步执行
        final PageTaskScheduler realScheduler = scheduler;
        // In state 1 the scheduler is not called now and onAppStateChanged waits for the runnable;
        // otherwise the stop is applied inline.
        if (realScheduler.getAppState() == 1) {
            TeemoLogger.warn(TAG, "PageInvisibleDelayRunnable submit with:[%s]", pageRecord);
            AnalyticsExecutor.getInstance().post(new PageInvisibleDelayRunnable(pageRecord));
        } else {
            final int appState = realScheduler.onPageStop(pageRecord);
            onAppStateChanged(appState);
        }
        return buildReturnUri(preSize, nowSize, preState, 1);
    }

    /**
     * Passes the start source to the scheduler; the returned URI shows an unchanged size with both
     * states 0.
     */
    public final Uri handleSetStartSource(ContentValues values) {
        int preSize = pageCache.size();
        PageTaskScheduler scheduler = ActivityTaskProvider.scheduler;
        scheduler.setStartSource(values.getAsString("startSource"));
        return buildReturnUri(preSize, preSize, 0, 0);
    }


    public final Uri handleAutoEvent(String event, ContentValues values) {
        int preSize = pageCache.size();
        PageTaskScheduler scheduler = ActivityTaskProvider.scheduler;
        // Only "app_start" and "app_end" reach the scheduler; any other or null event is ignored
        // but still gets a URI back.
        if (("app_start".equals(event))) {
            scheduler.onAppStart(values);
        } else if (("app_end").equals(event)) {
            scheduler.onAppEnd(values);
        }
        return buildReturnUri(preSize, preSize, 0, 0);
    }

    public final PageRecord buildPageRecord(int hashCode, int preSize, int nowSize, int preState, int nowState, ContentValues values) {
        // Values must carry "time"; getAsLong yields null when it is absent, and unboxing that
        // into a long throws.
        long timestamp = values.getAsLong("time");
        String name = values.getAsString("name");
        String intent = values.getAsString("intent");
        String fullName = values.getAsString("fullname");
        return new PageRecord(preSize, nowSize, preState, nowState, hashCode, name, intent, timestamp, fullName);
    }

    /**
     * Checks once without a lock and again under this provider's monitor, cancels the queued copy,
     * then runs it inline. The monitor is reentrant, so run() takes the same lock, finds itself
     * pending, clears the field, and a second flush does nothing.
     */
    public final void flushPendingRunnable(String who) {
        if (pendingRunnable != null) {
            synchronized (this) {
                if (pendingRunnable != null) {
                    AnalyticsExecutor.getInstance().removeCallbacks(pendingRunnable);
                    TeemoLogger.warn(TAG, "PageInvisibleDelayRunnable ahead with:[%s]", who);
                    pendingRunnable.run();
                }
            }
        }
    }

    /**
     * 根据新旧应用状态计算状态变化原因，并在有变化时上报
     *
     * @param nowState 新的状态
     */
    public final void onAppStateChanged(int nowState) {
        // appState is stored before the code is worked out, so even an unexpected jump becomes the
        // baseline for the next call.
        int preState = appState;
        appState = nowState;

        int appRst;
        // Example: 0→1 gives 101, 1→2 gives 102, 2→1 gives 103 and 1→0 gives 104. An unchanged
        // state gives 0 and is not reported; any other jump, such as 0→2, is logged as an error
        // and not reported.
        if (nowState == preState) {
            appRst = 0;
        } else if (preState == 0 && nowState == 1) {
            appRst = 101;
        } else if (preState == 1 && nowState == 2) {
            appRst = 102;
        } else if (preState == 2 && nowState == 1) {
            appRst = 103;
        } else if (preState == 1 && nowState == 0) {
            appRst = 104;
        } else {
            appRst = -1;
        }
        if (appRst == -1) {
            TeemoLogger.error(TAG, "App ChangedState calculate warring with:[%s, %s]", preState, nowState);
            return;
        }

        TeemoLogger.debug(TAG, "App ChangedState with:[%s, %s]->[%s]", preState, nowState, appRst);
        if (appRst != 0) {
            reportAppState(appRst);
        }
    }

    public final void reportAppState(int nowState) {
        // Exceptions from the observer are logged and swallowed so they never fail the insert or
        // delete that caused the change.
        try {
            AppLifecycleObserver.getInstance().onProviderKey(nowState);
        } catch (Exception e) {
            TeemoLogger.error(TAG, "", e);
        }
    }

    public final Uri buildReturnUri(int preSize, int nowSize, int preState, int nowState) {
        Context ctx = getContext();
        String uri = ProviderAuthorities.buildUri(ctx, "return");
        // Example: prevSize 0, nowSize 1, prevState 0, nowState 1 adds
        // "?prevSize=0&nowSize=1&prevState=0&nowState=1" to the base "return" URI.
        return Uri.parse(uri).buildUpon()
                .appendQueryParameter("prevSize", String.valueOf(preSize))
                .appendQueryParameter("nowSize", String.valueOf(nowSize))
                .appendQueryParameter("prevState", String.valueOf(preState))
                .appendQueryParameter("nowState", String.valueOf(nowState))
                .build();
    }


    /**
     * Building one registers it as the pending stop and replaces any earlier one; a replaced
     * runnable that has not run yet cancels itself when the executor reaches it, so only the
     * newest deferred stop reaches the scheduler.
     */
    public class PageInvisibleDelayRunnable implements Runnable {

        public final PageRecord pageRecord;

        public PageInvisibleDelayRunnable(PageRecord pageRecord) {
            this.pageRecord = pageRecord;
            synchronized (ActivityTaskProvider.this) {
                ActivityTaskProvider.setPendingRunnable(ActivityTaskProvider.this, this);
            }
        }

        @Override
        public void run() {
            // Checking and clearing under the lock means each runnable acts at most once, whether
            // the executor or flushPendingRunnable runs it; the scheduler call happens after the
            // lock is released.
            synchronized (ActivityTaskProvider.this) {
                if (ActivityTaskProvider.getPendingRunnable(ActivityTaskProvider.this) != this) {
                    TeemoLogger.info(TAG, "PageInvisibleDelayRunnable cancel:[Cache isn't self!]");
                    return;
                }
                ActivityTaskProvider.setPendingRunnable(ActivityTaskProvider.this, null);
            }
            //实际的从前台到后台的应用在此
            TeemoLogger.debug(TAG, "PageInvisibleDelayRunnable real operation:[%s]", pageRecord);
            int appState = getScheduler().onPageStop(pageRecord);
            ActivityTaskProvider.applyAppState(ActivityTaskProvider.this, appState);
        }
    }
}
