/*
 * Gives source providers a shared base that holds a typed config, the pipeline, a camera session
 * and attributes keyed by class. Subclasses still implement getSource and getType.
 */
package app.input.source;

import app.camera.dispatch.CameraSession;
import graph.nodes.NodeServer;

import java.util.Map;

public abstract class SourceConfig<ConfigType> implements SourceProvider {
    public ConfigType config;
    public NodeServer pipeline;
    public CameraSession source;
    public Map<Class<?>,SourceAttribute> attributes;

    public void setAttributes(Map<Class<?>, SourceAttribute> attributes) {
        this.attributes = attributes;
    }

    public void setSource(CameraSession source) {
        this.source = source;
    }

    public void setPipeline(NodeServer pipeline) {
        this.pipeline = pipeline;
    }

    public SourceConfig(NodeServer pipeline, ConfigType config) {
        this.config = config;
        this.pipeline = pipeline;
    }
    public ConfigType getConfig(){
        return config;
    }


    /**
     * Returns the stored camera session, which is separate from the InputSource that getSource
     * supplies.
     */
    public CameraSession getSource2() {
        return source;
    }

    public NodeServer getPipeline() {
        return pipeline;
    }
}
