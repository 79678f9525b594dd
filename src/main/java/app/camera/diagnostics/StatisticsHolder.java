/*
 * Gives every caller a StatisticsFacade through getReporter: the one installed with setReporter,
 * or else a lazily created no-op facade whose sub-reporters accept all calls and record nothing.
 * With this fallback getReporter never returns null, so code such as CameraReporter can chain
 * getEventReporter().reportEvent without checks. Both fields are static, so one installed reporter
 * serves the whole process.
 */
package app.camera.diagnostics;

import androidx.annotation.NonNull;

import app.camera.diagnostics.api.BaseStatisticsReporter;
import app.camera.diagnostics.api.EglReporter;
import app.camera.diagnostics.api.EventReporter;
import app.camera.diagnostics.api.ExtendedStatisticsReporter;
import app.camera.diagnostics.api.ResolutionReporter;
import app.camera.diagnostics.api.StatisticsFacade;

import camera.params.AspectRatioOption;
import camera.params.ParameterSelection;
import camera.params.PreviewSize;

import java.util.Map;

import org.json.JSONObject;

public class StatisticsHolder {

    /**
     * null means the no-op default applies; passing null to setReporter switches back to it.
     */
    public static StatisticsFacade reporter;
    public static StatisticsFacade defaultReporter;

    public static StatisticsFacade getReporter() {
        if (reporter != null) {
            return reporter;
        }
        // Created on first use and kept, so later calls return the same no-op instance.
        if (defaultReporter == null) {
            defaultReporter = new NoopCameraReporter();
        }
        return defaultReporter;
    }

    public static void setReporter(StatisticsFacade reporter) {
        StatisticsHolder.reporter = reporter;
    }


    /**
     * Each getter returns the same field object on every call; timestamps come back as -1,
     * isEnabled and finish as false, and getCameraInfo and get as null, so their callers must
     * handle null.
     */
    public static class NoopCameraReporter implements StatisticsFacade {

        /**
         * Also returned by getFallbackBaseReporter, so both base getters hand out this one object.
         */
        public BaseStatisticsReporter fallbackBase = new NoopBasicReporter();
        /**
         * setDebugMode keeps nothing, so isEnabled stays false after any call.
         */
        public ExtendedStatisticsReporter fallbackExtended = new ExtendedStatisticsReporter() {
            @Override
            public void setCallback(PreviewSize size) {
            }

            @Override
            public void reportStatus(boolean active, boolean force) {
            }

            @Override
            public void setDebugMode(boolean enabled) {
            }

            // -1 for every name, since markEvent stores nothing.
            @Override
            public long getTimestamp(String name) {
                return -1;
            }

            @Override
            public long getTimestampFor(@NonNull String name, int index) {
                return -1;
            }

            @Override
            public void reportSize(int width, int height) {
            }

            @Override
            public void markEvent(String name) {
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        };
        /**
         * finish returns false, the value the interface uses for a switch event with nothing
         * recorded.
         */
        public ResolutionReporter fallbackResolution = new ResolutionReporter() {
            @Override
            public void reportResolutionChange(AspectRatioOption from, AspectRatioOption to) {
                // Empty implementation
            }

            @Override
            public boolean finish() {
                return false;
            }

            @Override
            public long getTimestamp(String eventName) {
                return -1;
            }

            @Override
            public long getTimestampFor(@NonNull String eventName, int checkpoint) {
                return -1;
            }

            @Override
            public void markEvent(String eventName) {
                // Empty implementation
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        };
        /**
         * Version and error codes are dropped, so finish always reports nothing recorded.
         */
        public EglReporter fallbackEgl = new EglReporter() {
            @Override
            public void reportEglVersion(int major, int minor) {
                // Empty implementation
            }

            @Override
            public void reportEglErrorCode(int errorCode) {
                // Empty implementation
            }

            @Override
            public boolean finish() {
                return false;
            }

            @Override
            public long getTimestamp(String eventName) {
                return -1;
            }

            @Override
            public long getTimestampFor(@NonNull String eventName, int checkpoint) {
                return -1;
            }

            @Override
            public void markEvent(String eventName) {
                // Empty implementation
            }

            @Override
            public boolean isEnabled() {
                return false;
            }
        };
        /**
         * All four event methods ignore their arguments, so every event sent through
         * CameraReporter is dropped.
         */
        public EventReporter fallbackEvent = new EventReporter() {
            @Override
            public void logCustomEvent(String eventId, String type, String name) {
                // Empty implementation
            }

            @Override
            public void reportEvent(String eventName, Map<String, Object> intInfo, Map<String, Long> longInfo, Map<String, Object> mapInfo) {
                // Empty implementation
            }

            @Override
            public void reportStringEvent(String eventName, Map<String, String> properties) {
                // Empty implementation
            }

            @Override
            public void reportJsonEvent(String eventName, JSONObject data, String extraInfo) {
                // Empty implementation
            }
        };

        public NoopCameraReporter() {
        }

        @Override
        public ResolutionReporter getResolutionReporter() {
            return fallbackResolution;
        }

        @Override
        public EventReporter getEventReporter() {
            return fallbackEvent;
        }

        @Override
        public EglReporter getEglReporter() {
            return fallbackEgl;
        }

        @Override
        public ExtendedStatisticsReporter getExtendedReporter() {
            return fallbackExtended;
        }

        @Override
        public BaseStatisticsReporter getBaseReporter() {
            return fallbackBase;
        }

        /**
         * The session, tracking and camera-info setters store nothing, so getCameraInfo still
         * returns null after setCameraInfo.
         */
        @Override
        public void setSessionObject(Object session) {
            // Empty implementation
        }

        @Override
        public void setTrackingObject(Object session) {
            // Empty implementation
        }

        @Override
        public void setCameraInfo(ParameterSelection cameraInfo) {
            // Empty implementation
        }

        @Override
        public BaseStatisticsReporter getFallbackBaseReporter() {
            return fallbackBase;
        }

        @Override
        public ParameterSelection getCameraInfo() {
            return null;
        }

        /**
         * Returns null whatever type is requested.
         */
        @Override
        public <T> T get(Class<T> type) {
            return null;
        }

        /**
         * Spans are not recorded by the no-op facade.
         */
        @Override
        public SpanTimer getTimer() {
            return NOOP_TIMER;
        }

        @Override
        public SpanTimer getRenderTimer() {
            return NOOP_TIMER;
        }

        /**
         * One static timer shared by all no-op facades; getTimer and getRenderTimer both return
         * it, and start and stop ignore the name.
         */
        public static final SpanTimer NOOP_TIMER = new SpanTimer() {
            @Override
            public void start(String name) {
            }

            @Override
            public void stop(String name) {
            }
        };
    }

    /**
     * Backs fallbackBase, with the same -1 and false answers as the other no-op reporters.
     */
    public static class NoopBasicReporter implements BaseStatisticsReporter {
        public NoopBasicReporter() {
        }

        @Override
        public void markEvent(String eventName) {
            // Empty implementation
        }

        @Override
        public long getTimestamp(String eventName) {
            return -1;
        }

        @Override
        public long getTimestampFor(@NonNull String eventName, int checkpoint) {
            return -1;
        }

        @Override
        public boolean isEnabled() {
            return false;
        }
    }
}
