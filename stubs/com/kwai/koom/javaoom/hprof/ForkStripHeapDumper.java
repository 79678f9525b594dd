// Stand-in for KOOM's forked, stripped heap dumper (com.kwai.koom): it needs the native fork
// hook, so no dump is written and dump answers false.
package com.kwai.koom.javaoom.hprof;

public final class ForkStripHeapDumper {
    private static final ForkStripHeapDumper INSTANCE = new ForkStripHeapDumper();

    public static ForkStripHeapDumper getInstance() {
        return INSTANCE;
    }

    public boolean dump(String path) {
        return false;
    }
}
