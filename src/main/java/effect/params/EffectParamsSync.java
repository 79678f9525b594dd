/*
 * Wraps one effect params object with a synced flag. sync pushes the whole object to the engine
 * and sets the flag, and markUnsynced clears it so callers can tell another push is due.
 */
package effect.params;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.params.MTEEEffectParams;

import app.camera.util2.CameraLog;

public class EffectParamsSync extends MteeSync {

    private static final String TAG = "MTEESyncEffectParams";

    public MTEEEffectParams effectParams;
    /**
     * False after construction; only sync and markSynced set it.
     */
    public boolean synced;

    public EffectParamsSync(MTEEInterface mtee, MTEEEffectParams effectParams) {
        super(mtee);
        this.effectParams = effectParams;
    }

    public MTEEEffectParams getEffectParams() {
        return effectParams;
    }

    public boolean isSynced() {
        return synced;
    }

    /**
     * 标记未同步过
     */
    public void markUnsynced(){
        synced = false;
    }

    /**
     * 同步参数到mtee
     */
    public void sync(){
        if(CameraLog.isEnabled()){
            CameraLog.logVerbose(TAG,"setEffectParams to mtee");
        }
        mtee.setEffectParams(effectParams);
        markSynced();
    }

    public void markSynced(){
        this.synced=true;
    }
}
