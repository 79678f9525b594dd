/*
 * Builds the list of camera initialisation jobs from seven fixed job classes, with one creator
 * method per class. createInitJobs calls the creators in a set order, and addNonNull keeps only
 * the jobs that were actually constructed. A class that fails to construct, for example because it
 * is absent at runtime, is skipped with a warning instead of breaking the whole list. When logging
 * is enabled, the time taken to build the list is measured and logged. getInstance hands out a
 * shared instance that is created lazily.
 */
package camera.init;

import com.renvozo.library.media.arcore.init.MTArCoreCameraInitJob;
import com.renvozo.library.media.camera.MTCameraCoreInitJob;
import com.renvozo.library.media.camera.detector.core.camera.init.MTAiEngineCameraInitJob;
import com.renvozo.library.media.camera.detector.face.camera.MTFaceCameraInitJob;
import com.renvozo.library.media.camera.render.ee.init.MTEEInitJob;
import com.renvozo.library.media.camera.statistics.init.MTCameraStatisticsInitJob;
import com.renvozo.library.media.camera.strategy.init.MTStrategyInitJob;

import app.camera.util2.CameraLog;
import render.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：Custom Init Jobs factory
 */

public class CameraJobFactory {
    public static CameraJobFactory instance;

    /**
     * Creates the shared instance on the first call. The method is synchronized so that concurrent
     * first callers receive the same object.
     */
    public static synchronized CameraJobFactory getInstance() {
        if (instance == null) {
            instance = new CameraJobFactory();
        }
        return instance;
    }

    /**
     * A null job comes from a creator whose construction threw. Dropping it keeps nulls out of the
     * returned list.
     */
    public final void addNonNull(List<InitJob> jobs, InitJob job) {
        if (job != null) {
            jobs.add(job);
        }
    }

    /**
     * Returns a fresh ArrayList on each call. Its order follows the creator calls below: the
     * strategy job first, then statistics, and the createArCoreJob result last, minus any job that
     * failed to construct.
     */
    public List<InitJob> createInitJobs() {
        long timeConsume = 0;
        List<InitJob> jobs = new ArrayList<>();
        // timeConsume first holds the start time and is turned into the elapsed time below. Both
        // steps are skipped when logging is off, so the clock is read only when the result will be
        // logged.
        if (CameraLog.isEnabled()) {
            timeConsume = TimeUtil.now();
        }
        addNonNull(jobs, createStrategyJob());
        addNonNull(jobs, createStatisticsJob());
        addNonNull(jobs, createCameraCoreJob());
        addNonNull(jobs, createAiEngineJob());
        addNonNull(jobs, createFaceJob());
        addNonNull(jobs, createEeJob());
        addNonNull(jobs, createArCoreJob());
        if (CameraLog.isEnabled()) {
            timeConsume = TimeUtil.now() - timeConsume;
            CameraLog.logVerbose("MTCameraJobFactory", "get init jobs cost time:" + TimeUtil.formatDuration(timeConsume));
        }
        return jobs;
    }

    /**
     * Catches Throwable rather than only Exception, so errors raised while loading or constructing
     * the job class are caught too. The warning is logged and null is returned. Every other create
     * method follows the same pattern.
     */
    public final InitJob createAiEngineJob() {
        InitJob job = null;
        try {
            job = new MTAiEngineCameraInitJob();
        } catch (Throwable throwable) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/core/camera/init/MTAiEngineCameraInitJob");
        }
        return job;
    }

    public final InitJob createArCoreJob() {
        InitJob job = null;
        try {
            job = new MTArCoreCameraInitJob();
        } catch (Throwable throwable) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/arcore/init/MTArCoreCameraInitJob");
        }
        return job;
    }

    public final InitJob createCameraCoreJob() {
        InitJob job = null;
        try {
            job = new MTCameraCoreInitJob();
        } catch (Throwable throwable) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/MTCameraCoreInitJob");
        }
        return job;
    }

    public final InitJob createStatisticsJob() {
        InitJob job = null;
        try {
            job = new MTCameraStatisticsInitJob();
        } catch (Throwable throwable) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/statistics/init/MTCameraStatisticsInitJob");
        }
        return job;
    }

    public final InitJob createEeJob() {
        InitJob job = null;
        try {
            job = new MTEEInitJob();
        } catch (Throwable throwable) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/render/ee/init/MTEEInitJob");
        }
        return job;
    }

    public final InitJob createFaceJob() {
        InitJob job = null;
        try {
            job = new MTFaceCameraInitJob();
        } catch (Throwable throwable) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/detector/face/camera/MTFaceCameraInitJob");
        }
        return job;
    }

    public final InitJob createStrategyJob() {
        InitJob job = null;
        try {
            job = new MTStrategyInitJob();
        } catch (Throwable throwable) {
            CameraLog.logWarn("CreateInstance",
                    "java.lang.NoClassDefFoundError: Failed resolution of: com/renvozo/library/media/camera/strategy/init/MTStrategyInitJob");
        }
        return job;
    }


}
