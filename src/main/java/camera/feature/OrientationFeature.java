/*
 * Relays display-rotation and device-orientation changes from an OrientationListener to every node
 * in the server's observer list that implements OrientationObserver. onCreate builds the listener
 * with an inner callback, onResume enables it and onPause disables it, so onCreate must run before
 * either of them. setServer must run before the first change arrives, because both dispatch
 * methods read cameraContext. Each dispatch fetches the observer list again and calls the matching
 * observers in list order on the main thread. Device-orientation calls are also timed per observer
 * when method timing is on.
 */
package camera.feature;

import android.os.Bundle;

import androidx.annotation.MainThread;

import app.camera.dispatch.CameraSession;
import graph.nodes.NodeServer;
import media.camera.listener.LifecycleEventHandler;
import camera.nodes.listener.OrientationObserver;
import g.p.g.p.g.r.o.callback.CameraFeature;
import app.camera.util2.MethodTimeUtils;
import camera.util.OrientationListener;

import java.util.ArrayList;

/**
 * 监听方向变化并分发给各节点
 */
public class OrientationFeature implements LifecycleEventHandler {

    public OrientationListener orientationListener;
    public NodeServer cameraContext;

    @Override
    public void onViewCreated(CameraSession session, Bundle bundle) {
    }

    @Override
    public void setServer(NodeServer server) {
        cameraContext = server;
    }

    @Override
    public void onCreate(CameraSession session, Bundle bundle) {
        // Builds the listener but does not start it; events begin only once onResume enables it.
        orientationListener = new OrientationListener(session.getContext(), new OrientationCallback());
    }

    @Override
    public void onPause(CameraSession session) {
        // Stops orientation events while paused; onResume turns them back on.
        orientationListener.disable();
    }

    @Override
    public void onStart(CameraSession session) {
    }

    @MainThread
    public final void dispatchDisplayRotation(int newDisplayRotation) {
        // The list is fetched on every call, so observers added or removed in between are seen on
        // the next change. Entries that are not OrientationObserver are skipped, and an empty list
        // does nothing.
        ArrayList<CameraFeature> features = cameraContext.getObserverList();
        if(features.size() > 0) {
            for(int i = 0; i < features.size(); ++i) {
                if(features.get(i) instanceof OrientationObserver) {
                    ((OrientationObserver) features.get(i)).onDisplayRotationChanged(newDisplayRotation);
                }
            }
        }
    }

    @MainThread
    public final void notifyDeviceOrientationChanged(int newDeviceOrientation) {
        ArrayList<CameraFeature> features = cameraContext.getObserverList();
        if(features.size() > 0) {
            for(int i = 0; i < features.size(); ++i) {
                if(features.get(i) instanceof OrientationObserver) {
                    // startTime stays 0 when timing is off. logIfSlow is only called when timing
                    // is on, and it gets the time taken just before this observer's call.
                    long startTime = 0L;
                    if(MethodTimeUtils.isEnabled()) {
                        startTime = System.currentTimeMillis();
                    }

                    ((OrientationObserver) features.get(i)).onDeviceOrientationChanged(newDeviceOrientation);
                    if(MethodTimeUtils.isEnabled()) {
                        MethodTimeUtils.logIfSlow(features.get(i), "onDeviceOrientationChanged", startTime);
                    }
                }
            }
        }
    }

    @Override
    public void onStop(CameraSession session) {
    }

    @Override
    public void onResume(CameraSession session) {
        //开启方向监听
        orientationListener.enable();
    }

    @Override
    public void onDestroy(CameraSession session) {
    }

    @Override
    public void onSaveInstanceState(CameraSession session, Bundle bundle) {
    }

    /**
     * Adds no logic of its own: each callback forwards straight to the enclosing feature's
     * dispatch method.
     */
    public class OrientationCallback implements OrientationListener.Callback {

        public OrientationCallback() {
        }

        @Override
        public void onDisplayRotationChanged(int rotation) {
            dispatchDisplayRotation(rotation);
        }

        @Override
        public void onDeviceOrientationChanged(int orientation) {
            notifyDeviceOrientationChanged(orientation);
        }

    }

}
