/*
 * Color-corrects a still picture, using the previous frame's RGBA pixels and face result as the
 * reference. Render state arrives through the listener callbacks: onConfigReceived, onModelUpdated
 * and onModelEvent. ImageController fills the last-frame and picture data holders before the
 * picture renders. The picture's face result, passed to setFaceResult, then triggers
 * drawColorThief. On success the corrected framebuffer replaces the input frame in both the input
 * state and the stage, and is drawn into the render target. Error, warning and message callbacks
 * drop the render state, so no correction runs until fresh callbacks arrive.
 */
package app.camera.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import androidx.annotation.Nullable;

import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;

import ai.face.detector.FaceNodesReceiver;
import app.ai.engine.component.DetectorFrameState;
import app.camera.util2.CameraLog;
import app.gl.pool.TextureFactory;
import app.image.source.render.ImageInputEngine;
import app.render.frame.FrameSession;
import app.sdk.camera.kit.core.effect.engine.hub.result.FaceResultReceiver;
import app.state.AppState;
import graph.nodes.NodeServer;
import g.p.g.p.t.buffer.state.ByteImage;
import g.p.g.p.t.buffer.state.FrameContext;
import g.p.g.p.t.buffer.state.Framebuffer;
import g.p.g.p.t.buffer.state.Texture;
import media.camera.listener.ErrorListener;
import media.camera.listener.ModelEventListener;
import render.engine.DetectParams;
import render.engine.EngineConstants;
import render.engine.Frame;
import media.input.image.ImageInput;
import media.output.result.BitmapResult;
import media.output.result.FrameResult;
import render.util.ImageDebug;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ColorThiefInterrupter implements ModelEventListener, FaceNodesReceiver, ErrorListener {

    /**
     * Reference data from the previous frame. ImageController sets it only when a last-frame RGBA
     * image exists, and drawColorThief nulls it after any attempt that reaches the corrector.
     */
    public ColorThiefData lastFrameColorThiefData;
    /**
     * Input state: outputFrame is the picture's RGBA image and frame is the framebuffer fed to
     * correction. On success, frame is replaced by the corrected framebuffer.
     */
    public ImageInputEngine.InputState frameInfoManager;
    /**
     * On success, its renderer is pointed at the corrected framebuffer.
     */
    public FrameSession stageDataContainer;
    /**
     * Its framebuffer is the target of the final draw of the corrected texture.
     */
    public FrameContext renderFrameData;
    /**
     * Supplies the draw program and the texture-id array for the final draw.
     */
    public Frame texturePrograms;
    /**
     * Picture-side data: ImageController sets exifOrientation before rendering, and setFaceResult
     * sets faceResult. It is nulled together with the last-frame data.
     */
    public ColorThiefData picColorThiefData;
    /**
     * Performs the actual correction. While it is null, drawColorThief returns at once without
     * logging or clearing anything.
     */
    public FaceResultReceiver<MTFaceResult> colorCorrector;
    /**
     * Source of the output framebuffer for each correction attempt.
     */
    public ColorThiefCallback callback;

    public ColorThiefInterrupter(ColorThiefCallback callback){
        this.callback = callback;
    }

    @Override
    public void setServer(NodeServer s) {

    }

    @Override
    public void onConfigReceived(ImageInputEngine.InputState state) {
        frameInfoManager = state;
    }

    @Override
    public void onModelUpdated(FrameSession stage) {
        stageDataContainer = stage;
    }

    @Override
    public void onModelEvent(FrameContext target, Frame engine) {
        renderFrameData = target;
        texturePrograms = engine;
    }

    /**
     * Always reports tracking as on.
     */
    @Override
    public boolean isTracking() {
        return true;
    }

    /**
     * Runs one correction attempt. The reference and picture images, faces and orientations go to
     * the corrector together with the input and output texture and fbo ids. A return value equal
     * to the output texture id means success; the corrected frame then replaces the input and is
     * drawn to the render target. Whatever the outcome, once the corrector has been called, the
     * RGBA images are reset and both data holders are dropped.
     */
    private void drawColorThief() {
        if (colorCorrector == null) {
            return;
        }

        // If any required piece is missing, the four render-state fields are cleared. Both data
        // holders are kept, so a later call can proceed once the render state has been delivered
        // again.
        if (frameInfoManager == null
                || stageDataContainer == null
                || lastFrameColorThiefData == null
                || picColorThiefData == null
                || callback == null
                || renderFrameData == null
                || texturePrograms == null
        ){
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("ImageRenderInterrupterColorThief","[ColorCorrect]onBeforeHandleImageRefresh,mFrameInfoManager:"+ frameInfoManager
                        +",mLastFrameColorThiefData:"+ lastFrameColorThiefData
                        +",mPicColorThiefData:"+ picColorThiefData
                        +",mFboCacheProxy:"+ callback
                        +",mStageDataContainer:"+ stageDataContainer
                        +",mRenderFrameData:"+ renderFrameData
                        +",mTexturePrograms:"+ texturePrograms
                );
            }
            clearState();
            return;
        }

        ByteImage lastFrameRgba = lastFrameColorThiefData.lastFrameRgba;
        ByteImage picRgba = frameInfoManager.outputFrame;
        // The data holders exist but an image is missing. Nothing is cleared here; the method
        // returns with every field as it was.
        if (lastFrameRgba == null || picRgba == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("ImageRenderInterrupterColorThief","[ColorCorrect]onBeforeHandleImageRefresh,lastFrameRgba:"+ lastFrameRgba
                        +",picRgba:"+ picRgba
                );
            }

            return;
        }

        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ImageRenderInterrupterColorThief","[ColorCorrect]need color correct,drawColorThief start");
        }
        Framebuffer output;

        Framebuffer fboIn = frameInfoManager.frame;
        // The output size matches the picture. For example, a 1080x1440 picture gets a 1080x1440
        // framebuffer, and the same width and height are passed again as the last two corrector
        // arguments.
        output = callback.getFrameBuffer(picRgba.width, picRgba.height);

        String imageFileName = null;
        // With dumping on, one timestamp names all three saved images (pic, lastFrame and result)
        // so they can be matched. Otherwise imageFileName stays null, and it is read only when
        // dumping.
        if (AppState.Companion.getInstance().getConfig().isDumpEnabled()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmss");
            String dateTime = dateFormat.format(new Date());
            imageFileName = dateTime;
            ImageDebug.saveImage(picRgba, "MTCameraSDK" + dateTime + "pic");
            ImageDebug.saveImage(lastFrameRgba, "MTCameraSDK" + dateTime + "lastFrame");
        }

        int result = colorCorrector.onDetectResult(
                picRgba.buffer,
                picRgba.width,
                picRgba.height,
                picRgba.rowStride,
                lastFrameRgba.buffer,
                lastFrameRgba.width,
                lastFrameRgba.height,
                lastFrameRgba.rowStride,
                lastFrameColorThiefData.faceResult,
                lastFrameColorThiefData.exifOrientation,
                picColorThiefData.faceResult,
		        picColorThiefData.exifOrientation,
                fboIn.getTexture().getTextureId(),
                output.getTexture().getTextureId(),
                fboIn.getFboId(),
                output.getFboId(),
                picRgba.width,
                picRgba.height
        );

        // Any other return value, such as the input texture id, counts as failure and goes to the
        // else branch.
        if (result == output.getTexture().getTextureId()) {
            // The input framebuffer is released because the output takes its place in both
            // frameInfoManager and the stage.
            fboIn.release();
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("ImageRenderInterrupterColorThief","[ColorCorrect]drawColorThief success");
            }

            frameInfoManager.frame = output;
            stageDataContainer.renderer = output;
            // debug
            if (AppState.Companion.getInstance().getConfig().isDumpEnabled()) {
                int fboOut = stageDataContainer.renderer.getFboId();
                Paint paint = new Paint();
                paint.setColor(Color.RED);
                paint.setTextSize(35);
                paint.setAntiAlias(true);
                String fontName = "afterColorThief";
                int textWidth = (int) paint.measureText(fontName);
                // The label bitmap is the text width plus 200 wide and 100 high. The viewport
                // places it at y 200 in the output.
                Bitmap createBitmap = Bitmap.createBitmap(textWidth + 200, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(createBitmap);
                DetectParams program = new DetectParams(5);
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                canvas.drawText(fontName, 0, 50, paint);
                canvas.save();
                canvas.restore();
                Texture texture = TextureFactory.createTexture(createBitmap.getWidth(), createBitmap.getHeight());
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture.getTextureId());
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, createBitmap, 0);
                GLES20.glViewport(0, 200, createBitmap.getWidth(), createBitmap.getHeight());
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                program.draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER, new int[]{texture.getTextureId()}, GLES20.GL_TEXTURE_2D, fboOut, EngineConstants.VERTEX_MATRIX, EngineConstants.TEXTURE_MATRIX);
                GLES20.glDisable(GLES20.GL_BLEND);
                program.release();
                GLES20.glDeleteTextures(1, new int[]{texture.getTextureId()}, 0);
                createBitmap.recycle();
                // Restores the full-output viewport so the final draw below covers the whole
                // image, not the label area.
                GLES20.glViewport(0, 0, output.getTexture().getWidth(), output.getTexture().getHeight());
            }

            // The final draw places the corrected texture in the first texture slot of the frame's
            // program inputs and renders into the render target's fbo.
            int textureId = output.getTexture().getTextureId();
            int fboId = renderFrameData.framebuffer.getFboId();
            DetectParams program = texturePrograms.getParams();
            int[] textureIn = texturePrograms.getTextureIds();
            textureIn[0] = textureId;
            program.draw(EngineConstants.VERTEX_BUFFER, EngineConstants.TEXTURE_BUFFER, textureIn, GLES20.GL_TEXTURE_2D, fboId, EngineConstants.VERTEX_MATRIX, EngineConstants.TEXTURE_MATRIX);
        } else {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("ImageRenderInterrupterColorThief","[ColorCorrect]drawColorThief fail:result in fboIn,swap fbo");
            }
            // On failure only the unused output is released; frameInfoManager and the stage keep
            // the input framebuffer.
            output.release();
        }

        // Cleanup runs after both branches, so each picture gets at most one attempt. A new
        // setFrameListener and a new face result are needed before the next one.
        picRgba.reset();
        if (AppState.Companion.getInstance().getConfig().isDumpEnabled()) {
            ImageDebug.saveFrame(
                renderFrameData.framebuffer,
                    "MTCameraSDK" + imageFileName + "result"
            );
        }

        // These null checks are needed because the picture holder's lastFrameRgba is never set by
        // ImageController and may be null.
        if (lastFrameColorThiefData != null && lastFrameColorThiefData.lastFrameRgba != null) {
            lastFrameColorThiefData.lastFrameRgba.reset();
        }
        if (picColorThiefData != null && picColorThiefData.lastFrameRgba != null) {
            picColorThiefData.lastFrameRgba.reset();
        }
        lastFrameColorThiefData = null;
        picColorThiefData = null;
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ImageRenderInterrupterColorThief","[ColorCorrect]drawColorThief end");
        }
    }

    @Override
    public void detectFace(MTFaceOption mtFaceOption, DetectorFrameState frameState) {

    }

    /**
     * Creates the picture holder if absent, stores the faces, then runs drawColorThief directly
     * within this call.
     */
    @Override
    public void setFaceResult(MTFaceResult faces) {
        if (CameraLog.isEnabled()) {
            CameraLog.logVerbose("ImageRenderInterrupterColorThief","[ColorCorrect]setPicFaceResult,faceResult:"+ faces);
        }
        if (picColorThiefData == null) {
            picColorThiefData = new ColorThiefData();
        }
        picColorThiefData.faceResult = faces;
        drawColorThief();
    }

    /**
     * Drops only the four render-state fields. The data holders, corrector and callback are left
     * untouched.
     */
    public final void clearState() {
        frameInfoManager = null;

        stageDataContainer = null;

        renderFrameData = null;

        texturePrograms = null;
    }

    /**
     * Any error ends correction for the current render state, as do the warning and message
     * callbacks below.
     */
    @Override
    public void onFrameDataError(@Nullable ImageInput imageInput, FrameResult frameResult) {
        clearState();
    }

    @Override
    public void onFrameDataWarning(@Nullable ImageInput imageInput, BitmapResult bitmapResult) {
        clearState();
    }

    @Override
    public void onFrameDataMessage(@Nullable ImageInput imageInput, String key, String msg) {
        clearState();
    }

    /**
     * Supplies an output framebuffer of the requested size. The interrupter releases it on failure
     * and installs it as the new frame on success.
     */
    public interface ColorThiefCallback {

        Framebuffer getFrameBuffer(int width, int height);

    }

}
