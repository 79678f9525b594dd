package app.camera.encode;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * Base of the queues that hand encoded frames to their sink (a MediaMuxer track or a raw file
 * channel); each subclass writes one sample its own way.
 */
public abstract class EncodedFrameQueue<T> {
    public final int queueSize;

    protected EncodedFrameQueue(int queueSize) {
        this.queueSize = queueSize;
    }

    public abstract void writeSample(T sink, ByteBuffer bufferOutput, MediaCodec.BufferInfo bufferInfo);
}
