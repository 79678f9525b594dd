/*
 * Declares a graph node that is also a source attribute, and that is handed a map from class keys
 * to its child source attributes.
 */
package camera.feature;

import androidx.annotation.RestrictTo;

import graph.nodes.Node;
import app.input.source.SourceAttribute;

import java.util.Map;

/**
 * 子组件宿主抽象
 */
public interface ComponentHost extends Node, SourceAttribute {

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void registerComponents(Map<Class<?>, SourceAttribute> components);
}
