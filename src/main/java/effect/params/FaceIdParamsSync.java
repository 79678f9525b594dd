/*
 * Sync variant that pushes the effect params for a single face id instead of globally. Its sync
 * leaves the inherited synced flag as it was.
 */
package effect.params;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.params.MTEEEffectParams;

import app.camera.util2.CameraLog;

/**
 * 按人个性配置参数同步
 *
 */

public class FaceIdParamsSync extends EffectParamsSync {

    private static final String TAG = "MTEESyncEffectParamsFaceId";

    /**
     * Sent along with every push.
     */
    public int mFaceId;

    public FaceIdParamsSync(int faceId, MTEEInterface mtee, MTEEEffectParams effectParams){
        super(mtee, effectParams);
        mFaceId = faceId;
    }

    @Override
    public void sync() {
        if(CameraLog.isEnabled()){
            CameraLog.logVerbose(TAG,"pushFaceIdParams,mFaceId:"+mFaceId);
        }
        mtee.pushFaceIdParams(mFaceId,effectParams);
    }
}
