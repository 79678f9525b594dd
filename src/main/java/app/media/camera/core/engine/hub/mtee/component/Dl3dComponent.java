package app.media.camera.core.engine.hub.mtee.component;

import com.renvozo.mtee.query.MTEEDataRequire;

import app.ar.component.BaseArComponent;

/**
 * DL3D slot of the render hub (category 18). The DL3D results themselves reach the engine through
 * FaceComponent; this component only marks whether the current effect needs DL3D data.
 */
public class Dl3dComponent extends BaseArComponent {

    @Override
    public long buildRequireFlags(MTEEDataRequire dataRequire) {
        return dataRequire.requireFaceDL3DData ? 1L : 0L;
    }

    @Override
    public String getComponentName() {
        return "EEDl3dComponent";
    }
}
