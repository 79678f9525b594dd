/*
 * Ties one hub and its shared resource to the session lifecycle, and reacts to only two events. On
 * save it stores the resource in the process-wide ResourceCache under a fixed key and marks that
 * key in the bundle, so a recreated session can get it back through ResourceCache.getResource with
 * the same bundle. On destroy it deactivates the hub and removes it from the shared pending lists.
 * Every other lifecycle callback is empty.
 */
package app.camera.scene;

import android.os.Bundle;

import app.camera.core.AbstractCameraHub;
import app.camera.core.HubCommonResource;
import app.camera.dispatch.CameraSession;
import graph.nodes.NodeServer;
import media.camera.listener.LifecycleEventHandler;

public class ResourceBinder implements LifecycleEventHandler {
    public final PendingCallbacks pending;
    public final AbstractCameraHub task;
    public final HubCommonResource resource;

    public ResourceBinder(PendingCallbacks out, AbstractCameraHub hub, HubCommonResource resource) {
        this.pending = out;
        this.task = hub;
        this.resource = resource;
    }

    @Override
    public void onResume(CameraSession recorder) {
    }

    @Override
    public void setServer(NodeServer server) {

    }

    @Override
    public void onSaveInstanceState(CameraSession recorder, Bundle info) {
        // 在bundle中标记公共资源，并将资源存入缓存
        if (resource != null) {
            ResourceCache cache = ResourceCache.getInstance();
            info.putString("common_resource", "common_resource");
            cache.resources.put("common_resource", resource);
        }
        // The marker is written even when resource is null; getResource then returns whatever the
        // map holds for the key, or null if nothing was stored.
        info.putString("common_resource", "common_resource");
    }

    @Override
    public void onStop(CameraSession recorder) {

    }

    @Override
    public void onViewCreated(CameraSession recorder, Bundle info) {

    }

    @Override
    public void onCreate(CameraSession recorder, Bundle info) {

    }

    @Override
    public void onStart(CameraSession recorder) {

    }

    /**
     * Deactivation runs only for an active hub, and the hub then leaves both pending lists;
     * List.remove drops only the first match and does nothing when the hub is absent.
     */
    @Override
    public void onDestroy(CameraSession recorder) {
        if (task.isActive()) {
            task.deactivate();
        }
        pending.pendingAdds.remove(task);
        pending.pendingRemoves.remove(task);
    }

    @Override
    public void onPause(CameraSession recorder) {

    }
}
