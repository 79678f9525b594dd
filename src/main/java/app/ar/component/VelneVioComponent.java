/*
 * setBodyResult keeps only results that pass isValidResult, copies each kept body's keypoints and
 * scores into reusable buffers, and sends the filled body data to the engine in one setNativeData
 * call. The require flag and applyOption decide what the detector produces, and onReset clears the
 * shared body data.
 */
package app.ar.component;

import app.ai.engine.component.DetectorFrameState;
import app.detector.velnevio.VelneVioReceiver;
import app.camera.util2.CameraLog;
import effect.params.DataRegistry;

import com.renvozo.mtee.data.MTEEBodyData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVio;
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioOption;
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioPoint;
import com.renvozo.mtlab.MTAiInterface.MTVelneVioModule.MTVelneVioResult;

/**
 * Feeds pose keypoints from the VelneVio detector into the shared MTEEBodyData and pushes it to
 * the engine. Only the first body is checked for validity.
 */
public class VelneVioComponent extends BaseArComponent implements VelneVioReceiver {
    public MTEEBodyData bodyData = (MTEEBodyData) DataRegistry.getInstance().getData(MTEEBodyData.class);
    public float[] posePoints;
    public float[] poseScores;
    /**
     * When true, at most one body is copied even if the detector reports several.
     */
    public boolean singleBody = true;

    @Override
    public boolean isEnabled() {
        return getRequireFlags() != 0;
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire requires) {
        long flags = 0;
        if (requires.requireVelneVio) {
            // Value 6 sets bits 2 and 4 at once; the two log lines name the box and pose options.
            flags |= 6L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]aiEngine add option flag: MTVelneVioOption.MT_VELNEVIO_ENABLE_BOX");
                logDebug("[AIEngine]aiEngine add option flag: MTVelneVioOption.MT_VELNEVIO_ENABLE_POSE");
            }
        }
        return flags;
    }

    @Override
    public void onReset() {
        this.bodyData.reset();
    }

    @Override
    public void applyOption(MTVelneVioOption option, DetectorFrameState state) {
        option.option |= getRequireFlags();
        // Fixed tuning: detection period 60, a single enforced box and one person, whatever flags
        // were requested.
        option.detectPeriod = 60;
        option.enforceSingleBox = true;
        option.boxMultiPerson = 1;
    }

    public final boolean isValidResult(MTVelneVioResult result) {
        if (result == null || result.body == null || result.body.length < 1) {
            return false;
        }
        MTVelneVio first = result.body[0];
        if (first == null || first.box == null || first.pose == null) {
            return false;
        }
        // only a box scored close to 1, large enough and with at least one visible keypoint counts
        if (Math.abs(first.box_score - 1.0F) >= 0.09) {
            return false;
        }
        // A box_score of 0.95 passes the check above (difference 0.05) while 0.90 fails (0.10);
        // here a 0.05 by 0.1 box has area 0.005 and is rejected.
        if (first.box.width() * first.box.height() < 0.007) {
            return false;
        }
        // One keypoint scoring above 0.2 is enough; if none does, the result is rejected.
        for (MTVelneVioPoint point : first.pose) {
            if (point.score > 0.2) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setBodyResult(MTVelneVioResult result) {
        if (!isValidResult(result)) {
            return;
        }
        int length = result.body.length;
        // For example, three detected bodies are reduced to one while singleBody is set.
        if (this.singleBody && length > 1) {
            length = 1;
        }
        this.bodyData.setBodyCount(length);
        for (int i = 0; i < length; i++) {
            // Buffers are sized from the first body's keypoint count and reallocated only when
            // that count changes, e.g. 17 keypoints need 34 point floats and 17 scores.
            int keypoint_counts = result.body[0].pose.length;
            float[] points = this.posePoints;
            if (points == null || points.length != keypoint_counts * 2) {
                this.posePoints = new float[keypoint_counts * 2];
            }
            float[] scores = this.poseScores;
            if (scores == null || scores.length != keypoint_counts) {
                this.poseScores = new float[keypoint_counts];
            }
            float[] pointBuffer = this.posePoints;
            float[] scoreBuffer = this.poseScores;
            MTVelneVio item = result.body[i];
            for (int k = 0; k < keypoint_counts; k++) {
                int idx = k * 2;
                pointBuffer[idx + 0] = item.pose[k].point.x;
                pointBuffer[idx + 1] = item.pose[k].point.y;
                scoreBuffer[k] = item.pose[k].score;
            }
            this.bodyData.setBodyData(i, pointBuffer, scoreBuffer, keypoint_counts);
        }
        // Sent once after all bodies are written, not once per body.
        getEngine().setNativeData(this.bodyData);
    }

    @Override
    public String getComponentName() {
        return "EEVelneVioComponent";
    }
}
