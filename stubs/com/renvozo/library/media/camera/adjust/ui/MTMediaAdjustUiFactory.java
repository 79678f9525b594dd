// Stand-in for an optional module of the maker's camera SDK that the app shipped without (the camera
// core logs its absence as a NoClassDefFoundError and goes on without it): constructing it fails the
// same way, so the code takes its own absent-module path.
package com.renvozo.library.media.camera.adjust.ui;

import app.camera.core.HubController;
import app.camera.stage.SceneStage;
import app.input.source.SourceAttribute;

public class MTMediaAdjustUiFactory extends SceneStage {

    public MTMediaAdjustUiFactory() {
        throw new NoClassDefFoundError("com/renvozo/library/media/camera/adjust/ui/MTMediaAdjustUiFactory");
    }

    @Override
    public void handle(HubController c) {
    }

    @Override
    public SourceAttribute getAttribute() {
        return null;
    }
}
