/*
 * Sends errors and plain log messages into Dispatcher as Android Message objects. Errors go as
 * ErrorRecord with what code 11, and messages go as AppMessage with what code 8. The entry, exit,
 * cause and level callbacks do nothing.
 */
package app.message;

import android.os.Message;
import android.text.TextUtils;

import lib.core.push.callback.Logger2;
import lib.core.push.dispatch.Dispatcher;
import lib.core.push.record.ErrorRecord;
import lib.core.push.record.event.AppMessage;

public class MessageLogger extends Logger2 {
    public static final MessageLogger INSTANCE = new MessageLogger();
    /**
     * Nothing in this class writes this field, so getLastTimestamp returns 0 unless outside code
     * sets it.
     */
    public long lastTimestamp = 0L;

    public MessageLogger() {

    }

    @Override
    public void logCause(String category, Throwable tr) {

    }

    @Override
    public void logEntry(String category, int level, Throwable tr) {

    }

    @Override
    public void logEntry(String category, int level) {

    }

    @Override
    public void logExit(String category, int level, Throwable tr) {

    }

    @Override
    public void logExit(String category, int level) {

    }

    @Override
    public void logError(String category, Throwable thr) {
        ErrorRecord record = new ErrorRecord("mqttReceiveMsgError", thr);
        // Adds the category to the record text. For category "connect" the message gains " --
        // connect", and a null or empty category leaves it as it is.
        if (!TextUtils.isEmpty(category)) {
            record.message += " -- " + category;
        }
        Message message = Message.obtain();
        message.what = 11;
        message.obj = record;
        Dispatcher.dispatch(message);
    }

    @Override
    public void logMessage(String category, String message) {
        // The logger's category and text are wrapped unchanged. Unlike EventReporter, no topic,
        // stream or priority is attached.
        AppMessage msg = new AppMessage(category, message);
        Message m = Message.obtain();
        m.what = 8;
        m.obj = msg;
        Dispatcher.dispatch(m);
    }

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    @Override
    public void logLevel(String s, int i) {

    }
}
