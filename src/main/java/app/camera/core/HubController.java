/*
 * Declares the control surface that hubs share: config access, foreground switching, activation
 * and started state, permission result forwarding, dump and typed component lookup. BuilderBase is
 * the self-typed fluent base that hub builders extend. Each setter stores its value and returns
 * the builder as its concrete type, so chained calls keep the subclass's own methods.
 */
package app.camera.core;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

import app.input.source.SourceAttribute;
import app.sdk.camera.kit.core.effect.engine.init.RenderInitializer;
import graph.nodes.InputNode;
import graph.nodes.NodeServer;
import media.egl.queue.EngineQueue;
import render.util.TimeUtil;

public interface HubController {
    HubCommonResource getConfig();

    boolean setForeground(boolean mode);

    @MainThread
    boolean isActive();

    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);

    /**
     * T is the concrete builder itself, which lets the unchecked casts below hand back the
     * subclass.
     */
    abstract class BuilderBase<T extends BuilderBase<T>> {


        /**
         * addComponent adds to this directly, so a subclass must set it before use;
         * ImageHubBuilder does so in its constructor.
         */
        public NodeServer hub;

        public HubCommonResource config;

        public boolean enabled;

        /**
         * Defaults to true; no setter here changes it.
         */
        public boolean autoStart = true;

        public RenderInitializer renderInitializer;

        public EngineQueue renderer;
        /**
         * Counter used to number the created hubs
         */
        public static int sequence = 0;

        /**
         * Captured when the builder is constructed, not when the hub is created; ImageHub.create
         * passes it to dispatchFrame.
         */
        public final long createdAt = TimeUtil.now();

        public T addComponent(InputNode node) {
            hub.addNode(node);
            // The cast holds only while T is the subclass that extends BuilderBase<T>.
            return (T) this;
        }

        public T setConfig(HubCommonResource config1) {
            this.config = config1;
            return (T) this;
        }

        public T setEnabled(boolean value) {
            this.enabled = value;
            return (T) this;
        }

        public T setRenderer(EngineQueue renderers) {
            this.renderer = renderers;
            return (T) this;
        }

        public T setModelConfig(RenderInitializer value) {
            this.renderInitializer = value;
            return (T) this;
        }

    }

    boolean isStarted();

    boolean isReady();

    /** Leaves the hub: the counterpart of isReady, which activates it. */
    boolean deactivate();

    public void dump();

    <T extends SourceAttribute> T findComponent(Class<T> clazz);
}
