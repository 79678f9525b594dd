/*
 * Turns an MTEEDataRequire into segmentation option bits and configures the segment and CG style
 * options each frame. Results go as textures into the shared MTEETextureData. buildRequireFlags
 * has a side effect: it rewrites optionFlags with the CG bit, and isEnabled, isTracking,
 * detectFace and applyOption all read that field. processSegmentOption and isSegmentReady use the
 * segment bits via getRequireFlags. The shader paths are resolved once and attached only when a
 * new option object arrives.
 */
package app.ar.component;

import android.content.Context;

import androidx.annotation.Nullable;

import com.renvozo.mtee.data.MTEETextureData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyle;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleOption;
import com.renvozo.mtlab.MTAiInterface.MTCgStyleModule.MTCgStyleResult;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceOption;
import com.renvozo.mtlab.MTAiInterface.MTFaceModule.MTFaceResult;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegment;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentOption;
import com.renvozo.mtlab.MTAiInterface.MTSegmentModule.MTSegmentResult;

import app.ai.engine.component.DetectorFrameState;
import app.camera.util2.CameraLog;
import app.detect.segment.SegmentReceiver;
import app.detector.cgstyle.component.CgStyleReceiver;
import app.state.AppState;
import ai.face.detector.FaceNodesReceiver;
import effect.params.DataRegistry;
import engine.render.support.EeCachePaths;

public class SegmentComponent extends BaseArComponent implements SegmentReceiver, CgStyleReceiver, FaceNodesReceiver {
    /**
     * Fetched from the registry at construction and handed to the engine in onStart. It is filled
     * by pushSegmentTextures and setCgStyleResult and cleared in onReset.
     */
    public MTEETextureData textureData;
    // CG style option flags, rebuilt in buildRequireFlags
    public volatile long optionFlags;
    /**
     * Remembers the last option object that received shader paths; the comparison is by identity.
     */
    public MTSegmentOption segmentOption = null;
    public String halfBodyShaderPath;
    public String hairShaderPath;
    public String skyShaderPath;
    public String skinShaderPath;

    // Copies the rows of a 3x3 matrix into the upper-left of a 4x4 matrix
    public final float[] toMatrix4x4(float[] matrix3x3) {
        // Row i of the input lands at indices 4i to 4i+2. For example, input index 5 (row 1,
        // column 2) goes to index 6. The fourth column and the bottom row stay zero except index
        // 15, which is 1. The input must hold at least 9 floats.
        float[] matrix4x4 = new float[16];
        for (int i = 0; i < 3; i++) {
            matrix4x4[i * 4 + 0] = matrix3x3[i * 3 + 0];
            matrix4x4[i * 4 + 1] = matrix3x3[i * 3 + 1];
            matrix4x4[i * 4 + 2] = matrix3x3[i * 3 + 2];
            matrix4x4[i * 4 + 3] = 0.0f;
        }
        matrix4x4[12] = 0.0f;
        matrix4x4[13] = 0.0f;
        matrix4x4[14] = 0.0f;
        matrix4x4[15] = 1.0f;
        return matrix4x4;
    }

    public SegmentComponent() {
        textureData = DataRegistry.getInstance().getData(MTEETextureData.class);
    }

    @Override
    public String getComponentName() {
        return "EESegmentComponent";
    }

    @Override
    public void detectFace(MTFaceOption option, DetectorFrameState frameState) {
        if (isTracking()) {
            // Face detection bit 1 is requested only while a CG flag is set, because isTracking
            // reads optionFlags.
            option.option |= 1L;
        }
    }

    @Override
    public void setFaceResult(MTFaceResult result) {

    }

