/*
 * Picks the A/B test client once, based on whether the ABTesting class can be loaded. It caches
 * the result of that check and the chosen client in instance fields. The client is either the
 * preferences-backed one or the no-op one.
 */
package app.abtest;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ab.testing.ABTesting;

public class AbTestProvider {

    public final Context context;

    public Boolean analyticsAvailable;
    public AbTestClient client;

    public AbTestProvider(Context context) {
        this.context = context;
    }

    public AbTestClient getClient() {

        // The client is built on the first call and reused, so the choice made here holds for this
        // provider's lifetime.
        if (client == null) {
            if (isAnalyticsAvailable()) {
                client = new PreferencesAbTestClient(context);
            } else {
                client = new NoOpAbTestClient();
            }
        }

        return client;
    }

    public final boolean isAnalyticsAvailable() {
        if (analyticsAvailable == null) {
            // Double-checked on the class lock, so the probe runs at most once per instance even
            // under concurrent calls.
            synchronized (AbTestProvider.class) {
                if (analyticsAvailable == null) {
                    try {
                        // referencing the class throws if ABTesting is missing from the classpath
                        List<Class> contests = new ArrayList<>(1);
                        contests.add(ABTesting.class);
                        analyticsAvailable = true;
                    } catch (Throwable e) {
                        // Catching Throwable covers linkage errors such as NoClassDefFoundError,
                        // which is what a missing class raises.
                        analyticsAvailable = false;
                    }
                }
            }
        }
        return analyticsAvailable;
    }

}
