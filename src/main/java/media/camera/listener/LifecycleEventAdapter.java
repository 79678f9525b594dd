package media.camera.listener;

import android.os.Bundle;

import app.camera.dispatch.CameraSession;
import graph.nodes.ServerAwareNode;

/**
 * Empty implementation of {@link LifecycleEventHandler}.
 */
public abstract class LifecycleEventAdapter extends ServerAwareNode implements LifecycleEventHandler {

    /**
     * Every hook is empty, so subclasses override only the steps they need; ServerAwareNode
     * supplies the node behaviour.
     */
    @Override
    public void afterSessionCreate(CameraSession session, Bundle bundle) {

    }

    @Override
    public void afterSessionViewCreated(CameraSession session, Bundle bundle) {

    }

    @Override
    public void afterSessionSaveState(CameraSession session, Bundle bundle) {

    }

    @Override
    public void afterSessionStart(CameraSession session) {

    }

    @Override
    public void afterSessionResume(CameraSession session) {

    }

    @Override
    public void afterSessionPause(CameraSession session) {

    }

    /**
     * Destroy does nothing here; subclass cleanup must override it.
     */
    @Override
    public void afterSessionDestroy(CameraSession session) {

    }

    @Override
    public void afterSessionStop(CameraSession session) {

    }
}
