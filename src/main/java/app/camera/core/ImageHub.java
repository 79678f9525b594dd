/*
 * Declares the image hub on top of HubController: preview mirroring, a frame listener and frame
 * options, a surface listener, and refresh. ImageHubBuilder gathers the options. Its create method
 * checks initialization, applies the start mode and technical options, builds an ImageController,
 * passes it the builder's creation time, creates it and logs how long the build took.
 */
package app.camera.core;

import android.os.Bundle;

import androidx.annotation.Nullable;

import ai.result.AIEngineInitConfig;
import app.camera.config.HubOptions;
import app.camera.config.TechnicalOptions;
import app.camera.image.ImageController;
import app.camera.util2.CameraLog;
import camera.init.CameraInitializer;
import graph.nodes.NodeServer;
import graph.nodes.OutputNode;
import media.input.image.ImageInput;
import media.input.options.ImageFrameOptions;
import media.preview.PreviewLayoutParams;
import render.util.Clock;

public interface ImageHub extends HubController {

    void setPreviewMirror(boolean mirror);

    void setFrameListener(ImageInput listener);

    void setFrameOptions(ImageFrameOptions options);

    void setSurfaceListener(PreviewLayoutParams listener);

    void refresh();

    class ImageHubBuilder extends BuilderBase<ImageHubBuilder> {
        public AIEngineInitConfig callback;

        public HubOptions config2;

        public TechnicalOptions technicalOptions;

        public int mode;

        public Object tag;

        public ImageHubBuilder() {
            // Each builder gets its own NodeServer, named with the shared static counter, which is
            // then incremented: with a counter of 0 the name ends in "_0" and the counter becomes
            // 1.
            this.hub = new NodeServer.Builder().build(1, "@MTImageHubImpl" + "_" + sequence++);
            setEnabled(true);
        }

        public ImageHubBuilder addOutputComponent(OutputNode node) {
            hub.addNode(node);
            return this;
        }

        public ImageHubBuilder setTag(Object mTag) {
            this.tag = mTag;
            return this;
        }

        public ImageHubBuilder setMode(int mode) {
            this.mode = mode;
            return this;
        }

        public ImageHubBuilder setCallback(AIEngineInitConfig builderCallback) {
            this.callback = builderCallback;
            return this;
        }

        public ImageHubBuilder setHubConfig(HubOptions config) {
            this.config2 = config;
            return this;
        }

        public ImageHubBuilder setTechnicalOptions(TechnicalOptions options) {
            this.technicalOptions = options;
            return this;
        }

        /**
         * Throws RuntimeException until CameraInitializer has run. setHubConfig must be called
         * first, and a start mode of 1 disables the hub before it is built. The technical options
         * go to the config, as the camera hub's do.
         */
        public ImageHub create(@Nullable Bundle bundle) {
            if (!CameraInitializer.Companion.isInitialized()) {
                throw new RuntimeException("image, the initialization method must be called first");
            }
            // A null config2 here throws NullPointerException.
            if (config2.getStartMode() == 1) {
                setEnabled(false);
            }
            config2.setTechnicalOptions(technicalOptions);
            // Timing covers construction, dispatchFrame and createHub.
            long t1 = Clock.now();
            ImageController imageHub = new ImageController(this, bundle);
            // Passes the builder's creation time before createHub runs.
            imageHub.dispatchFrame(createdAt);

            imageHub.createHub(bundle);
            long t2 = Clock.now();
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose(hub.getName(), "image create cost time:" + Clock.format(t2 - t1));
            }
            return imageHub;
        }

    }



}
