/*
 * Turns hand-detector output into the shared MTEEHandData and pushes it to the engine.
 * buildRequireFlags maps the gesture and pose requirements to option bits, and applyOption merges
 * those bits into the detector option. setHandResult converts each result through buildHandData
 * before calling setNativeData. The same MTEEHandData instance from DataRegistry is filled on
 * every frame and cleared by onReset, and posePoints is a scratch array reused across hands and
 * frames.
 */
package app.ar.component;

import androidx.annotation.Nullable;

import app.ai.engine.component.DetectorFrameState;
import app.detector.hand.component.HandDetectorReceiver;
import app.camera.util2.CameraLog;
import effect.params.DataRegistry;

import com.renvozo.mtee.data.MTEEHandData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHand;
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandOption;
import com.renvozo.mtlab.MTAiInterface.MTHandModule.MTHandResult;

public class HandComponent extends BaseArComponent implements HandDetectorReceiver {
    public MTEEHandData handData = (MTEEHandData) DataRegistry.getInstance().getData(MTEEHandData.class);
    public float[] posePoints;

    @Override
    public boolean isEnabled() {
        return getRequireFlags() != 0;
    }

    @Override
    public void applyOption(MTHandOption option, DetectorFrameState state) {
        option.option |= getRequireFlags();
        // Both limits are fixed here regardless of which flags were requested.
        option.maxHandNum = 2;
        option.maxNailNum = 10;
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire requires) {
        // Gesture sets bit 1 and pose sets bit 2, so requiring both yields 3.
        long flags = 0;
        if (requires.requireHandData) {
            flags |= 1L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]aiEngine add option flag: MTHandOption.MT_HAND_ENABLE_GESTURE");
            }
        }
        if (requires.requireHandDataAdditionPose) {
            flags |= 2L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]aiEngine add option flag: MTHandOption.MT_HAND_ENABLE_POSE");
            }
        }
        return flags;
    }

    @Override
    public void onReset() {
        this.handData.reset();
    }

    public final MTEEHandData buildHandData(@Nullable MTHandResult handResult) {
        if (handResult == null) {
            return null;
        }
        // With no hands array the object is returned unchanged, so its hand count and contents
        // stay as they were on the last frame that had hands.
        if (handResult.hands != null) {
            int handSize = handResult.hands.length;
            handData.setHandCount(handSize);
            for (int i = 0; i < handSize; i++) {
                MTHand item = handResult.hands[i];
                // Hand IDs are just array positions, so hand 0 is whichever hand the detector
                // listed first.
                handData.setHandID(i, i);
                handData.setHandGesture(i, mapGestureType(item.gesture));
                handData.setHandPoint(i, item.handPoint.x, item.handPoint.y);
                handData.setHandGestureScore(i, item.score);
                handData.setHandRect(i, item.handBounds.left, item.handBounds.top, item.handBounds.width(), item.handBounds.height());
                if (item.handPosePoints != null) {
                    // Points are interleaved as x,y: three pose points give [x0,y0,x1,y1,x2,y2];
                    // the array is reallocated only when the point count changes.
                    if (posePoints == null || posePoints.length != item.handPosePoints.length * 2) {
                        posePoints = new float[2 * item.handPosePoints.length];
                    }
                    for (int j = 0; j < item.handPosePoints.length; j++) {
                        posePoints[j * 2] = item.handPosePoints[j].x;
                        posePoints[(j * 2) + 1] = item.handPosePoints[j].y;
                    }
                    handData.setHandKeyPoints(i, posePoints);
                }
            }
        }
        return handData;
    }

    @Override
    public void setHandResult(MTHandResult result) {
        // The instanceof test also rejects null, and when buildHandData returns null nothing is
        // sent.
        if (result instanceof MTHandResult) {
            MTEEHandData handData = buildHandData(result);
            if (handData != null) {
                getEngine().setNativeData(handData);
            }
        }
    }

    @Override
    public String getComponentName() {
        return "EEHandComponent";
    }

    /**
     * Codes 1 through 15 pass through unchanged and any other value, such as 16 or -1, becomes 0.
     */
    public final int mapGestureType(int gesture) {
        switch (gesture) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 5;
            case 6:
                return 6;
            case 7:
                return 7;
            case 8:
                return 8;
            case 9:
                return 9;
            case 10:
                return 10;
            case 11:
                return 11;
            case 12:
                return 12;
            case 13:
                return 13;
            case 14:
                return 14;
            case 15:
                return 15;
            default:
                return 0;
        }
    }
}
