// Stand-in for KOOM's native leak monitor record (com.kwai.koom, not served by Maven Central): one
// unreleased native allocation, as the leak listener receives it.
package com.kwai.koom.nativeoom.leakmonitor;

public class LeakRecord {
    public long index;
    public int size;
    public String threadName = "";
    public String[] frames = new String[0];
    public String tag;

    public int getSize() {
        return size;
    }

    public String getThreadName() {
        return threadName;
    }

    public String[] getFrames() {
        return frames;
    }

    public String getTag() {
        return tag;
    }
}
