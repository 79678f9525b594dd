// Stand-in for an optional module of the maker's camera SDK that the app shipped without (the camera
// core logs its absence as a NoClassDefFoundError and goes on without it): constructing it fails the
// same way, so the code takes its own absent-module path.
package com.renvozo.library.media.camera.component.videorecorder.audio;

import app.camera.encode.buffer.FrameMarker;

public class AudioTempoFactoryImpl implements FrameMarker {

    public AudioTempoFactoryImpl() {
        throw new NoClassDefFoundError("com/renvozo/library/media/camera/component/videorecorder/audio/AudioTempoFactoryImpl");
    }
}
