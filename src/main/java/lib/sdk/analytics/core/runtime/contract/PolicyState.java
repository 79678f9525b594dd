/*
 * Contract for a named policy store exposing per-policy counts, key sets, bulk clearing and
 * per-switcher enablement.
 */
package lib.sdk.analytics.core.runtime.contract;

import com.renvozo.library.analytics.base.content.Switcher;

import java.util.Set;

public interface PolicyState {
    String getName();

    int getCountA(int policy);

    int getCountB(int policy);

    int getCountC(int policy);

    void clearAll();

    Set<String> getKeys();

    Set<String> getAllKeys();

    boolean hasKey(String policy);

    boolean isEnabled(Switcher sw);
}
