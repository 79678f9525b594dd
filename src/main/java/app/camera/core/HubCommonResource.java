/*
 * Holds what hubs built from the same instance share: the pending hub lists, the engine queue, a
 * string-keyed resource map and the material environment.
 */
package app.camera.core;

import java.util.HashMap;
import java.util.Map;

import app.camera.scene.PendingCallbacks;
import app.sdk.camera.kit.core.effect.engine.shared.MaterialEnvironment;
import media.egl.queue.EngineQueue;

/**
 * 内部可共用的资源:EngineQueue等
 */
public class HubCommonResource {
    /**
     * hub列表
     */
    public PendingCallbacks hubList = new PendingCallbacks();

    /**
     * Set when a hub creates this resource, and read back by hubs that reuse it.
     */
    public EngineQueue engine;

    /**
     * Filled through putResource and removeResource on any hub sharing this instance.
     */
    public final Map<String, Object> controllerMap = new HashMap<>(2);

    /**
     * Getters return it as is; AbstractCameraHub.getConfig checks isReleased on it.
     */
    public MaterialEnvironment sharedEerInfo;

    public HubCommonResource() {
    }

    public EngineQueue getEngine() {
        return engine;
    }

    public void setEngine(EngineQueue engine) {
        this.engine = engine;
    }

    public void setSharedEerInfo(MaterialEnvironment sharedEerInfo) {
        this.sharedEerInfo = sharedEerInfo;
    }

    public PendingCallbacks getHubList() {
        return hubList;
    }

    public MaterialEnvironment getSharedEerInfo() {
        return sharedEerInfo;
    }

    public Map<String, Object> getControllerMap() {
        return controllerMap;
    }
}
