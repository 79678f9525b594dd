/*
 * Passes each encoded sample to a MediaMuxer under the track index set beforehand.
 */
package app.camera.encode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaMuxer;

import app.camera.util2.CameraLog;

import java.nio.ByteBuffer;

@TargetApi(18)
public class MediaMuxerEncodedFrameQueue extends EncodedFrameQueue<MediaMuxer> {
    /**
     * Defaults to 0; setTrackIndex must be given the muxer's track before writeSample is used.
     */
    public int trackIndex;

    public MediaMuxerEncodedFrameQueue(int queueSize) {
        super(queueSize);
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override // app.camera.encode.EncodedFrameQueue
    public void writeSample(MediaMuxer muxer, ByteBuffer bufferOutput, MediaCodec.BufferInfo bufferInfo) {
        // Any exception from the muxer drops only this packet; the info log depends on logging
        // being enabled, while the stack trace is always printed.
        try {
            muxer.writeSampleData(this.trackIndex, bufferOutput, bufferInfo);
        } catch (Exception e) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("MediaMuxerEncodedFrameQueue", "discard some encoded packet");
            }
            e.printStackTrace();
        }
    }
}
