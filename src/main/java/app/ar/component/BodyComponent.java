/*
 * Converts body-detection results into the shared MTEEBodyData for the engine, with human, pose
 * and contour modes chosen from the effect's requirements. buildRequireFlags sets the mode bits
 * that detectBody merges into the detector option along with smoothing settings. setBodyResult
 * first runs filterResult, which drops contour or pose arrays whose scores fail quality checks,
 * then convertBodyResult writes the surviving bodies into the registry-held data and sends it. In
 * contour mode a 52-point body carries 38 contour points followed by 14 joints.
 */
package app.ar.component;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.renvozo.mtee.data.MTEEBodyData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBody;
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyOption;
import com.renvozo.mtlab.MTAiInterface.MTBodyModule.MTBodyResult;

import app.ai.engine.component.DetectorFrameState;
import app.allaren.BodyDetectorReceiver;
import app.camera.util2.CameraLog;
import effect.params.DataRegistry;

public class BodyComponent extends BaseArComponent implements BodyDetectorReceiver {

    public MTEEBodyData bodyData = (MTEEBodyData) DataRegistry.getInstance().getData(MTEEBodyData.class);

    public float[] contourBuffer;
    public float[] poseBuffer;
    public float[] contourScoreBuffer;
    public float[] contourLabelBuffer;

    /**
     * Set by buildRequireFlags; when true, convertBodyResult also writes the 14 joints carried in
     * each contour body as body data.
     */
    public boolean needJointPoints = false;

    /**
     * Scores of the 38 contour points of the first contour body, filled by extractContour and read
     * by hasValidContour.
     */
    public float[] contourScores = new float[38];

    /**
     * Layout: normalized left, right, top, bottom, then the bound score.
     */
    public float[] boundRectBuffer = new float[5];

    /**
     * Scores of the 14 joints that follow the contour points in the first contour body.
     */
    public float[] jointScores = new float[14];

    @Override
    public String getComponentName() {
        return "EEBodyComponent";
    }

    @Override
    public void onReset() {
        bodyData.reset();
    }

    @Override
    public void detectBody(MTBodyOption option, DetectorFrameState state) {
        long detectFlags = getRequireFlags();
        option.option |= detectFlags;
        option.aiFilterContour = false;
        // Bit 2 is the pose flag; since option.option was ORed, it may also come from flags set
        // before this call. Pose gets heavier smoothing (sigma 60, type 1); otherwise sigma 2 with
        // type 0.
        if ((option.option & 2L) != 0) {
            // has pose detect result
            option.smooth_sigma = 60f;
            option.smooth_type = 1;
        } else {
            // no pose detect result
            option.smooth_sigma = 2f;
            option.smooth_type = 0;
        }
    }

