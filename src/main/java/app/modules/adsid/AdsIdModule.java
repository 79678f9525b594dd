/*
 * Advertising-ID module whose constructor only re-runs the cached availability check.
 */
package app.modules.adsid;

import android.content.Context;

import app.modules.ModuleAvailability;

import java.util.concurrent.Executor;

public class AdsIdModule
{

    public AdsIdModule(Context context, Executor executor)
    {
        ModuleAvailability.isAdsIdAvailable();
    }

}
