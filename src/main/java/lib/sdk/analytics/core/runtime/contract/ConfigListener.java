/*
 * Callback factory for Event objects, callable from any thread, adding no members of its own.
 */
package lib.sdk.analytics.core.runtime.contract;

import androidx.annotation.AnyThread;

import teemo.sdk.analytics.core.base.observer.CallbackFactory;
import teemo.sdk.analytics.core.base.observer.Event;

@AnyThread
public interface ConfigListener extends CallbackFactory<Event> {
}
