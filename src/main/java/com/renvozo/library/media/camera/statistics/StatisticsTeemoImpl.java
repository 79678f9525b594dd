/*
 * Routes camera statistics to two sinks: short analytics events through Teemo, and performance
 * JSON uploads through an APM agent. A lazily created singleton holds the agent, which initApm
 * must set before reportToApm can upload anything. Each report path checks the inherited
 * statisticsType and drops the data, with a log line, unless it is 0. attachSessionId lets the
 * base class handle the session id first and then forwards non-empty JSON to the APM upload.
 * Exceptions from the analytics calls and from agent creation are caught and logged or reported
 * instead of reaching the caller.
 */
package com.renvozo.library.media.camera.statistics;

import android.app.Application;

import com.renvozo.library.media.renderarch.arch.statistics.OnlineLogHelper;

import analytics.core.Teemo;
import analytics.model.activity.EventRecord;
import apm.upload.ApmInstance;
import camera.statistics.AbsBaseStatistics;
import camera.statistics.StatisticsProvider;
import app.camera.util2.CameraLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StatisticsTeemoImpl extends AbsBaseStatistics {
    static {
        @SuppressWarnings("serial")
        List<String> CAMERA_EVENT_KEY = new ArrayList<String>() {
            {
                add("total_time");
                add("before_camera_build");
                add("camera_build");
                add("before_open_preview");
                add("open_preview");
                add("build_to_create");
                add("create_to_resume");
                add("gl_resource_init");
                add("start_preview");
                add("handle_first_frame");
            }
        };

        @SuppressWarnings("serial")
        List<String> CAMERA_EVENT_NAME = new ArrayList<String>() {
            {
                add("总耗时");
                add("1-构建相机前");
                add("2-构建相机");
                add("3-打开预览前业务");
                add("4-打开预览");
                add("3.1-build完到MTCamera.onCreate");
                add("3.2-MTCamera.onCreate完到MTCamera.onResume");
                add("4.2-初始化gl资源");
                add("4.3-开启相机预览");
                add("4.4-处理第一帧");
            }
        };

        @SuppressWarnings("serial")
        List<String> TAKE_PIC_EVENT_KEY = new ArrayList<String>() {
            {
                add("total_time");
                add("before_capture_ext");
                add("detected_ext");
                add("capture_effect_image_ext");
                add("make_effect_dur");
            }
        };

        @SuppressWarnings("serial")
        List<String> TAKE_PIC_EVENT_NAME = new ArrayList<String>() {
            {
                add("总耗时");
                add("1-截屏前耗时");
                add("3-检测耗时");
                add("6-效果图渲染耗时");
                add("9-拍后默认效果耗时");
            }
        };

        @SuppressWarnings("serial")
        List<String> PREVIEW_FPS_EVENT_KEY = new ArrayList<String>() {
            {
                add("primary_all_required_detections");
                add("ScreenTextureOutputReceiver");
                add("render_total");
                add("input_fps");
                add("output_fps");
                add("output_fps_count");
            }
        };

        @SuppressWarnings("serial")
        List<String> PREVIEW_FPS_EVENT_NAME = new ArrayList<String>() {
            {
                add("所有检测总耗时");
                add("渲染上屏耗时");
                add("渲染线程总耗时");
                add("输入帧率");
                add("输出帧率");
                add("历时（秒）");
            }
        };
    }

    public static String TAG = "StatisticsTeemoImpl";
    /**
     * Null until initApm succeeds; reportToApm skips the upload while it is null.
     */
    public ApmInstance apmAgent;
    public static volatile StatisticsTeemoImpl instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked read see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static StatisticsTeemoImpl getInstance() {
        if (instance == null) {
            synchronized (StatisticsTeemoImpl.class) {
                if (instance == null) {
                    instance = new StatisticsTeemoImpl();
                }
            }
        }
        return instance;
    }

    @Override
    public void reportCameraEvent(final String name, final String json, final String cameraType) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[StatisticsLog]report statistics data to teemo"
                + ",name:" + name
                + ",value:" + cameraType);
        }
        // A non-zero statisticsType from the base class turns this sink off; the event is logged
        // and dropped.
        if (statisticsType != 0) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "try report to apm,but camera mode is " + statisticsType);
            }
            return;
        }
        try {
            // json and cameraType travel together as one event parameter under the given name; a
            // failure is logged, not rethrown.
            Teemo
                .trackEventShort(1, 1004, name, new EventRecord.EventParam(json, cameraType));
        } catch (Exception e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logException(TAG, e);
            }
        }
    }

    @Override
    public void reportEventMap(final String name, final Map<String, String> map) {
        // The map must be non-null; an empty one is dropped before the mode check and without a
        // log line.
        if (map.size() == 0) {
            return;
        }
        if (statisticsType != 0) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "try report to apm,but camera mode is " + statisticsType);
            }
            return;
        }
        // Events with these two names are kept out of the analytics tracker and only written to
        // the log.
        if ("camera_sdk_timecosuming".equals(name) || "camera_sdk_operate".equals(name)) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG,
                    "[StatisticsLog]A event do not report to teemo"
                        + ",name:" + name
                        + ",map:" + map);
            }
            return;
        }
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[StatisticsLog]report statistics data to teemo"
                + ",name:" + name
                + ",map:" + map);
        }
        try {
            Teemo.trackEventShort(1, 1004, name, toEntryArray(map));
        } catch (Exception e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logException(TAG, e);
            }
        }
    }

    @Override
    public final void attachSessionId(String reportEvent, JSONObject json, String sessionId) {
        // The base class runs first, so the JSON that reaches the upload is whatever it leaves;
        // null or empty JSON is skipped here and again in reportToApm.
        super.attachSessionId(reportEvent, json, sessionId);
        if (json != null && json.length() != 0) {
            reportToApm(reportEvent, json);
        }
    }

    /**
     * Call once with the application before any upload; if getStatistics throws, the exception
     * goes to the online log and apmAgent keeps its previous value.
     */
    public void initApm(Application app) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose(TAG, "[ApmApplicationNPE]apm create"
                    + ",application:" + app);
        }
        try {
            apmAgent = StatisticsProvider.getStatistics(app);
        } catch (Exception e) {
            OnlineLogHelper.reportException(e);
        }
    }

    /**
     * 上报 apm
     */
    public void reportToApm(String reportEvent, JSONObject json) {
        // Empty JSON returns before the mode check, so it is neither uploaded nor logged.
        if (json == null || json.length() == 0) {
            return;
        }
        if (statisticsType != 0) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "try report to apm,but camera mode is " + statisticsType);
            }
            return;
        }
        // Read once into a local, so a concurrent initApm cannot change the agent between the null
        // check and the upload.
        ApmInstance agent = apmAgent;
        if (agent != null) {
            if (CameraLog.isEnabled()) {
                // Printing the JSON happens only with logging on; a failure to print is logged and
                // the upload still runs.
                try {
                    CameraLog.logVerbose(TAG, json.toString());
                } catch (Exception e) {
                    CameraLog.logException(TAG, e);
                }
            }
            // Every upload goes out under the same app_performance type, with the last two
            // arguments passed as null.
            agent.upload("app_performance", json, null, null);
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(TAG, "[StatisticsLog]report statistics data to apm"
                        + ":" + json.toString());
            }
        }
    }
}
