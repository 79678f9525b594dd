/*
 * Runs detection synchronously on the calling thread. prepare stores the Detector and fills the
 * frame's size, flags, area and timing collector, while addInput and addOutput stage buffers.
 * detect passes those buffers to the prepared frame through copyFrom, runs the Detector, clears
 * per-frame state and reports to the listener. Pausing, frame sizing, reset and the texture path
 * do nothing here.
 */
package app.detect.core;

import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;

import camera.params.CameraSize;
import app.camera.util2.CameraLog;
import render.engine.CropInfo;
import app.detect.DetectConfig;
import render.engine.DetectParams;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.FrameInfo2;
import app.detect.callback.ResultCallback;
import render.engine.listener.PipelineListener;

import java.nio.FloatBuffer;

public class DirectDetectorProxy implements DetectorProxy {

    public ResultCallback listener;
    public Detector detector = null;
    public TimeConsumingCollector collector;
    /**
     * Unit rectangle copied into every prepared frame's area and also handed to the listener after
     * each detect.
     */
    public final RectF detectRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
    public final ByteImage inputBuffer = new ByteImage();
    public final ByteFrame outputBuffer = new ByteFrame();
    /**
     * Frame bound by prepare; it is null until prepare runs and is nulled again by clearState.
     */
    public FrameInfo2 currentInput;
    @Override
    public void detect() {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("DetectorDirectProxy", "do detect direct");
        }
        FrameInfo2 input = currentInput;
        if (input != null) {
            // Staged buffers reach the frame only when prepare has bound one; otherwise the
            // Detector is skipped and the listener gets a null result.
            input.bufferInfo.copyFrom(inputBuffer);
            input.dataBuffer.copyFrom(outputBuffer);
        }
        DetectConfig config = runDetector(input);
        // config is non-null only when input was non-null, so reading input.width cannot hit a
        // null frame.
        if (config != null) {
            config.width = input.width;
        }
        // State is cleared before the callback, so a listener that prepares the next frame inside
        // onResult is not wiped afterwards.
        clearState();
        listener.onResult(config, detectRect);
    }


    @Override
    public void setListener(ResultCallback listener) {
        this.listener = listener;
    }

    @Override
    public void setPaused(boolean pause) {

    }

    @Override
    public void setFrameSize(PipelineListener support, int width, int height, boolean postOnGLThread) {

    }

    @Override
    public void addInput(ByteImage input) {
        inputBuffer.copyFrom(input);
    }

    @Override
    public void addOutput(ByteFrame output) {
        outputBuffer.copyFrom(output);
    }

    @Override
    public void setCollector(TimeConsumingCollector collector) {
        this.collector = collector;
    }

    @Override
    public void prepare(Detector detector, FrameInfo2 frameInfo, CameraSize previewSize, CameraSize pictureSize, boolean isCaptureFrame, int width, int height, RectF detectRect, boolean openBlur, boolean isFrameLock) {
        this.detector = detector;
        frameInfo.height = height;
        frameInfo.width = width;
        frameInfo.mirrored = openBlur;
        frameInfo.enabled = true;
        frameInfo.area.set(this.detectRect);
        frameInfo.timing = collector;
        currentInput = frameInfo;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public boolean isBusy() {
        // detect finishes all its work before returning, so this proxy never reports busy.
        return false;
    }

    @Override
    public void finish() {
        clearState();
    }

    @Override
    public void reset() {

    }

    @Override
    public void detectWithParams(DetectParams params, int[] textureIds, int textureTarget, FloatBuffer glVertex, float[] glTexture, float[] modelMatrix, CropInfo cropInfo, float detectScale, int frameRotation, boolean doMirror) {

    }


    /**
     * Returns null when no frame is prepared or no Detector was given; otherwise returns whatever
     * the Detector produces.
     */
    public final DetectConfig runDetector(FrameInfo2 input) {
        Detector created = detector;
        DetectConfig result;
        if (input == null || created == null) {
            result = null;
        } else {
            result = created.detect(input);
        }
        return result;
    }

    public final void clearState() {
        currentInput = null;
        inputBuffer.reset();
        outputBuffer.reset();
    }
}
