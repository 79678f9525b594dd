/*
 * Runs one-time startup for the camera stack on the main thread. It applies the switches' log
 * flag, stores the switches and application in AppState, then gets the InitJob list from
 * CameraJobFactory and runs each job's UI-thread step with the TagSource whose label matches that
 * job's config name. Jobs that report background work are queued in list order. When background
 * work is allowed, they run one after another on a single BackgroundInitThread; otherwise the
 * queue and config list go to scheduleBackgroundJobs and setConfigList. The initialized flag is
 * checked both outside and inside a lock on the class, so repeat calls return early.
 */
package camera.init

import android.app.Application
import androidx.annotation.MainThread
import androidx.annotation.NonNull
import app.camera.util2.CameraLog
import app.camera.util2.DebugLog
import app.state.AppState
import render.util.Clock
import render.util.TimeUtil
import java.util.LinkedList

class CameraInitializer {

    companion object {

        private const val TAG = "MTCameraInitializer"

        /**
         * Volatile so that the unlocked first check in initInternal sees a write made under the
         * lock by another thread; it turns true once all main-thread steps have run, not when
         * background steps finish.
         */
        @Volatile
        private var initialized = false

        fun isInitialized(): Boolean {
            return initialized
        }

        /**
         * This is a second way to allow the background thread, besides the allowBackground
         * argument; nothing in this class sets it, so it stays false.
         */
        private var backgroundAllowed: Boolean = false



        /**
         * Written only in the branch where no background thread is started.
         */
        @Volatile
        private var configList: List<TagSource>? = null

        private fun markBackgroundStarted(started: Boolean) {
        }

        private fun scheduleBackgroundJobs(list: LinkedList<InitJob>) {
        }

        private fun setConfigList(config: List<TagSource>?) {
            configList = config
        }

        /**
         * Public, so a caller can also set it back to false, after which the next initInternal
         * runs every job again.
         */
        fun setInitialized(initialized: Boolean) {
            this.initialized = initialized
        }

        private fun prepare(application: Application) {

        }

        private fun isBackgroundAllowed() : Boolean  {
            return backgroundAllowed
        }


        /**
         * Always passes allowBackground = true, so any job with background work runs on the
         * background thread.
         */
        @MainThread
        public fun init(
            application: Application,
            initConfigList: List<TagSource>,
            @NonNull globalDebugSwitchBuilder: GlobalDebugSwitchBuilder
        ) {
            initInternal(
                application,
                initConfigList,
                globalDebugSwitchBuilder,
                true
            )
        }

        @MainThread
        fun initInternal(

            application: Application,
            initConfigList: List<TagSource>,
            @NonNull globalDebugSwitchBuilder: GlobalDebugSwitchBuilder,
            allowBackground: Boolean
        ) {
            // Fast path without the lock: a repeat call returns before touching logging or
            // AppState.
            if (isInitialized()) {
                if (CameraLog.isEnabled()) {
                    CameraLog.logInfo(TAG, "init has called, ignore")
                }
                return
            }

            // Checked again under the class lock because two threads can both pass the first
            // check; only the first thread to enter runs the jobs.
            synchronized(CameraInitializer::class.java) {
                if (isInitialized()) {
                    if (CameraLog.isEnabled()) {
                        CameraLog.logInfo(TAG, "init has called, ignore")
                    }
                    return
                }

                // The log switch is applied first so that every verbose log below follows the
                // caller's setting.
                val logEnabled = globalDebugSwitchBuilder.logEnabled
                CameraLog.setEnabled(logEnabled)
                DebugLog.setLogEnabled(logEnabled)

                prepare(application)
                val initStart = Clock.now()
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "init")
                }


                // Stored before the jobs are created, so any job reading AppState in doOnUIThread
                // already sees the switches and context.
                AppState.getInstance().config = globalDebugSwitchBuilder
                AppState.getInstance().context = application

                // 获取所有 InitJob
                val instance: CameraJobFactory = CameraJobFactory.getInstance()
                val initJobList = instance.createInitJobs()
                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "init main jobs:" + initJobList.size + " ")
                }

                // 后台 InitJob 队列
                val backgroundList: LinkedList<InitJob> = LinkedList<InitJob>()
                // 遍历 InitJob 队列，执行主线程，并且将含有后台任务的 InitJob 放入后台队列中
                for (job in initJobList) {
                    val startTime = TimeUtil.now()
                    // The process name is always empty. A false result means the job did no work,
                    // so no cost is logged, but its background work is still checked below.
                    if (job.doOnUIThread(
                            "",
                            application,
                            findConfig(job.getConfigName(), initConfigList)
                        )
                    ) {
                        val cost = TimeUtil.convert(TimeUtil.now() - startTime)
                        if (CameraLog.isEnabled()) {
                            CameraLog.logVerbose(
                                TAG,
                                "main job " + job.name() + " cost time:" + cost
                            )
                        }
                    }
                    // backgroundList keeps initJobList's order, so background steps run in the
                    // same order as the main steps.
                    if (job.hasBackgroundJob("")) {
                        backgroundList.add(job)
                    }
                }


                // Set before the background thread starts, so isInitialized() can be true while
                // background jobs are still running.
                setInitialized(true)

                if (CameraLog.isEnabled()) {
                    CameraLog.logVerbose(TAG, "backgrounds jobs:" + backgroundList.size)
                }

                // 设置后台 InitJob
                if (backgroundList.size > 0 && (allowBackground || isBackgroundAllowed())) {
                    markBackgroundStarted(true)
                    BackgroundInitThread(
                        backgroundList,
                        TAG,
                        globalDebugSwitchBuilder,
                        application,
                        initConfigList,
                        allowBackground
                    ).start()
                } else {
                    scheduleBackgroundJobs(backgroundList)
                    setConfigList(initConfigList)
                }

                // The logged cost covers only the main-thread part and excludes the background
                // jobs.
                if (CameraLog.isEnabled()) {
                    val endTime = Clock.now()
                    val cost = endTime - initStart
                    CameraLog.logVerbose(
                        TAG,
                        "init end(on main thread) cost time:" + Clock.convert(
                            cost
                        )
                    )
                }
            }
        }

        /**
         * Runs on BackgroundInitThread. Each job's background step gets the TagSource matched by
         * its config name, or null. Jobs run in sequence on that one thread, so an exception from
         * one job stops the jobs after it.
         */
        private fun initBackgroundJobs(
            backgroundList: LinkedList<InitJob>, application: Application,
            initConfigList: List<TagSource>?

        ) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "initBackgroundJob")
            }
            for (job in backgroundList) {
                val startTime = TimeUtil.now()
                if (job.doOnBackgroundThread(
                        "",
                        application,
                        findConfig(job.getConfigName(), initConfigList)
                    )
                ) {
                    val cost = TimeUtil.convert(TimeUtil.now() - startTime)
                    if (CameraLog.isEnabled()) {
                        CameraLog.logVerbose(
                            TAG,
                            "background job " + job.name() + " cost time:" + cost
                        )
                    }
                }
            }

            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "init background job end")
            }
        }

        /**
         * Linear search that returns the first TagSource whose label equals name; a null list or
         * no match gives null.
         */
        fun findConfig(
            name: String?,
            initConfigList: List<TagSource>?
        ): TagSource? {
            if (initConfigList != null) {
                for (tagSource in initConfigList) {
                    if (tagSource.getLabel() == name) {
                        return tagSource
                    }
                }
            }
            return null
        }

        /**
         * 后台线程
         */
        private class BackgroundInitThread(
            private val backgroundList: LinkedList<InitJob>,
            name: String,
            globalDebugSwitchBuilder: GlobalDebugSwitchBuilder,
            application: Application,
            initConfigList: List<TagSource>,
            allowBackground: Boolean
        ) :
            Thread(name) {
            private val application: Application = application
            private val initConfigList: List<TagSource> = initConfigList

            /**
             * The thread is named with TAG. super.run() does nothing here because no Runnable was
             * given, so run only executes the queued background jobs.
             */
            override fun run() {
                super.run()
                initBackgroundJobs(backgroundList, application, initConfigList)
            }
        }

    }

}
