// Stand-in for an optional module of the maker's camera SDK that the app shipped without (the camera
// core logs its absence as a NoClassDefFoundError and goes on without it): constructing it fails the
// same way, so the code takes its own absent-module path.
package com.renvozo.library.media.camera.exposure;

import java.util.Map;

import app.input.source.SourceAttribute;
import camera.feature.ComponentHost;
import graph.nodes.NodeServer;

public class MTExposureFilterControllerImpl implements ComponentHost {

    public MTExposureFilterControllerImpl() {
        throw new NoClassDefFoundError("com/renvozo/library/media/camera/exposure/MTExposureFilterControllerImpl");
    }

    @Override
    public void setServer(NodeServer server) {
    }

    @Override
    public void registerComponents(Map<Class<?>, SourceAttribute> components) {
    }
}
