/*
 * Declares a proxy around a Detector. Callers stage a ByteImage and a ByteFrame, bind a FrameInfo2
 * and its frame settings through prepare, then trigger detect. Results go to the ResultCallback
 * set with setListener. Pausing, frame sizing, timing collection, busy state and teardown through
 * finish and reset belong to the same interface. detectWithParams is a texture-based entry point
 * that takes GL buffers and matrices.
 */
package app.detect.core;

import android.graphics.RectF;

import com.renvozo.library.media.renderarch.arch.data.TimeConsumingCollector;

import camera.params.CameraSize;
import render.engine.CropInfo;
import render.engine.DetectParams;
import g.p.g.p.t.buffer.state.ByteFrame;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.FrameInfo2;
import app.detect.callback.ResultCallback;
import render.engine.listener.PipelineListener;

import java.nio.FloatBuffer;

public interface DetectorProxy {
    void addInput(ByteImage input);

    void addOutput(ByteFrame output);

    /**
     * @param frameInfo     frame
     */
    void prepare(
        Detector detector,
        FrameInfo2 frameInfo,
        CameraSize previewSize,
        CameraSize pictureSize,
        boolean isCaptureFrame,
        int width,
        int height,
        RectF detectRect,
        boolean openBlur,
        boolean isFrameLock
    );

    void setListener(ResultCallback listener);

    void setPaused(boolean pause);

    void setFrameSize(PipelineListener support, int width, int height, boolean postOnGLThread);

    void setCollector(TimeConsumingCollector collector);

    int getType();

    void detect();

    boolean isBusy();

    void finish();

    void reset();

    void detectWithParams(DetectParams params, int[] textureIds, int textureTarget, FloatBuffer glVertex, float[] glTexture, float[] modelMatrix, CropInfo cropInfo, float detectScale, int frameRotation, boolean doMirror);

}
