/*
 * Caches in a static Boolean whether a fixed AR face-detection class can be loaded, using
 * Class.forName only on the first call. Class.forName returns a class or throws, so the result is
 * true on load and false on ClassNotFoundException.
 */
package engine.render.support;

import androidx.annotation.MainThread;

public class ArCoreAvailability {
    public static Boolean arSupported;

    @MainThread
    public static Boolean isArcoreAvailable() {
        if (null != arSupported) {
            return arSupported;
        }
        try {
            Class arCoreCls = Class.forName("com.renvozo.library.media.arcore.detect.AugmentedFacesReceiver");
            arSupported = arCoreCls != null ? true : false;
        } catch (ClassNotFoundException e) {
            arSupported = false;
        }
        return arSupported;
    }
}
