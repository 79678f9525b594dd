/*
 * Analytics module that keeps the shared executor and does not store the context.
 */
package app.modules.analytics;

import android.content.Context;

import java.util.concurrent.Executor;

public final class AnalyticsModule {

    public final Executor executor;

    public AnalyticsModule(Context context, Executor executor) {
        this.executor = executor;
    }

}
