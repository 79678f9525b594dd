/*
 * Minimal view of an editable layer and the container holding it.
 */
package app.layer.model;

public interface Layer {
    /**
     * @return 业务编辑态
     */
    boolean isEditable();

    LayerContainer getContainer();
}