    @Override
    public boolean isBodyEnabled() {
        return getRequireFlags() != 0;
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire dataRequire) {
        long option = 0;
        // Human and pose flags are only built when requireVelneVio is false. Human is set only
        // when neither contour nor joints are wanted. Pose is set only when joints are wanted
        // without contour.
        if (!dataRequire.requireVelneVio) {
            // Example: human and joint both wanted, contour not: this check fails because of the
            // joint, the pose check below passes, giving 2 with needJointPoints true.
            if (dataRequire.requireBodyAdditionHuman &&
                    !dataRequire.requireBodyAdditionContour &&
                    !dataRequire.requireBodyAdditionJoint) {
                option |= 8L;
                if (CameraLog.isEnabled()) {
                    logDebug("[AIEngine]aiEngine add option flag: MTBodyOption.MT_BODY_ENABLE_HUMAN");
                }
            }
            if (!dataRequire.requireBodyAdditionContour && dataRequire.requireBodyAdditionJoint) {
                option |= 2L;
                if (CameraLog.isEnabled()) {
                    logDebug("[AIEngine]aiEngine add option flag: MTBodyOption.MT_BODY_ENABLE_POSE");
                }
            }
            needJointPoints = dataRequire.requireBodyAdditionJoint;
        } else {
            needJointPoints = false;
        }
        // Contour is checked regardless of requireVelneVio, and also needs the body config to
        // allow it.
        if (dataRequire.requireBodyAdditionContour &&
                getBodyConfig().isRequireBodyAdditionContour()) {
            option |= 4L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]aiEngine add option flag: MTBodyOption.MT_BODY_ENABLE_CONTOUR");
            }
        }
        return option;
    }

    @Override
    public void setBodyResult(MTBodyResult result) {
        // Filtering runs first so conversion only sees arrays that passed the checks; a null
        // result passes through filterResult untouched and is then dropped by instanceof.
        filterResult(result);
        if (result instanceof MTBodyResult) {
            MTEEBodyData bodyData = convertBodyResult(result);
            if (bodyData != null) {
                getEngine().setNativeData(bodyData);
            }
        }
    }

    public final void filterResult(MTBodyResult result) {
        if (result == null) {
            return;
        }
        // The contour check runs only when the first body has exactly 52 points; other contour
        // arrays pass on without validation.
        if (result.contourBodys != null &&
                result.contourBodys.length > 0 &&
                result.contourBodys[0].bodyPoints.length == 52) {
            extractContour(result);
            if (!hasValidContour()) {
                result.contourBodys = null;
            }
        }

        if (result != null) {
            // hasValidPose returns false when there are no pose bodies, so setting null then
            // changes nothing.
            if (!hasValidPose(result)) {
                result.poseBodys = null;
            }
        }
    }

    public final float[] getBoundBuffer() {
        return boundRectBuffer;
    }

    public final float[] getContourScores() {
        return contourScores;
    }

    public final float[] getJointScores() {
        return jointScores;
    }

    public final boolean hasValidContour() {
        // The buffers hold values from the most recent extractContour, which filterResult calls
        // just before this.
        float[] rect = getBoundBuffer();
        boolean persuadeContour = rect.length > 4 && rect[4] > 0.91 && rect[4] <= 1;

        float scoreSum = 0f;
        for(int i = 0; i < 14; i++) {
            scoreSum += getJointScores()[i];
        }
        // The 14 joint scores are summed and divided by 10, so the check fails when the sum is
        // below 0.5; e.g. a sum of 0.4 gives 0.04 and rejects the contour.
        if((scoreSum / 10f) < 0.05f) {
            return false;
        }

        float sumContourScore = 0f;
        for(int i = 0; i < 38; i++) {
            sumContourScore += getContourScores()[i];
        }
        // Mean contour score must reach 0.05, i.e. a sum of at least 1.9 over the 38 points.
        if((sumContourScore / 38f) < 0.05f) {
            return false;
        }

        // Both score checks passed; the result now depends only on the bound score lying in (0.91,
        // 1].
        return persuadeContour;
    }

    public final boolean hasValidPose(MTBodyResult result) {
        // Only the first pose body is checked; it passes when its bound score is in (0.91, 1] and
        // its joint-score sum divided by 14 exceeds 0.65. Example: 14 joints at 0.7 sum to 9.8,
        // giving 0.7, which passes with a bound score of 0.95.
        boolean persuadePose = false;
        if (result.poseBodys != null && result.poseBodys.length > 0) {
            persuadePose = result.poseBodys[0].boundScore > 0.91 && result.poseBodys[0].boundScore <= 1;
            float[] joints = new float[result.poseBodys[0].bodyPoints.length * 2];
            float sumJointScores = 0f;
            for (int i = 0; i < result.poseBodys[0].bodyPoints.length; i++) {
                sumJointScores += result.poseBodys[0].bodyScores[i];
                joints[2 * i] = result.poseBodys[0].bodyPoints[i].x;
                joints[2 * i + 1] = result.poseBodys[0].bodyPoints[i].y;
            }
            float score = sumJointScores / 14f;
            if (persuadePose && score > 0.65f) {
                return true;
            } else {
                return false;
            }
        }
        return persuadePose;
    }

    public final void extractContour(MTBodyResult result) {
        if (result == null) {
            return;
        }
        // Reads 52 scores from the first contour body, so it relies on the 52-point layout that
        // filterResult checks before calling it.
        if (result.contourBodys != null && result.contourBodys.length > 0) {
            PointF[] points = result.contourBodys[0].bodyPoints;
            // 坐标未归一化时按图像尺寸归一化
            float width = result.normalize ? 1f : result.size.width;
            float height = result.normalize ? 1f : result.size.height;

            if(points != null) {
                // 前38个为轮廓点分数，其后14个为关节点分数
                for(int i = 0; i < 52; i++) {
                    if(i < 38) {
                        contourScores[i] = result.contourBodys[0].bodyScores[i];
                    } else {
                        jointScores[i - 38] = result.contourBodys[0].bodyScores[i];
                    }
                }

                RectF rect = result.contourBodys[0].boundRect;

                // *[0] 最小x值:rect.left
                // *[1] 最大x值:rect.right
                // *[2] 最小y值:rect.top
                // *[3] 最大y值:rect.bottom
                // *[4] 最大score值:score
                boundRectBuffer[0] = rect.left / width;
                boundRectBuffer[1] = rect.right / width;
                boundRectBuffer[2] = rect.top / height;
                boundRectBuffer[3] = rect.bottom / height;
                boundRectBuffer[4] = result.contourBodys[0].boundScore;
            }
        }
    }

    public final MTEEBodyData convertBodyResult(@Nullable MTBodyResult bodyResult) {
        if (bodyResult == null) {
            return null;
        }

        boolean hasPose = false;
        // Each present array sets the body count in turn, so when both exist the contour count set
        // below is the one that stays.
        if (bodyResult.poseBodys != null) {
            int bodyCount = bodyResult.poseBodys.length;
            hasPose = !(bodyCount == 0);
            bodyData.setBodyCount(bodyCount);
            for (int i = 0; i < bodyCount; i++) {
                MTBody body = bodyResult.poseBodys[i];
                // Reallocated only when the point count changes, so the buffer is reused across
                // bodies and frames.
                if (poseBuffer == null || poseBuffer.length != (body.bodyPoints.length * 2)) {
                    poseBuffer = new float[2 * body.bodyPoints.length];
                }
                for (int j = 0; j < body.bodyPoints.length; j++) {
                    poseBuffer[2 * j] = body.bodyPoints[j].x;
                    poseBuffer[2 * j + 1] = body.bodyPoints[j].y;
                }
                RectF bounds = body.boundRect;
                // A body without bounds gets no setBodyRect call for its slot.
                if (bounds != null) {
                    bodyData.setBodyRect(i, bounds.left, bounds.top, bounds.width(), body.boundRect.height(), body.boundScore);
                }
                bodyData.setBodyData(i, poseBuffer, body.bodyScores, body.bodyPoints.length);
            }
        }

        boolean hasContour = false;
        if (bodyResult.contourBodys != null) {
            int bodyCount = bodyResult.contourBodys.length;
            hasContour = !(bodyCount == 0);
            bodyData.setBodyCount(bodyCount);
            for (int i = 0; i < bodyCount; i++) {
                MTBody body = bodyResult.contourBodys[i];
                // Fixed 38-point size: only the first 38 points and scores of each contour body
                // are taken as contour.
                if (contourBuffer == null ||
                        contourBuffer.length != 38 * 2) {
                    contourBuffer = new float[38 * 2];
                }
                if (contourScoreBuffer == null ||
                        contourScoreBuffer.length != 38) {
                    contourScoreBuffer = new float[38];
                }
                for (int j = 0; j < 38; j++) {
                    contourBuffer[2 * j] = body.bodyPoints[j].x;
                    contourBuffer[2 * j + 1] = body.bodyPoints[j].y;
                    contourScoreBuffer[j] = body.bodyScores[j];
                }
                RectF bounds = body.boundRect;
                if (bounds != null) {
                    bodyData.setBodyRect(i, bounds.left, bounds.top, bounds.width(), body.boundRect.height(), body.boundScore);
                }
                bodyData.setContourData(i, contourBuffer, contourScoreBuffer, 38);

                // Uses the same index i as the pose loop, so for a body present in both arrays the
                // joints taken from the contour are written last.
                if (needJointPoints) {
                    if (poseBuffer == null || poseBuffer.length != (14 * 2)) {
                        poseBuffer = new float[2 * 14];
                    }
                    if (contourLabelBuffer == null || contourLabelBuffer.length != 38) {
                        contourLabelBuffer = new float[38];
                    }
                    // 关节点位于38个轮廓点之后
                    for (int j = 0; j < 14; j++) {
                        int index = j + 38;
                        poseBuffer[2 * j] = body.bodyPoints[index].x;
                        poseBuffer[2 * j + 1] = body.bodyPoints[index].y;
                        contourLabelBuffer[j] = body.bodyScores[index];
                    }
                    bodyData.setBodyData(i, poseBuffer, contourLabelBuffer, 14);
                }
            }
        }

        // reset when no valid body
        if (!hasPose && !hasContour) {
            bodyData.setBodyCount(0);
        }

        return bodyData;
    }
}
