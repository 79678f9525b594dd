package app.render.input;

import app.detect.core.CameraPreviewProducer;
import render.consumer.CameraConsumer;
import render.engine.frame.FrameRenderer;

/**
 * Reaches through the pipeline to its bound input renderer: restarts it when the render partner
 * is activated, hands it the device orientation and its capture mirror setting.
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

    /** Set before each capture: false when the capture asks for a mirror (auto mirror kept). */
    public void setEngineFlag(boolean enabled) {
        if (renderer != null) {
            renderer.setDisableAutoMirrorWhenCapturing(enabled);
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
