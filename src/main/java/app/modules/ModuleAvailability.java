/*
 * Probes whether optional SDK modules are present by referencing their classes inside a try block.
 * Each of the three checks caches its result in a public static Boolean: null means not yet
 * checked, true means present, false means missing. The referenced classes are collected into a
 * shared set under the class lock. Results never change once computed, so later calls return the
 * cached flag. The constructor throws, so the class is used only through its static members.
 */
package app.modules;

import androidx.annotation.GuardedBy;
import androidx.annotation.RestrictTo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;

import analytics.core.Teemo;

import java.util.HashSet;
import java.util.Set;

/**
 * Used to check if modules in SDK are available.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ModuleAvailability
{

    /**
     * Collects the probed classes; in the shown code it is only written inside blocks synchronized
     * on ModuleAvailability.class.
     */
    @GuardedBy("RuntimeModules")
    public static final Set<Class> loadedClasses = new HashSet<>(10);

    /**
     * Null until isAnalyticsAvailable() runs, then fixed for the process.
     */
    public static Boolean isAnalyticsAvailable = null;
    public static Boolean isExtraAvailable = null;
    public static Boolean isAdsIdAvailable = null;

    public ModuleAvailability()
    {
        // Blocks instantiation; all members are static.
        throw new UnsupportedOperationException();
    }

    public static boolean isAnalyticsAvailable()
    {
        if (isAnalyticsAvailable == null)
        {
            try
            {
                // referencing the classes throws if they are missing from the classpath
                synchronized (ModuleAvailability.class)
                {
                    // If any of these classes is missing, the error skips the flag assignment, and
                    // classes added before it stay in the set.
                    loadedClasses.add(FirebaseAnalytics.class);
                    loadedClasses.add(AnalyticsConnector.class);
                    loadedClasses.add(AnalyticsConnectorImpl.class);
                }
                // The null check above is outside the lock, so two threads may both probe, but
                // they reach the same result.
                isAnalyticsAvailable = true;
            } catch (Throwable e)
            {
                isAnalyticsAvailable = false;
            }
        }
        return isAnalyticsAvailable;
    }

    public static boolean isAdsIdAvailable()
    {
        if (isAdsIdAvailable == null)
        {
            try
            {
                // referencing the classes throws if they are missing from the classpath
                synchronized (ModuleAvailability.class)
                {
                    // Both the client class and its nested Info class must resolve for the
                    // advertising ID to count as available.
                    loadedClasses.add(AdvertisingIdClient.class);
                    loadedClasses.add(AdvertisingIdClient.Info.class);
                }
                isAdsIdAvailable = true;
            } catch (Throwable e)
            {
                isAdsIdAvailable = false;
            }
        }
        return isAdsIdAvailable;
    }

    public static boolean isExtraAvailable()
    {
        if (isExtraAvailable == null)
        {
            try
            {
                // referencing the class throws if it is missing from the classpath
                synchronized (ModuleAvailability.class)
                {
                    // A single class decides the extra module's availability.
                    loadedClasses.add(Teemo.class);
                }
                isExtraAvailable = true;
            } catch (Throwable e)
            {
                isExtraAvailable = false;
            }
        }
        return isExtraAvailable;
    }
}
