package lib.sdk.analytics.core.runtime.contract;

import androidx.annotation.AnyThread;

import lib.sdk.analytics.core.base.callback.CallbackFactory;
import lib.sdk.analytics.core.base.callback.Event;

/**
 * Marker type: an Event callback factory that may be used from any thread.
 */
@AnyThread
public interface ConfigListener extends CallbackFactory<Event> {
}
