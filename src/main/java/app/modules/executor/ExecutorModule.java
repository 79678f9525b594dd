/*
 * Executor-backed module that keeps the given executor and does not store the context.
 */
package app.modules.executor;

import android.content.Context;

import java.util.concurrent.Executor;

public final class ExecutorModule {

    public final Executor executor;

    public ExecutorModule(Context context, Executor executor) {
        this.executor = executor;
    }
}
