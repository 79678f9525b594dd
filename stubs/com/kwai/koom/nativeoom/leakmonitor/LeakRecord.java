// Stand-in for KOOM's native leak monitor record (com.kwai.koom, not served by Maven Central):
// only the type that LeakListener names.
package com.kwai.koom.nativeoom.leakmonitor;

public class LeakRecord {
}
