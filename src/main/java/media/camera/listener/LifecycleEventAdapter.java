/*
 * Gives every LifecycleEventHandler callback an empty body on top of ServerAwareNode, so a
 * subclass overrides only the events it needs. The class is abstract, so it must be subclassed
 * before use.
 */
package media.camera.listener;

import android.os.Bundle;

import app.camera.dispatch.CameraSession;
import graph.nodes.ServerAwareNode;

/**
 * Empty implementation of {@link LifecycleEventHandler}.
 */
public abstract class LifecycleEventAdapter extends ServerAwareNode implements LifecycleEventHandler {

    /**
     * Each body here does nothing, so an override gains nothing by calling super.
     */
    @Override
    public void onCreate(CameraSession session, Bundle bundle) {

    }

    @Override
    public void onViewCreated(CameraSession session, Bundle bundle) {

    }

    @Override
    public void onSaveInstanceState(CameraSession session, Bundle bundle) {

    }

    @Override
    public void onStart(CameraSession session) {

    }

    @Override
    public void onResume(CameraSession session) {

    }

    @Override
    public void onPause(CameraSession session) {

    }

    @Override
    public void onDestroy(CameraSession session) {

    }

    @Override
    public void onStop(CameraSession session) {

    }
}
