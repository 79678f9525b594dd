/*
 * Extends CallbackFactory over Event with two notifications that carry a CaseConfig: one when an
 * event is added, one when it is removed.
 */
package storage.listener;

import teemo.sdk.analytics.core.base.observer.CallbackFactory;
import teemo.sdk.analytics.core.base.observer.Event;
import app.component.event.CaseConfig;

public interface EventSink extends CallbackFactory<Event> {

    /**
     * 事件添加的消息
     *
     * @param event 指定事件
     */
    void onEventAdded(CaseConfig event);

    /**
     * 事件移除的消息
     *
     * @param event 指定事件
     */
    void onEventRemoved(CaseConfig event);
}
