/*
 * Turns click and receive reports into AppMessage payloads and sends them through Dispatcher as
 * Android Message objects. Flush, timestamp, error, event and detail reports are accepted and
 * dropped. The two active callbacks differ only in the event name, the priority and the what code
 * that tells them apart.
 */
package app.message;

import android.os.Message;

import lib.core.push.callback.Reporter;
import lib.core.push.dispatch.Dispatcher;
import lib.core.push.record.event.AppMessage;

public class EventReporter extends Reporter {
    /**
     * Shared instance for registration. The constructor stays public, so other instances can also
     * be created.
     */
    public static final EventReporter INSTANCE = new EventReporter();

    public EventReporter() {
    }

    @Override
    public void flush() {

    }

    @Override
    public void onTimestamp(long sec) {

    }

    @Override
    public void reportError(String message, Throwable throwable) {

    }

    @Override
    public void reportEvent(String name, String output, String message) {

    }

    @Override
    public void reportDetail(String output, String clientId, String topic, String body, String type, String nativeStream) {

    }

    @Override
    public void reportClick(String topic, String nativeStream) {
        // A click is always sent with priority 1, whatever the report. A receive instead passes on
        // the caller's priority.
        AppMessage msg = new AppMessage("clickAppMsg", topic, nativeStream, 1);
        // Message.obtain takes a Message from Android's global pool. The what code 10 and the
        // AppMessage in obj are all that Dispatcher receives.
        Message message = Message.obtain();
        message.what = 10;
        message.obj = msg;
        Dispatcher.dispatch(message);
    }

    @Override
    public void reportReceive(String topic, String nativeStream, int priority) {
        // Uses the what code 9 rather than 10, so handlers can tell a receive apart from a click
        // that carries the same topic and stream.
        AppMessage msg = new AppMessage("receiveAppMsg", topic, nativeStream, priority);
        Message message = Message.obtain();
        message.what = 9;
        message.obj = msg;
        Dispatcher.dispatch(message);
    }
}
