/*
 * Measures app launch phases and turns them into one "app_start_stat" metric report.
 * startLaunchCheck hooks activity lifecycle callbacks on the Application and schedules
 * checkLaunchTimeout 500 ms later on the main thread, which decides whether the launch counts as
 * cold. The first started activity then stamps appInitTimestamp, and the first window focus change
 * of the first created activity stamps firstActivityTimestamp. Phase timestamps are shared
 * volatile fields where 0 means not recorded, and buildReport subtracts pairs of them into
 * durations. The listener gets onReady when the app goes to the background before the main page
 * shows, or when an activity pauses after home data has loaded.
 */
package com.renvozo.library.appcia.launch

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import androidx.annotation.RestrictTo
import androidx.annotation.WorkerThread
import androidx.appcompat.view.WindowCallbackWrapper
import app.report.launch.LaunchGate
import app.log.Logger2
import app.report.ReportProvider
import app.report.SizeCallback
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashSet
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
class AppLaunchRecorderImpl :
    LaunchGate,
    ReportProvider,
    Application.ActivityLifecycleCallbacks {

    /**
     * Receives onReady from onEnterBackground and notifyPaused; while null, nothing is notified.
     */
    private var listener: SizeCallback? = null

    /**
     * Makes onActivityCreated install the window callback wrapper for the first created activity
     * only.
     */
    @Volatile
    private var hasActivityCreated = false

    private var application: Application? = null

    /**
     * For every timestamp field, 0 means the phase was not seen; buildReport emits a duration only
     * when its starting stamp is positive.
     */
    @Volatile
    private var appInitTimestamp: Long = 0

    @Volatile
    private var splashShowTimestamp: Long = 0

    @Volatile
    private var activityStartTimestamp: Long = 0

    @Volatile
    private var adLoadTimestamp: Long = 0

    @Volatile
    private var adReadyTimestamp: Long = 0

    @Volatile
    private var adShowTimestamp: Long = 0

    @Volatile
    private var adEnterTimestamp: Long = 0

    @Volatile
    private var adEndTimestamp: Long = 0

    @Volatile
    private var mainInitTimestamp: Long = 0

    @Volatile
    private var mainLoadDataTimestamp: Long = 0

    @Volatile
    private var mainLoadDataEndTimestamp: Long = 0

    @Volatile
    private var mainShowTimestamp: Long = 0

    @Volatile
    private var mainRenderStartTimestamp: Long = 0

    @Volatile
    private var mainRenderEndTimestamp: Long = 0

    @Volatile
    private var firstActivityTimestamp: Long = 0

    /**
     * Reported as ad_type. buildReport overwrites it with 4 when no ad show span was measured, and
     * lifts 0 or 4 to 5 when one was.
     */
    @Volatile
    private var adType = 0

    @Volatile
    private var isInBackground = false

    /**
     * Set by checkLaunchTimeout; recordAppInit stamps appInitTimestamp only once this is true.
     */
    @Volatile
    private var isColdLaunch = false

    /**
     * Hash codes of currently started activities. The size going from 0 to 1 means foreground, and
     * going back to empty means background.
     */
    private var startedActivityIds = HashSet<Int>(8)

    /**
     * Extra named durations copied into the report's data object as they are; entries with empty
     * keys are skipped.
     */
    @Volatile
    private var consumeTimeMap = ConcurrentHashMap<String, Long>()

    @Volatile
    private var defaultPage = 1

    @Volatile
    private var isEnabled = AtomicBoolean(true)

    @Volatile
    private var hasAppInited = AtomicBoolean(false)

    /**
     * Reported as function. It starts at 1 and changes only while still 1, so whichever of cold
     * launch (4) or background (3) happens first sticks.
     */
    @Volatile
    private var launchType = 1

    /**
     * Gap in ms between appInitTimestamp and activityStartTimestamp above which checkLaunchTimeout
     * treats the launch as cold.
     */
    private val launchTimeoutMillis = 5000

    /**
     * True when enabled and either the main page has shown or the app went to the background
     * before it did; any earlier call logs and returns false.
     */
    override fun isReady() = when {
        !isEnabled.get() -> false
        isInBackground || mainShowTimestamp > 0 -> true
        else -> {
            Logger2.info("lanuch", "Not ready now!")
            false
        }
    }

    /**
     * Builds an envelope with one list item whose info holds launch metadata and whose data holds
     * durations. Each duration is clampToInt of end minus start and is written only when positive
     * and its start is set, so missing phases drop out instead of showing 0. Building the report
     * also rewrites adType.
     */
    @WorkerThread
    override fun buildReport(): JSONObject {
        return JSONObject().apply {
            put(ReportProvider.KEYS.eventKey(), "app_start_stat")
            put(ReportProvider.KEYS.typeKey(), "metric")
            val list = JSONArray()
            val itemObj = JSONObject()
            // Inside this block, this is the info object, which is later stored in itemObj under
            // the info key.
            JSONObject().apply {
                put("event_source", 1)
                put("sdk_version", "3005002")
                put("function", launchType.toString())
                val data = JSONObject()
                for ((key, value) in consumeTimeMap) {
                    if (!TextUtils.isEmpty(key)) {
                        data.put(key, value)
                        Logger2.debug("lanuch", "consumeTimeEvent: $key:$value")
                    }
                }
                put("default_page", defaultPage)
                val clSplashAppStartTime =
                    clampToInt(splashShowTimestamp - appInitTimestamp)
                if (clSplashAppStartTime > 0 && appInitTimestamp > 0) {
                    data.put("startup_time", clSplashAppStartTime)
                }
                val clamAdLoadTime = clampToInt(adReadyTimestamp - adLoadTimestamp)
                if (clamAdLoadTime > 0 && adLoadTimestamp > 0) {
                    data.put("ad_load_time", clamAdLoadTime)
                }
                val clamAdShowTime = clampToInt(adEndTimestamp - adShowTimestamp)
                // Prefers the span up to adEnterTimestamp over the span up to adEndTimestamp.
                // Example: adShow 2000, adEnter 2800, adEnd 3500 gives 800.
                if (clamAdShowTime > 0 && adShowTimestamp > 0) {
                    data.put(
                        "ad_show_time",
                        if (adEnterTimestamp > 0) clampToInt(adEnterTimestamp - adShowTimestamp) else clamAdShowTime
                    )
                    if (adType == 0 || adType == 4) {
                        adType = 5
                    }
                } else {
                    adType = 4
                }
                put("ad_type", adType)
                // Picks a span by which render stamps exist: both gives end minus start, only
                // start gives mainShow minus start, only end gives end minus mainInit, and neither
                // gives mainShow minus mainInit. Example: mainInit 2000 and mainShow 2600 with no
                // render stamps gives 600.
                val renderTime = if (mainRenderStartTimestamp > 0 && mainRenderEndTimestamp > 0) {
                    clampToInt(mainRenderEndTimestamp - mainRenderStartTimestamp)
                } else if (mainRenderStartTimestamp > 0) {
                    clampToInt(mainShowTimestamp - mainRenderStartTimestamp)
                } else if (mainRenderEndTimestamp > 0) {
                    clampToInt(mainRenderEndTimestamp - mainInitTimestamp)
                } else {
                    clampToInt(mainShowTimestamp - mainInitTimestamp)
                }
                if (renderTime > 0 && (mainInitTimestamp > 0 || mainRenderStartTimestamp > 0)) {
                    data.put("homepage_render_time", renderTime)
                }
                val clamAppStartAllTime = clampToInt(mainShowTimestamp - appInitTimestamp)
                if (clamAppStartAllTime > 0 && appInitTimestamp > 0) {
                    // Total launch time leaves out the gap between leaving the ad and starting the
                    // main page. Example: appInit 1000, adEnter 3000, mainInit 3500, mainShow 4200
                    // gives 3200 − 500 = 2700.
                    data.put(
                        "app_start_all_time",
                        if (adEnterTimestamp > 0 && mainInitTimestamp - adEnterTimestamp > 0) clampToInt(
                            clamAppStartAllTime - (mainInitTimestamp - adEnterTimestamp)
                        ) else clamAppStartAllTime
                    )
                }
                val loadTime = clampToInt(mainLoadDataEndTimestamp - mainLoadDataTimestamp)
                if (loadTime > 0 && mainLoadDataTimestamp > 0) {
                    data.put("homepage_load_time", loadTime)
                }
                val firActTime = clampToInt(firstActivityTimestamp - appInitTimestamp)
                if (firActTime > 0 && appInitTimestamp > 0) {
                    data.put("first_activity_time", firActTime)
                }
                //封装json
                list.put(itemObj)
                // itemObj was already added to list just above; the array holds that same object,
                // so these later puts still appear in the output.
                itemObj.put(ReportProvider.KEYS.infoKey(), this)
                itemObj.put(ReportProvider.KEYS.dataKey(), data)
            }
            put(ReportProvider.KEYS.listKey(), list)
            Logger2.debug("lanuch", "report over")
            Logger2.debug(
                "lanuch",
                "splashShowTimestamp:" + splashShowTimestamp + ",appInitTimestamp:" + appInitTimestamp + ",adReadyTimestamp:" + adReadyTimestamp + ",adLoadTimestamp:" + adLoadTimestamp + ",adEnterTimestamp:" + adEnterTimestamp + ",adEndTimestamp:" + adEndTimestamp + ",mainRenderStartTimestamp:" + mainRenderStartTimestamp + ",mainRenderEndTimestamp:" + mainRenderEndTimestamp + ",adShowTimestamp:" + adShowTimestamp + ",mainShowTimestamp:" + mainShowTimestamp + ",mainInitTimestamp:" + mainInitTimestamp + ",mainLoadDataEndTimestamp:" + mainLoadDataEndTimestamp + ",mainLoadDataTimestamp:" + mainLoadDataTimestamp + ",default_page:" + defaultPage + ",launchType:" + launchType
            )
            // Here this is the outer envelope, so the whole report is traced.
            Logger2.trace("lanuch", null, "json:$this")
        }
    }

    override fun notifyReady() {
        ReportProvider.registry.register(this)
    }

    /**
     * Activities started before this call are not counted. checkLaunchTimeout runs 500 ms later,
     * so a first activity started within that window has already set hasAppInited.
     */
    override fun startLaunchCheck(context: Context) {
        // Follows the app's activities from here on (release unregisters it).
        application = context.applicationContext as? Application
        // If the application context is not an Application, no callbacks are registered and no
        // lifecycle stamps are taken.
        application?.registerActivityLifecycleCallbacks(this)
        Handler(Looper.getMainLooper()).postDelayed({ checkLaunchTimeout() }, 500)
    }


    /**
     * Runs when the started-activity count goes from 0 to 1. It marks the app as initialised every
     * time, but stamps appInitTimestamp only for a cold launch with no earlier stamp, so later
     * returns to the foreground keep the first value.
     */
    fun recordAppInit() {
        hasAppInited.getAndSet(true)
        if (isColdLaunch && appInitTimestamp <= 0 && activityStartTimestamp <= 0) {
            appInitTimestamp = SystemClock.elapsedRealtime()
        }
    }

    /**
     * 判断是否超时
     */
    private fun checkLaunchTimeout() {
        // No activity started within the first 500 ms: the launch is treated as cold and
        // appInitTimestamp is cleared, so the next recordAppInit sets it.
        if (!hasAppInited.get() && activityStartTimestamp == 0L) {
            isColdLaunch = true
            if (launchType == 1) {
                launchType = 4
            }
            appInitTimestamp = 0
        }
        // A start stamp more than launchTimeoutMillis after init moves init up to the start.
        // Example: appInit 1000 and activityStart 7000 give 6000 > 5000, so appInit becomes 7000.
        if (activityStartTimestamp > 0 && appInitTimestamp > 0) {
            val delta = activityStartTimestamp - appInitTimestamp
            if (delta > launchTimeoutMillis) {
                isColdLaunch = true
                if (launchType == 1) {
                    launchType = 4
                }
                appInitTimestamp = activityStartTimestamp
            }
        }
    }

    fun onEnterBackground() {
        // Counts as a launch cut short by backgrounding only if the main page never showed;
        // isReady then returns true.
        if (mainShowTimestamp <= 0) {
            isInBackground = true
            if (launchType == 1) {
                launchType = 3
            }
            // Read once into a local, so the null check and the call use the same listener.
            val sizeCallback = listener
            sizeCallback?.onReady()
        }
    }

    /**
     * 回调这个已经结束
     */
    fun notifyPaused() {
        // A pause before home data has finished loading is ignored.
        if (mainLoadDataEndTimestamp > 0) {
            listener?.onReady()
        }
    }

    fun setListener(listener: SizeCallback?) {
        this.listener = listener
    }

    override fun release() {
        application?.unregisterActivityLifecycleCallbacks(this)
        // Clearing the set means a later registration starts counting from zero.
        startedActivityIds.clear()
    }

    @SuppressLint("RestrictedApi")
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // The unlocked check skips the lock for later activities; the second check inside the lock
        // keeps two concurrent first calls from both wrapping.
        if (hasActivityCreated) return
        synchronized(this) {
            if (hasActivityCreated) return
            hasActivityCreated = true
        }
        try {
            val callback = activity.window.callback
            if (callback != null) {
                // Catches the first focus change of this window. After stamping
                // firstActivityTimestamp it puts the original callback back. A focus change while
                // in the background is passed through without stamping, and the wrapper stays in
                // place.
                activity.window.callback = object : WindowCallbackWrapper(callback) {
                    override fun onWindowFocusChanged(hasFocus: Boolean) {
                        super.onWindowFocusChanged(hasFocus)
                        if (!isInBackground && firstActivityTimestamp <= 0) {
                            firstActivityTimestamp = SystemClock.elapsedRealtime()
                            activity.window.callback = callback
                        }
                    }
                }
            } else {
                Logger2.warn("lanuch", "awc is " + activity.window.callback)
            }
        } catch (e: Throwable) {
            Logger2.error("lanuch", e, "register failure")
        }
    }

    override fun onActivityPaused(activity: Activity) {
        notifyPaused()
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
        // The set ignores duplicates, so starting an activity that is already started does not
        // change the count.
        startedActivityIds.add(activity.hashCode())
        if (startedActivityIds.size == 1) {
            recordAppInit()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        startedActivityIds.remove(activity.hashCode())
        if (startedActivityIds.isEmpty()) {
            onEnterBackground()
        }
    }

    /**
     * Non-positive differences become 0, which buildReport treats as missing.
     */
    fun clampToInt(value: Long): Int {
        return if (value <= 0) 0 else value.toInt()
    }
}
