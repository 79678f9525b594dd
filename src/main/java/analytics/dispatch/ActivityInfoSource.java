package analytics.dispatch;

import analytics.model.activity.EventRecord;

/**
 * Activity Info Interface definition to be implemented
 * by an Activity that provides event params
 */
public interface ActivityInfoSource {

    /**
     * get params for Activity onStart
     * @return params
     */
    EventRecord.EventParam[] getStartParams();

    /**
     * get params for Activity onStop
     * @return params
     */
    EventRecord.EventParam[] getStopParams();

}
