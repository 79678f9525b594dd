/*
 * Implements ConfigListener and CallbackFactory for Event while holding no state; setCallback
 * ignores the holder it is given.
 */
package analytics.collector;

import java.util.HashMap;

import lib.sdk.analytics.core.runtime.contract.ConfigListener;
import teemo.sdk.analytics.core.base.observer.CallbackFactory;
import teemo.sdk.analytics.core.base.observer.CallbackHolder;
import teemo.sdk.analytics.core.base.observer.Event;

public class EventRegistry implements ConfigListener, CallbackFactory<Event> {

    public EventRegistry() {
        new HashMap<>(8);
        new HashMap<>(8);
    }

    @Override
    public void setCallback(CallbackHolder<Event> caseTriggerHolder) {
    }
}
