/*
 * Declares the camera hub's public operations and the builder that assembles one. The builder
 * gathers a NodeServer, device context, layout, render and option settings. build checks that the
 * camera library is initialised, loads native libraries, copies the render config and camera
 * source into the preview options, then creates a CameraSession, dispatches the builder's
 * createdAt value to it and runs createHub.
 */
package app.camera.core;

import static app.camera.util2.CameraLog.isEnabled;
import static app.camera.util2.CameraLog.logVerbose;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import app.camera.config.CameraRenderConfig;
import app.camera.core.CameraSource;
import app.camera.config.HubOptions;
import app.camera.config.TechnicalOptions;
import app.camera.config.selector.SelectorConfig;
import camera.init.CameraInitializer;
import app.camera.listener2.StateListener;
import camera.params.AspectRatioOption;
import app.camera.params.CameraParams;
import app.camera.preview.CameraListeners;
import app.camera.dispatch.DeviceWrapper;
import app.nativelib.NativeLibLoader;
import render.engine.frame.RenderContract.RenderConfig;
import graph.nodes.NodeBase;
import graph.nodes.NodeServer;
import graph.nodes.ProcessNode;
import render.util.Clock;

import java.util.ArrayList;
import java.util.List;

public interface CameraHub extends HubController {
    boolean setCameraId(String name);

    boolean setFlags(boolean callback, boolean forceClose);

    boolean setPreviewPolicy(RenderConfig config, boolean aStart);

    StateListener getPreviewResolution();

    boolean setCameraParam(AspectRatioOption param);

    void setZoom(float zoom);

    boolean switchCamera();

    CameraParams getSurfaceConfig();

    /**
     * Each builder owns its own NodeServer, named with the next value of the shared
     * BuilderBase.sequence counter.
     */
    class CameraHubBuilder extends BuilderBase<CameraHubBuilder> {
        public final List<NodeBase> frameCallbacks = new ArrayList<>();
        public DeviceWrapper deviceWrapper;
        public int extraFlags = 0;
        public SelectorConfig selectorConfig;
        public int layoutIndex;
        @IdRes
        public int layoutResId;
        public CameraListeners implHelper;
        public CameraSource cameraFeatures;
        public TechnicalOptions optionsHolder;
        public CameraRenderConfig renderConfig;
        public String cameraName;
        public String cameraId;
        public HubOptions cameraConfig = new HubOptions();
        public int hubIndex;

        public CameraHubBuilder() {
            hub = new NodeServer.Builder().build(0,
                    "@MTCameraHubImpl_" + (BuilderBase.sequence++));
        }

        /**
         * The int argument is stored as hubIndex, not in the cameraId string field.
         */
        public CameraHubBuilder(Object cameraCtx, int cameraId) {
            this();
            deviceWrapper = new DeviceWrapper(cameraCtx);
            hubIndex = cameraId;
        }

        /**
         * Nodes go straight into this builder's NodeServer, which the session later uses as its
         * registry.
         */
        public CameraHubBuilder addComponent(ProcessNode node) {
            hub.addNode(node);
            return this;
        }

        public CameraHubBuilder setRenderConfig(CameraRenderConfig config) {
            renderConfig = config;
            return this;
        }

        public CameraHub build(@Nullable Bundle savedInstanceState) {
            // Building before CameraInitializer has run throws a RuntimeException.
            if (!CameraInitializer.Companion.isInitialized()) {
                throw new RuntimeException("camera, the initialization method must be called first");
            }
            long startTime = Clock.now();
            // deviceWrapper must be set here; the no-argument constructor leaves it null.
            NativeLibLoader.loadLibraries(deviceWrapper.getContext());
            // Render config, camera source, layout and technical options are applied only when
            // preview options exist.
            if (cameraConfig.getPreviewOptions() != null) {
                cameraConfig.getPreviewOptions().setRenderConfig(renderConfig);
                cameraConfig.getPreviewOptions().setCameraSource(cameraFeatures);
                // The layout is applied only when both the resource id and the stub index are
                // non-zero.
                if (layoutResId != 0 && layoutIndex != 0) {
                    cameraConfig.getPreviewOptions().setLayout(layoutResId, layoutIndex);
                }
                cameraConfig.setTechnicalOptions(optionsHolder);
            }

            CameraSession session = new CameraSession(this, savedInstanceState);
            // The timestamp is dispatched to the session's listeners before createHub runs.
            session.dispatchFrame(createdAt);
            session.createHub(savedInstanceState);
            long endTime = Clock.now();
            if (isEnabled()) {
                logVerbose(hub.getName(), "camera create cost time:" + Clock.formatDuration(endTime - startTime));
            }
            return session;
        }

        public CameraHubBuilder setCameraParams(HubOptions folder) {
            // Replaces the whole HubOptions, including the default one created with the builder.
            cameraConfig = folder;
            return this;
        }

        public CameraHubBuilder setTechnicalOptions(TechnicalOptions params) {
            optionsHolder = params;
            return this;
        }

        public CameraHubBuilder setImplHelper(CameraListeners helper) {
            implHelper = helper;
            return this;
        }

        public CameraHubBuilder setLayout(@IdRes int layoutId,
                                          int inflatedStub) {
            layoutResId = layoutId;
            layoutIndex = inflatedStub;
            return this;
        }
    }
}
