/*
 * Turns nail detections from the hand detector into the shared MTEENailData and pushes it to the
 * engine, following the same flow as the hand path. A nail requirement becomes option bit 8, and
 * applyOption merges it with fixed hand and nail limits. setHandResult builds the data from the
 * result's nails array before calling setNativeData.
 */
package app.ar.component;

import androidx.annotation.Nullable;

import app.ai.engine.component.DetectorFrameState;
import app.detector.hand.component.HandDetectorReceiver;
import app.camera.util2.CameraLog;
import effect.params.DataRegistry;

import com.renvozo.mtee.data.MTEENailData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandOption;
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandResult;
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTNail;

public class NailComponent extends BaseArComponent implements HandDetectorReceiver {
    /**
     * Fetched from DataRegistry once at construction and refilled in place each frame.
     */
    public MTEENailData nailData = (MTEENailData) DataRegistry.getInstance().getData(MTEENailData.class);

    public float[] keyPoints;

    @Override
    public boolean isEnabled() {
        return getRequireFlags() != 0;
    }

    @Override
    public void applyOption(MTHandOption option, DetectorFrameState state) {
        option.option |= getRequireFlags();
        option.maxHandNum = 2;
        option.maxNailNum = 10;
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire requires) {
        long flags = 0;
        if (requires.requireNailsData) {
            flags |= 8L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]aiEngine add option flag: MTHandOption.MT_HAND_ENABLE_NAIL");
            }
        }
        return flags;
    }

    @Override
    public void onReset() {
        if (nailData != null) {
            nailData.reset();
        }
    }

    public final MTEENailData buildNailData(@Nullable MTHandResult handResult){
        if (handResult == null) {
            return null;
        }
        // A null nails array leaves the previous frame's count and entries in place while still
        // returning the object, so it is still sent to the engine.
        if (handResult.nails != null) {
            int nailSize = handResult.nails.length;
            nailData.setNailCount(nailSize);
            for (int i = 0; i < nailSize; i++) {
                MTNail item = handResult.nails[i];
                nailData.setNailID(i, i);
                nailData.setNailRect(i, item.box.left, item.box.top, item.box.width(), item.box.height());
                nailData.setNailScore(i, item.box_score);
                // Keypoints are packed as x,y pairs, so a nail with four kpt entries needs eight
                // floats; the buffer is reused while that size stays the same.
                if (keyPoints == null || keyPoints.length != item.kpt.length * 2) {
                    keyPoints = new float[2 * item.kpt.length];
                }
                for (int j = 0; j < item.kpt.length; j++) {
                    keyPoints[j * 2] = item.kpt[j].x;
                    keyPoints[(j * 2) + 1] = item.kpt[j].y;
                }
                nailData.setNailKeyPoints(i, keyPoints);
            }
        }
        return nailData;
    }

    @Override
    public void setHandResult(MTHandResult result) {
        // Null results fail the instanceof test and are skipped.
        if (result instanceof MTHandResult) {
            MTEENailData nailData = buildNailData(result);
            if (nailData != null) {
                getEngine().setNativeData(nailData);
            }
        }
    }

    @Override
    public String getComponentName() {
        return "EENailComponent";
    }
}
