// Stand-in for an optional module of the maker's camera SDK that the app shipped without (the camera
// core logs its absence as a NoClassDefFoundError and goes on without it): constructing it fails the
// same way, so the code takes its own absent-module path.
package com.renvozo.library.media.camera.component.videorecorder;

import app.camera.encode.VideoRecorder;

public class MTVideoRecorderSoftware {

    public static class Builder extends VideoRecorder.Builder<Builder> {

        public Builder() {
            throw new NoClassDefFoundError("com/renvozo/library/media/camera/component/videorecorder/MTVideoRecorderSoftware$Builder");
        }

        @Override
        public VideoRecorder build() {
            return null;
        }
    }
}
