/*
 * Holds one process-wide listener and hands each dispatched UrlDataSource to it, doing nothing
 * while none is set.
 */
package app.player.events;

import app.player.source.UrlDataSource;

public class EventDispatcher {

    public static interface Listener {

        void onEvent(UrlDataSource dataSource);
    }

    public static volatile Listener listener;


    /**
     * Runs the listener under the class lock, so setListener waits until a running onEvent
     * returns.
     */
    public synchronized static void dispatch(UrlDataSource dataSource) {
        if (listener != null) {
            listener.onEvent(dataSource);
        }
    }

    public synchronized static void setListener(Listener listener) {
        EventDispatcher.listener = listener;
    }
}
