/*
 * Contract for the per-process agent that ABTesting creates in init and to which each public
 * ABTesting call forwards one-to-one. Subclasses own fetching, caching and evaluating test codes
 * and flags.
 */
package ab.testing;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;

/**
 * The abstract implementation class of ABTesting
 *
 */

public abstract class ABTestingAgent {
    public abstract String getTestCode(Context context, boolean isSandbox, boolean isHttpsEnable, int type);

    public abstract long getLastRefreshTime(Context context);

    public abstract void onResume(Context context);

    public abstract void init(@NonNull ABTesting.Builder builder);

    /**
     * ABTesting.refreshSync passes sync=true and returns this result; refresh passes false and
     * ignores it.
     */
    public abstract boolean refresh(Context context, boolean isSandbox, int type, boolean sync);

    public abstract void setSwitchers(Context context, SparseBooleanArray switcher);

    public abstract void setSwitchersWithType(Context context, SparseBooleanArray switcher, int type);

    public abstract int getIntValue(Context context, int[] flags, int defValue, boolean lastFlag);

    public abstract boolean isFlagEnabled(Context context, int flag, boolean lastFlag);
}
