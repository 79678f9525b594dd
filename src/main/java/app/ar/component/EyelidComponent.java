/*
 * Requests realtime eyelid detection when the data requirement carries a non-negative model type,
 * and copies that flag and model type into the detector's option each frame; results are accepted
 * but not used here.
 */
package app.ar.component;

import app.ai.engine.component.DetectorFrameState;
import app.detect.eyelid.component.EyelidRealtimeReceiver;

import com.renvozo.mtee.query.MTEEDataRequire;
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeOption;
import com.renvozo.mtlab.MTAiInterface.MTEyelidRealtimeModule.MTEyelidRealtimeResult;

public class EyelidComponent extends BaseArComponent implements EyelidRealtimeReceiver {
    public int modelType;

    public static boolean isEyelidRequired(MTEEDataRequire queryRequire) {
        return queryRequire.requireEyelidRealtimeModelType >= 0;
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire queryRequire) {
        // Example: a model type of -1 gives flags 0, while a model type of 0 gives flags 2 and
        // stores 0; when not required, modelType keeps whatever value it last held.
        long requireFlags = 0;
        if (isEyelidRequired(queryRequire)) {
            requireFlags += 2L;
            this.modelType = queryRequire.requireEyelidRealtimeModelType;
        }
        return requireFlags;
    }

    @Override
    public boolean isEyelidEnabled() {
        return getRequireFlags() != 0;
    }

    @Override
    public void applyEyelidOption(MTEyelidRealtimeOption option, DetectorFrameState state) {
        option.option |= getRequireFlags();
        option.modelType = modelType;
    }

    @Override
    public void setEyelidResult(MTEyelidRealtimeResult result) {
    }

    @Override
    public String getComponentName() {
        return "EEEyelidComponent";
    }
}
