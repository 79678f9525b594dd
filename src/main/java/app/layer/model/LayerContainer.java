/*
 * A group exposing the layers it manages; ContainerLayerImpl returns only editable ones.
 */
package app.layer.model;

import androidx.annotation.NonNull;

import java.util.List;

public interface LayerContainer {
    /**
     * @return 提供该容器管理的图层列表
     */
    @NonNull
    List<Layer> getLayers();
}
