/*
 * Four event sinks: key-value custom events, events with three info maps, string-property events
 * and JSON events.
 */
package app.camera.diagnostics.api;

import java.util.Map;

import org.json.JSONObject;

/**
 * Event reporter returned by StatisticsFacade.getEventReporter().
 */
public interface EventReporter {
    void logCustomEvent(String eventType, String key, String value);

    /**
     * CameraReporter sends counts in longInfo and trace data in mapInfo.
     */
    void reportEvent(String eventName, Map<String,Object> intInfo, Map<String,Long> longInfo, Map<String,Object> mapInfo);

    void reportStringEvent(String eventName, Map<String,String> params);

    void reportJsonEvent(String eventName, JSONObject properties, String mapKey);
}
