package app.render.input;

import app.detect.core.CameraPreviewProducer;
import render.consumer.CameraConsumer;
import render.engine.frame.FrameRenderer;

/**
 * Reaches through the pipeline to its bound input renderer: restarts it when the render partner
 * is activated, hands it the device orientation and pauses its rendering while a capture runs.
 * The renderer may still be null (no session bound): the orientation is then kept for it.
 */
public class RenderPenetrateHelper {

    public FrameRenderer renderer;
    public final CameraPreviewProducer producer;
    public final CameraConsumer consumer;
    public int deviceOrientation = -1;
    public final Callback callback = new Callback();

    public RenderPenetrateHelper(FrameRenderer renderer, CameraPreviewProducer producer,
            CameraConsumer consumer) {
        this.renderer = renderer;
        this.producer = producer;
        this.consumer = consumer;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setEngine(FrameRenderer renderer) {
        this.renderer = renderer;
        if (renderer != null && deviceOrientation != -1) {
            renderer.setDeviceOrientation(deviceOrientation);
        }
    }

    /** False while a capture runs: the renderer stops drawing preview frames. */
    public void setEngineFlag(boolean enabled) {
        if (renderer != null) {
            renderer.setRenderEnabled(enabled);
        }
    }

    public class Callback {
        /** The renderer (re)joins its engine, after the producer and the consumer. */
        public void reset() {
            if (renderer != null) {
                renderer.start();
            }
        }

        public void setDeviceOrientation(int orientation) {
            deviceOrientation = orientation;
            if (renderer != null) {
                renderer.setDeviceOrientation(orientation);
            }
        }
    }
}
