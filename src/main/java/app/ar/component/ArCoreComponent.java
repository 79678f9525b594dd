/*
 * Records which ARCore data kinds the effect asks for and, on start, pushes the shared
 * augmented-reality data to the engine. buildRequireFlags copies the six requirement booleans into
 * fields and always returns 0, so the component's own flags stay zero; its real output is those
 * fields. onStart reads them, so applyRequire must run before onStart for anything to be sent.
 */
package app.ar.component;

import com.renvozo.library.media.arcore.detect.ArCoreDetectReceiver;
import com.renvozo.library.media.arcore.detect.ArCoreInfoHitTestReceiver;
import com.renvozo.library.media.arcore.detect.ArCoreInfoReceiver;
import com.renvozo.library.media.arcore.detect.AugmentedFacesReceiver;
import com.renvozo.mtee.data.MTEEAugmentedRealityData;
import com.renvozo.mtee.query.MTEEDataRequire;

import app.camera.util2.CameraLog;
import effect.params.DataRegistry;

public class ArCoreComponent extends BaseArComponent implements
        ArCoreDetectReceiver,
        ArCoreInfoHitTestReceiver,
        ArCoreInfoReceiver,
        AugmentedFacesReceiver {

    /**
     * Each flag mirrors one requireAR field from the last non-null MTEEDataRequire seen; a null
     * argument leaves them at their previous values.
     */
    public boolean hasFaceMesh = false;
    public boolean hasPointCloud = false;
    public boolean hasWorldTracking = false;
    public boolean hasPlaneAnchor = false;
    public boolean hasLightEstimate = false;
    public boolean hasInstantPlacement = false;

    /**
     * Registry-held instance; onStart sets its source type and sends this same object to the
     * engine.
     */
    public MTEEAugmentedRealityData arData =
            (MTEEAugmentedRealityData) DataRegistry.getInstance().getData(MTEEAugmentedRealityData.class);

    @Override
    public String getComponentName() {
        return "EEARCoreComponent";
    }

    @Override
    public void onStart() {
        super.onStart();
        // Data is sent only when the runtime source type is "ar_core" and at least one AR kind was
        // requested; otherwise onStart does nothing beyond the base call.
        if (isArCoreMode() && (hasFaceMesh || hasPointCloud || hasWorldTracking || hasPlaneAnchor ||
                hasLightEstimate || hasInstantPlacement)) {
            arData.setDataSourceType(3);
            getEngine().setNativeData(arData);
        }
    }

    @Override
    public long buildRequireFlags(MTEEDataRequire dataRequire) {
        long option = 0;
        // A null requirement leaves every field as it was and still returns 0.
        if (dataRequire != null) {
            hasFaceMesh = dataRequire.requireARFaceMesh;
            hasPointCloud = dataRequire.requireARPointCloud;
            hasWorldTracking = dataRequire.requireARWorldTracking;
            hasPlaneAnchor = dataRequire.requireARPlaneAnchor;
            hasLightEstimate = dataRequire.requireARLightEstimate;
            hasInstantPlacement = dataRequire.requireARInstantPlacement;
            if (CameraLog.isEnabled()) {
                if (hasFaceMesh) {
                    logDebug("[AIEngine]requireARFaceMesh:true");
                }
                if (hasPointCloud) {
                    logDebug("[AIEngine]requireARPointCloud:true");
                }
                if (hasWorldTracking) {
                    logDebug("[AIEngine]requireARWorldTracking:true");
                }
                if (hasPlaneAnchor) {
                    logDebug("[AIEngine]requireARPlaneAnchor:true");
                }
                if (hasLightEstimate) {
                    logDebug("[AIEngine]requireARLightEstimate:true");
                }
                if (hasInstantPlacement) {
                    logDebug("[AIEngine]requireARInstantPlacement:true");
                }
            }
        }
        return option;
    }
}