    @Override
    public void processSegmentOption(MTSegmentOption option, DetectorFrameState frameState) {
        // The OR keeps bits that other receivers have already put on the shared option.
        option.option |= getRequireFlags();

        if (isDetectEnabled()) {
            option.mode = 2;
        } else {
            option.mode = 0;
        }

        // This tests the merged option, so only the single-mode skin bit 8 enables this. The
        // multi-mode skin bit 0x40000000 does not.
        if ((option.option & 8L) != 0) {
            option.SetMode(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_SKIN, 8);
            option.setOptFlow(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_SKIN, true);
        }

        // The same test for the single-mode cloth bit 0x10000000.
        if ((option.option & 0x10000000L) != 0) {
            option.SetMode(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_CLOTH, 8);
        }

        // The MUTI mode is set on every call, whatever bits are present.
        option.SetMode(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_MUTI, 8);

        // When the same option object is reused across frames, the shader paths are set only once.
        // A new object gets them again.
        if (segmentOption != option) {
            segmentOption = option;

            initShaderPaths();

            option.SetShaderFilePath(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_HALFBODY, halfBodyShaderPath);
            option.SetShaderFilePath(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_HAIR, hairShaderPath);
            option.SetShaderFilePath(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_SKY, skyShaderPath);
            option.SetShaderFilePath(MTSegmentOption.MTSegmentModuleMode.MTSegmentModuleMode_SKIN, skinShaderPath);
        }
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire dataRequire) {
        // requiredCount counts only masks that have a multi-segment variant: body, hair,
        // skin/neckline and cloth. Head and sky bits go straight into flag.
        int requiredCount = 0;
        long flag = 0;
        long flagMulti = 0;
        long flagSingle = 0;

        boolean useMulti = getBodyConfig().isUseMultiSegment();

        if (dataRequire.requireBodyMask) {
            flagMulti |= 0x20000000L;
            flagSingle |= 1L;
            requiredCount++;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_HALF_BODY");
            }
        }
        if (dataRequire.requireHairMask) {
            flagMulti |= 0x80000000L;
            flagSingle |= 4L;
            requiredCount++;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_HAIR");
            }
        }
        if (dataRequire.requireHeadMask) {
            flag |= 0x40000L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_HEAD");
            }
        }
        // Skin and neckline share one bit and count only once, even when both are required.
        if (dataRequire.requireSkinMask || dataRequire.requireFaceNeckLineMask) {
            flagMulti |= 0x40000000L;
            flagSingle |= 8L;
            requiredCount++;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_SKIN");
            }
        }
        if (dataRequire.requireSkyMask) {
            flag |= 0x10L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_SKY");
            }
        }
        if (dataRequire.requireClothMask) {
            flagMulti |= 0x100000000L;
            flagSingle |= 0x10000000L;
            requiredCount++;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag: MTSegmentOption.MT_SEGMENT_ENABLE_CLOTH");
            }
        }

        long cgFlags = 0;
        if (dataRequire.requireCG) {
            cgFlags |= 2L;

            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag: MTCgStyleOption.MT_CGSTYLE_ENABLE_CGSTYLE");
            }
        }
        // The CG bit is kept here instead of being returned. Because it is reassigned on every
        // call, dropping requireCG clears it, which also makes isEnabled and isTracking false.
        optionFlags = cgFlags;
        // Example: body and hair with multi enabled gives 0x20000000 | 0x80000000 = 0xA0000000.
        // Hair alone gives count 1, so it falls back to the single bit 4.
        if (useMulti && requiredCount >= 2) {
            flag |= flagMulti;

            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag for multi segment:" + Long.toBinaryString(flagMulti));
            }
        } else {
            flag |= flagSingle;

            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag for single segment:" + Long.toBinaryString(flagSingle));
            }
        }

        return flag;
    }

    @Override
    public boolean isSegmentReady() {
        return getRequireFlags() != 0;
    }

    @Override
    public void setSegmentResult(MTSegmentResult result) {
        pushSegmentTextures(result);
    }

    @Override
    public void onReset() {
        super.onReset();
        if (textureData != null) {
            textureData.reset();
        }
    }

    @Override
    public boolean isEnabled() {
        // Only the CG bit decides this; segment bits alone leave the component disabled.
        return optionFlags != 0;
    }

    @Override
    public boolean isTracking() {
        return optionFlags != 0;
    }


    @Override
    public void onStart() {
        super.onStart();
        if (textureData != null) {
            // The engine receives the shared texture data once per start, after the base start
            // logic has run.
            getEngine().setNativeData(textureData);
        }
    }

    @Override
    public void setSegmentEnabled(boolean enable) {

    }

    public final void initShaderPaths() {
        // The paths are skipped only when all four are set. If any one is null, all four are
        // resolved again from the app context.
        if (halfBodyShaderPath != null &&
                hairShaderPath != null &&
                skyShaderPath != null &&
                skinShaderPath != null) {
            return;
        }
        Context context = AppState.Companion.getInstance().getContext();
        halfBodyShaderPath = EeCachePaths.getSegBodyPath(context);
        hairShaderPath = EeCachePaths.getSegHairPath(context);
        skyShaderPath = EeCachePaths.getSegSkyPath(context);
        skinShaderPath = EeCachePaths.getSegSkinPath(context);
    }

    @Override
    public void applyOption(MTCgStyleOption option, DetectorFrameState frameState) {
        // The OR adds the CG bit from buildRequireFlags without clearing bits set by others.
        option.option |= optionFlags;
        option.useBigModel = false;

        // deviceType becomes 1 when the body config asks for CL or detection is disabled;
        // otherwise it is 0.
        if (getBodyConfig().isCgUseCl() || !isDetectEnabled()) {
            option.deviceType = 1;
        } else {
            option.deviceType = 0;
        }
    }

    @Override
    public void setCgStyleResult(MTCgStyleResult result) {
        if (result == null) {
            return;
        }
        MTCgStyle cgStyle = result.cgImage;
        if (cgStyle == null) {
            return;
        }
        // The texture is pushed under id 200 before the matrix is checked. The returned index
        // addresses the entry, so with a wrong-length matrix the texture stays pushed but gets no
        // transform.
        int index = textureData.pushTextureData(200, cgStyle.textureID,
                cgStyle.textureWidth, cgStyle.textureHeight);
        // 3x3 affine matrix of the CG mask
        float[] cgMartrix = result.cgMatrix;
        if (cgMartrix.length != 9) {
            if (CameraLog.isEnabled()) {
                CameraLog.logInfo("EESegmentComponent", "cgMatrix.length is not 9");
            }
            return;
        }
        textureData.setAffineTransformMatrix(index, toMatrix4x4(cgMartrix));
    }

    /**
     * Each non-null segment is pushed in a fixed order, and several share an id: half, whole and
     * multi body use 2, both cloth kinds use 9, both hair kinds use 3, and both skin kinds use 5.
     * The method returns null only for a null result; otherwise it returns the shared instance.
     */
    public final MTEETextureData pushSegmentTextures(@Nullable MTSegmentResult result) {
        if (null == result) {
            return null;
        }
        MTSegment segment;
        segment = result.skySegment;
        if (segment != null) {
            textureData.pushTextureData(4, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.halfBodySegment;
        if (segment != null) {
            textureData.pushTextureData(2, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.wholeBodySegment;
        if (segment != null) {
            textureData.pushTextureData(2, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.headSegment;
        if (segment != null) {
            textureData.pushTextureData(6, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.hairSegment;
        if (segment != null) {
            textureData.pushTextureData(3, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.skinSegment;
        if (segment != null) {
            textureData.pushTextureData(5, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.clothSegment;
        if (segment != null) {
            textureData.pushTextureData(9, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.mutiClothSegment;
        if (segment != null) {
            textureData.pushTextureData(9, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.mutiBodySegment;
        if (segment != null) {
            textureData.pushTextureData(2, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.mutiHairSegment;
        if (segment != null) {
            textureData.pushTextureData(3, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        segment = result.mutiSkinSegment;
        if (segment != null) {
            textureData.pushTextureData(5, segment.textureID, segment.textureWidth, segment.textureHeight);
        }
        return textureData;
    }

}
