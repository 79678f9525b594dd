/*
 * Requests wrinkle detection when a neckline mask is required. The first real-time wrinkle image
 * is uploaded into a luminance GL texture. The matching face is then looked up by id so the
 * texture can be attached to the shared face data as its neckline texture. The wrinkle result and
 * the face result can arrive in either order, so both call applyNeckLineTexture. It acts only once
 * both faceFound and wrinkleFound are true.
 */
package app.ar.component;

import static android.opengl.GLES20.GL_LUMINANCE;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionOption;
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionRT;
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionRTResult;
import com.renvozo.mtlab.MTAiInterface.MTWrinkleDetectionModule.MTWrinkleDetectionResult;
import com.renvozo.mtlab.MTAiInterface.common.MTAiEngineImage;

import app.ai.engine.component.DetectorFrameState;
import app.camera.util2.CameraLog;
import app.detect.segment.SegmentReceiver;
import app.wrinkle.component.WrinkleDetectorReceiver;
import ai.face.detector.FaceNodesReceiver;
import ai.util.FaceResultUtil;
import app.gl.pool.TextureFactory;
import app.gl.TextureUploader;
import g.p.g.p.t.buffer.state.FrameState;
import g.p.g.p.t.buffer.state.Texture;
import graph.nodes.OutputNode;
import graph.nodes.ProcessNode;
import media.camera.listener.MetadataListener;

import java.util.Arrays;

public class WrinkleComponent extends BaseArComponent implements
        WrinkleDetectorReceiver,
        SegmentReceiver,
        ProcessNode, OutputNode, MetadataListener, FaceNodesReceiver {
    public boolean faceFound;
    public boolean wrinkleFound;
    public Texture wrinkleTexture;
    public int faceId;
    public float[] invPadPoint;
    /**
     * Set by buildRequireFlags; while true, onReset keeps the wrinkle texture alive.
     */
    public boolean needsNeckLine;
    public int[] faceIds;

    public WrinkleComponent() {
    }

    @Override
    public String getComponentName() {
        return "EEWrinkleComponent";
    }

    @Override
    public void onLegacyEventA() {
        // Unlike onReset, this releases the texture whatever the value of needsNeckLine.
        wrinkleFound = false;
        faceFound = false;
        if (wrinkleTexture != null) {
            wrinkleTexture.release();
            wrinkleTexture = null;
        }
    }

    @Override
    public void onLegacyEventB() {
    }

    @Override
    public void detectWrinkle(MTWrinkleDetectionOption option, DetectorFrameState frameState) {
        option.option |= getRequireFlags();

        // These tuning values are fixed. adapteImage2Viedo is only ever set to true here and is
        // never reset to false in this method.
        option.dilationEyeLeft = 4;
        option.dilationEyeRight = 4;
        option.maskThreshold = 128;
        option.filterMin = 5;
        option.refineNeck = 90;
        option.refineForehead = 90;
        if (isImageMode()) {
            option.adapteImage2Viedo = true;
        }

    }

    @Override
    public void setWrinkleResult(MTWrinkleDetectionResult result) {
    }

    @Override
    public void setWrinkleRtResult(MTWrinkleDetectionRTResult result) {
        // The flag is cleared first, so any early return leaves it false and blocks
        // applyNeckLineTexture.
        wrinkleFound = false;
        if (result == null) {
            return;
        }
        MTWrinkleDetectionRT[] rt = result.wrinkleDetectionRTs;
        if (rt == null || rt.length <= 0) {
            return;
        }
        MTAiEngineImage image = rt[0].image;
        if (image == null || image.getImageByteBuffer() == null) {
            return;
        }
        // The texture is recreated only when the image size changes. Frames of the same size
        // re-upload into the existing texture.
        boolean recreate = wrinkleTexture == null ||
                wrinkleTexture.getWidth() != image.getWidth() ||
                wrinkleTexture.getHeight() != image.getHeight();
        if (recreate) {
            if (wrinkleTexture != null) {
                wrinkleTexture.release();
            }
            wrinkleTexture = TextureFactory.createTextureWithFormat(
                    image.getWidth(),
                    image.getHeight(),
                    GL_LUMINANCE);
        }
        TextureUploader.upload(
                image.getImageByteBuffer(),
                wrinkleTexture.getTextureId(),
                image.getWidth(), image.getHeight(),
                GL_LUMINANCE);
        wrinkleFound = true;
        // Only the first detection's face id and pad point are used.
        faceId = result.wrinkleDetectionRTs[0].faceID;
        invPadPoint = result.wrinkleDetectionRTs[0].invPadPoint;
        applyNeckLineTexture();
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire dataRequire) {
        long flag = 0;
        // The flag is reset on every rebuild, so dropping the neckline requirement turns it off.
        // Bit 8 is then the only flag.
        needsNeckLine = false;
        if (dataRequire.requireFaceNeckLineMask) {
            needsNeckLine = true;
            flag |= 8L;
        }
        return flag;
    }

    @Override
    public void onReset() {
        super.onReset();
        wrinkleFound = false;
        faceFound = false;
        // When the neckline is still required, the texture survives the reset so it can be reused.
        if (!needsNeckLine && wrinkleTexture != null) {
            wrinkleTexture.release();
            wrinkleTexture = null;
        }
    }

    @Override
    public void onMetadataReceived(FrameState frame) {
    }

    @Override
    public boolean isWrinkleEnabled() {
        return getRequireFlags() != 0;
    }

    public final void applyNeckLineTexture() {
        if (!faceFound || !wrinkleFound) {
            return;
        }
        // The match gives the face slot passed to setNeckLineTexture. For example, with faceIds
        // [7, 3] and faceId 3, index is 1.
        int faceSize = faceIds == null ? 0 : faceIds.length;
        int index = -1;
        for (int i = 0; i < faceSize; i++) {
            if (faceId == faceIds[i]) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("EEWrinkleComponent", "wrinkle face id not found, faceId:" + faceId + " faces id:" + Arrays.toString(faceIds));
            }
            return;
        }
        getFaceData().setNeckLineTexture(index, wrinkleTexture.getTextureId(),
                wrinkleTexture.getWidth(), wrinkleTexture.getHeight(), invPadPoint);
    }

    @Override
    public boolean isTracking() {
        return getRequireFlags() != 0;
    }

    @Override
    public void processSegmentOption(MTSegmentOption option, DetectorFrameState frameState) {
        // The mask size follows the frame state's second buffer.
        option.maskWidth = frameState.getSecondBuffer().width;
        option.maskHeight = frameState.getSecondBuffer().height;
        //皱纹-图片
        if (isImageMode()) {
            // Only image mode forces mode 0; otherwise the mode is left as it was set elsewhere.
            option.mode = 0;
        }
        option.rtNeedCpuData = true;
    }

    @Override
    public boolean isSegmentReady() {
        return getRequireFlags() != 0;
    }

    @Override
    public void setSegmentResult(MTSegmentResult result) {
    }

    @Override
    public void setSegmentEnabled(boolean enable) {

    }

    @Override
    public void setFaceResult(@Nullable MTFaceResult result) {
        faceFound = false;
        // A null or empty id array leaves faceFound false, so no neckline texture is attached.
        faceIds = FaceResultUtil.INSTANCE.getFaceIds(result);
        if (faceIds != null && faceIds.length > 0) {
            faceFound = true;
        }
        applyNeckLineTexture();
    }

    @Override
    public void detectFace(@NonNull MTFaceOption option, @NonNull DetectorFrameState frameState) {

    }
}
