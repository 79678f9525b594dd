// Stand-in for an optional module of the maker's camera SDK that the app shipped without (the camera
// core logs its absence as a NoClassDefFoundError and goes on without it): constructing it fails the
// same way, so the code takes its own absent-module path.
package com.renvozo.library.media.arcore.renderarch.arch.input.source;

import app.camera.config.HubOptions;
import app.input.source.InputSource;
import app.input.source.SourceConfig;

public class ArCoreSourceFactory extends SourceConfig<HubOptions> {

    public ArCoreSourceFactory(HubOptions config) {
        super(null, config);
        throw new NoClassDefFoundError("com/renvozo/library/media/arcore/renderarch/arch/input/source/ArCoreSourceFactory");
    }

    @Override
    public InputSource getSource() {
        return null;
    }

    @Override
    public String getType() {
        return null;
    }
}
