package com.renvozo.library.analytics.tm;

import analytics.core.MainClient;
import analytics.executor.AnalyticsExecutor;
import app.analytics.sdk.core.payload.PayloadFlusher;
import app.control.TeemoContext;
import teemo.sdk.analytics.core.base.observer.Event;

/**
 * Session states of the main client: when the session goes to the background (101) the stored
 * events are uploaded.
 */
public class MainSessionListener implements Event {
    private final MainClient client;
    private volatile int lastState;

    public MainSessionListener(MainClient client) {
        this.client = client;
    }

    @Override
    public void onEvent(int state) {
        lastState = state;
        if (state == 101 && client.isStarted()) {
            AnalyticsExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    PayloadFlusher.flush(TeemoContext.getInstance());
                }
            });
        }
    }
}
