/*
 * Declares a byte-array frame stage with process, flush and release steps.
 */
package app.camera.encode.buffer;

public interface FrameProcessor {
    byte[] flush();

    byte[] process(byte[] buffer, int index);

    int release();

}
