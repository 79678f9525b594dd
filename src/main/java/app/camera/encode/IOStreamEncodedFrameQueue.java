/*
 * Writes encoded frames straight to a file channel, each preceded by a header written from
 * headerBuffer after FrameHeaderWriter fills data. Frames arrive through writeSample and are kept
 * only when non-empty and strictly later than the last frame written.
 */
package app.camera.encode;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import app.camera.util2.CameraLog;
import app.media.header.FrameHeaderWriter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

@TargetApi(18)
public class IOStreamEncodedFrameQueue extends EncodedFrameQueue<FileChannel> {
    public byte[] data;
    public ByteBuffer headerBuffer;
    public long lastPresentationTimeUs;

    @Override // app.camera.encode.EncodedFrameQueue
    public void writeSample(FileChannel fc, ByteBuffer bufferOutput, MediaCodec.BufferInfo bufferInfo) {
        writeFrameToChannel(fc, bufferOutput, bufferInfo);
    }

    public final void writeFrameToChannel(FileChannel fc, ByteBuffer bufferOutput, MediaCodec.BufferInfo bufferInfo) {
        // Empty frames and frames whose timestamp is not above the last one written are skipped: a
        // repeat of 1000 after 1000 is dropped, and since the field starts at 0, a first frame
        // stamped 0 is dropped too.
        if (bufferInfo.size == 0 || this.lastPresentationTimeUs >= bufferInfo.presentationTimeUs) {
            return;
        }
        // The header buffer is reset to span all of data before each write, because each fc.write
        // advances its position.
        this.headerBuffer.rewind();
        this.headerBuffer.position(0);
        this.headerBuffer.limit(this.data.length);
        // the 7-byte header is counted in the frame length
        FrameHeaderWriter.writeHeader(this.data, bufferInfo.size + 7, 2, 4, 1);
        try {
            fc.write(this.headerBuffer);
            bufferOutput.position(bufferInfo.offset);
            bufferOutput.limit(bufferInfo.offset + bufferInfo.size);
            fc.write(bufferOutput);
            bufferOutput.clear();
            // Advanced only after both writes succeed; on an IOException the frame is lost and a
            // later frame with the same timestamp can still be written.
            this.lastPresentationTimeUs = bufferInfo.presentationTimeUs;
        } catch (IOException e) {
            CameraLog.logErrorWithCause("IOStreamEncodedFrameQueue", e.getMessage(), e);
            e.printStackTrace();
        }
    }

    protected IOStreamEncodedFrameQueue() {
        super(0);
    }
}
