// Stand-in for KOOM's native leak callback (com.kwai.koom).
package com.kwai.koom.nativeoom.leakmonitor;

import java.util.Collection;

public interface LeakListener {
    void onLeak(Collection<LeakRecord> leaks);
}
