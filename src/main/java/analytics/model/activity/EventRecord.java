/*
 * Thin subclasses of CaseConfig and CaseParam that pass every constructor argument to the
 * superclass unchanged and in order, giving the activity API its own event and param types.
 */
package analytics.model.activity;

import app.component.event.CaseConfig;

/**
 * Record an event.
 */
public class EventRecord extends CaseConfig {

    public EventRecord(int logLevel, int isRealTime, String tag, long timestamp, int eventType, CaseParam... params) {
        super(logLevel, isRealTime, tag, timestamp, eventType, params);
    }

    public static class EventParam extends CaseParam {

        public EventParam(String k, String v) {
            super(k, v);
        }

        public EventParam(String k, String... argv) {
            super(k, argv);
        }
    }
}
