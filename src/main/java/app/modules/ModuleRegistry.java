/*
 * Builds the list of optional modules once, at construction. A module is added only when
 * ModuleAvailability reports its classes present. The order is analytics, then the Teemo-gated
 * executor module, then advertising ID. Every module gets the same context and executor, and the
 * stored list is read-only.
 */
package app.modules;

import android.content.Context;

import androidx.annotation.RestrictTo;

import app.modules.adsid.AdsIdModule;
import app.modules.analytics.AnalyticsModule;
import app.modules.executor.ExecutorModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ModuleRegistry {

    public final Context context;
    public final Executor executor;
    public final List<Object> modules;

    public ModuleRegistry(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
        // Relies on context and executor already being assigned, because createModules passes both
        // to each module.
        this.modules = createModules();
    }

    public final List<Object> createModules() {
        // Capacity 3 matches the most modules that can be added.
        List<Object> modules = new ArrayList<>(3);
        if (ModuleAvailability.isAnalyticsAvailable()) {
            modules.add(new AnalyticsModule(context, executor));
        }
        if (ModuleAvailability.isExtraAvailable()) {
            modules.add(new ExecutorModule(context, executor));
        }
        if (ModuleAvailability.isAdsIdAvailable()) {
            modules.add(new AdsIdModule(context, executor));
        }
        // Callers cannot add or remove modules after construction.
        return Collections.unmodifiableList(modules);
    }

}
