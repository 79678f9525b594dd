/*
 * Turns the "camera" string event into preview callbacks for observers. A start event calls
 * onPreviewStarted on every server observer that is a PreviewListener, and an end event calls
 * onPreviewBound on them. Any other event, or a missing server, does nothing.
 */
package app.camera.core;

import java.util.ArrayList;

import graph.nodes.ServerAwareNode;
import media.camera.listener.PreviewListener;
import media.camera.listener.StringEventListener;
import g.p.g.p.g.r.o.callback.CameraFeature;

public class CameraLifecycleDispatcher extends ServerAwareNode implements StringEventListener {


    @Override
    public void onStringEventStart(String event) {
        // The equals call is made on the literal, so a null event is filtered out here like any
        // other non-matching name.
        if (!"camera".equals(event)) {
            return;
        }
        if (getServer() != null) {
            ArrayList<CameraFeature> list = getServer().getObserverList();
            for (int s = 0; s < list.size(); s++) {
                CameraFeature cameraFeature = list.get(s);
                // Observers that are not PreviewListener are skipped, so the list can hold other
                // CameraFeature kinds.
                if (cameraFeature instanceof PreviewListener){
                    ((PreviewListener)cameraFeature).onPreviewStarted();
                }
            }
        }
    }

    @Override
    public void onStringEventEnd(String event) {
        if (!"camera".equals(event)) {
            return;
        }
        if (getServer() != null) {
            ArrayList<CameraFeature> list = getServer().getObserverList();
            for (int s = 0; s < list.size(); s++) {
                CameraFeature cameraFeature = list.get(s);
                if (cameraFeature instanceof PreviewListener){
                    ((PreviewListener)cameraFeature).onPreviewBound();
                }
            }
        }
    }

}
