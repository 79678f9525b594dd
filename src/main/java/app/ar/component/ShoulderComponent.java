/*
 * Requests shoulder detection when the required data asks for it. Each shoulder result is copied
 * into the registry's MTEEShoulderData, which is then handed to the engine. The same data object
 * and landmark buffer are reused on every frame.
 */
package app.ar.component;

import androidx.annotation.Nullable;

import com.renvozo.mtee.data.MTEEShoulderData;
import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulder;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderOption;
import com.renvozo.mtlab.MTAiInterface.MTShoulderModule.MTShoulderResult;

import app.ai.engine.component.DetectorFrameState;
import app.camera.util2.CameraLog;
import app.detect.shoulder.component.ShoulderReceiver;
import effect.params.DataRegistry;

public class ShoulderComponent extends BaseArComponent implements ShoulderReceiver {
    /**
     * Fetched once from the registry; fillShoulderData fills it and onReset clears it.
     */
    public MTEEShoulderData shoulderData;
    public float[] landmarkBuffer;

    public ShoulderComponent() {
        shoulderData = DataRegistry.getInstance().getData(MTEEShoulderData.class);
    }


    @Override
    public void setShoulderResult(MTShoulderResult result) {
        // The instanceof test also rejects null, so fillShoulderData never sees a null here.
        if (result instanceof MTShoulderResult) {
            MTEEShoulderData data = fillShoulderData(result);
            if (data != null) {
                getEngine().setNativeData(data);
            }
        }
    }

    @Override
    public void processShoulderOption(MTShoulderOption option, DetectorFrameState frameState) {
        // The OR keeps the bits other receivers have put on the shared option.
        option.option |= getRequireFlags();
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire dataRequire) {
        long flag = 0;
        if (dataRequire.requireShoulderData) {
            flag |= 1L;
            if (CameraLog.isEnabled()) {
                logDebug("[AIEngine]" + "aiEngine add option flag: MTShoulderOption.MT_SHOULDER_ENABLE_SHOULDER");
            }
        }
        return flag;
    }

    @Override
    public void onReset() {
        shoulderData.reset();
    }

    public final MTEEShoulderData fillShoulderData(@Nullable MTShoulderResult result) {
        if (null == result) {
            return null;
        }
        // With a null shoulders array, the data is returned without changing its count, so the
        // previous frame's entries remain.
        if (null != result.shoulders) {
            int shoulderCount = result.shoulders.length;
            shoulderData.setShoulderCount(shoulderCount);
            for (int i = 0; i < shoulderCount; i++) {
                MTShoulder shoulder = result.shoulders[i];
                shoulderData.setShoulderRectScore(i, shoulder.boxScore);
                shoulderData.setScore(i, shoulder.pointScores);
                shoulderData.setShoulderRect(i, shoulder.shoulderBox.left, shoulder.shoulderBox.top, shoulder.shoulderBox.width(), shoulder.shoulderBox.height());
                // The shoulder id is simply the array index. The point threshold is fixed at 0.2.
                shoulderData.setShoulderID(i, i);
                shoulderData.setShoulderPointThreshold(i, 0.2f);

                // The buffer is reallocated only when the point count changes; for example, 5
                // points give 10 floats laid out x0, y0, x1, y1 and so on.
                if (landmarkBuffer == null ||
                        landmarkBuffer.length != shoulder.shoulderPoints.length * 2) {
                    landmarkBuffer = new float[shoulder.shoulderPoints.length * 2];
                }

                for (int j = 0; j < shoulder.shoulderPoints.length; j++) {
                    landmarkBuffer[j * 2] = shoulder.shoulderPoints[j].x;
                    landmarkBuffer[j * 2 + 1] = shoulder.shoulderPoints[j].y;
                }
                // The same buffer object is passed for every shoulder and is overwritten by the
                // next one.
                shoulderData.setLandmark2D(i, landmarkBuffer);
            }
        }
        return shoulderData;
    }

    @Override
    public boolean isShoulderReady() {
        return getRequireFlags() != 0;
    }

    @Override
    public String getComponentName() {
        return "EEShoulderComponent";
    }
}
