package render.engine;

import app.detect.core.CameraPreviewProducer;
import graph.nodes.NodeServer;
import media.egl.queue.EngineQueue;
import render.consumer.CameraConsumer;
import render.engine.frame.EngineAdapter;
import render.engine.frame.FrameRenderer;
import render.engine.listener.TaskListener;

/**
 * The three stages of one camera pipeline: the input renderer (bound later with setRenderer), the
 * producer on the queue's primary engine and the consumer that draws the frames. In mode 0 (shared
 * contexts) the consumer runs on the queue's render engine, in mode 1 on the primary engine with the
 * producer. type is the producer's frame mode (0 ImageReader, 1 YUV, 2 out data).
 */
public class RenderEngine {

    public final String name;
    public final EngineQueue queue;
    public final int mode;
    public final CameraPreviewProducer producer;
    public final CameraConsumer consumer;
    public FrameRenderer renderer;
    public NodeServer server;
    /** False after an input failure (event 16) or a session release: the input has no frames. */
    public volatile boolean enabled = true;

    public RenderEngine(String name, EngineQueue queue, int mode, EngineAdapter input, int type) {
        this.name = name;
        this.queue = queue;
        this.mode = mode;
        TaskListener primary = (TaskListener) queue.getPrimaryEngine();
        producer = new CameraPreviewProducer(name, primary, type, 2);
        consumer = new CameraConsumer(name,
                mode == 0 ? (TaskListener) queue.getRenderEngine() : primary, 0);
        if (input instanceof FrameRenderer) {
            setRenderer((FrameRenderer) input);
        }
    }

    public CameraPreviewProducer getFrameProducer() {
        return producer;
    }

    public CameraConsumer getFrameConsumer() {
        return consumer;
    }

    /** The renderer feeds this engine's producer. */
    public void setRenderer(FrameRenderer renderer) {
        this.renderer = renderer;
        renderer.setProducer(producer);
        enabled = true;
    }

    public void attachServer(NodeServer server) {
        this.server = server;
    }

    /**
     * Activates the render partner once the queue is prepared: the producer and the consumer join
     * their engines and prepare there.
     */
    public void pause() {
        producer.start();
        consumer.start();
    }

    public boolean isPaused() {
        return !enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Releases the render partner: the consumer keeps the fence choice, both stages leave. */
    public void setSharedContextFence(boolean fence) {
        consumer.setFenceEnabled(fence);
        producer.stop();
        consumer.stop();
    }
}
