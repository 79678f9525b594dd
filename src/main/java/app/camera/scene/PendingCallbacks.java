/*
 * Holds two lists of hubs waiting to be added or removed; ResourceBinder.onDestroy takes its hub
 * out of both.
 */
package app.camera.scene;

import app.camera.core.AbstractCameraHub;

import java.util.ArrayList;
import java.util.List;

public class PendingCallbacks {
    public final List<AbstractCameraHub> pendingAdds = new ArrayList<>();
    public final List<AbstractCameraHub> pendingRemoves = new ArrayList<>();
}
