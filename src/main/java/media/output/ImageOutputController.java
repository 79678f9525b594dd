/*
 * Connects a texture-to-bitmap receiver to a camera pipeline. setServer stores the frame source
 * and hands it to the receiver, data callbacks queue tasks on the receiver, and a duration change
 * attaches the receiver to each CameraHubPipeline found among the source's observers.
 */
package media.output;

import app.render.input.CameraHubPipeline;
import camera.feature.DataListener;
import graph.nodes.NodeServer;
import media.camera.listener.DurationListener;
import g.p.g.p.g.r.o.callback.CameraFeature;
import render.engine.frame.RenderContract.FrameObserver;

import java.util.ArrayList;

public class ImageOutputController implements DurationListener, DataListener {

    public final TextureToBitmapReceiver receiver;
    public NodeServer mFrameSource;


    public ImageOutputController(boolean enabled) {
        receiver = new TextureToBitmapReceiver(enabled);
    }

    @Override
    public void setServer(NodeServer frameSource) {
        this.mFrameSource = frameSource;
        receiver.setFrameSource(mFrameSource);
    }

    @Override
    public void onDataReceived(FrameObserver task) {
        receiver.addTask(task);
    }

    public NodeServer getFrameSource() {
        return mFrameSource;
    }

    public void setMode(int mode) {
        receiver.setMode(mode);
    }

    @Override
    public void onDurationChanged(long duration) {
        // Requires setServer to have run first, because the observer list is read from the stored
        // source with no null check; each call passes the receiver to every matching pipeline
        // again.
        ArrayList<CameraFeature> list = getFrameSource().getObserverList();
        int count = list.size();
        for (int i = 0; i < count; i++) {
            if (list.get(i) instanceof CameraHubPipeline) {
                CameraHubPipeline preview = (CameraHubPipeline) list.get(i);
                preview.addOutputReceiver(receiver);
            }
        }
    }



}
