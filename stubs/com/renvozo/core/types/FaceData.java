// Stand-in for the native effect core's face data (the core's native library is not available
// here): a handle that the native side would fill; 0 while no native object exists.
package com.renvozo.core.types;

public class FaceData {

    public long nativeInstance() {
        return 0L;
    }
}
