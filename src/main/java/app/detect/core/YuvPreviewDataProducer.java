package app.detect.core;

/**
 * The producer's source in YUV mode: the camera's NV21 preview bytes become the output frame that
 * the detectors read, then detection runs as in the direct mode.
 */
public class YuvPreviewDataProducer extends DirectDetectorProxy {

    public void onPreviewData(byte[] data, int width, int height) {
        outputBuffer.data = data;
        outputBuffer.width = width;
        outputBuffer.height = height;
        outputBuffer.rowStride = width;
    }

    @Override
    public int getType() {
        return 1;
    }
}
