/*
 * Holds attributes keyed by class, a source index and the pipeline for one source. Subclasses pick
 * one attribute through getAttribute, which may return null.
 */
package app.input.source;

import androidx.annotation.Nullable;

import graph.nodes.NodeServer;

import java.util.Map;

public abstract  class SourceMetadata {

    public Map<Class<?>, SourceAttribute> attributes;
    /**
     * Defaults to 0 until setSourceIndex is called.
     */
    public int sourceIndex;
    public NodeServer pipeline;

    public void setAttributes(Map<Class<?>, SourceAttribute> attributes) {
        this.attributes = attributes;
    }

    public void setSourceIndex(int sourceIndex) {
        this.sourceIndex = sourceIndex;
    }

    public void setPipeline(NodeServer pipeline) {
        this.pipeline = pipeline;
    }

    public int getSourceIndex() {
        return sourceIndex;
    }

    public NodeServer getPipeline() {
        return pipeline;
    }

    @Nullable
    public abstract SourceAttribute getAttribute();
}
