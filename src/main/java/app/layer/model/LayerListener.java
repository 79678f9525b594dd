/*
 * Callback contract for sticker objects. It covers touch and hit tests, selection and deselection,
 * visibility, deletion, reset, start and end notifications, group changes and state loading. The
 * boolean methods let the implementer report a result for touches, hit tests, edit permission and
 * movability.
 */
package app.layer.model;

import java.util.List;

public interface LayerListener {

    boolean onTouch(LayerObject obj, app.layer.model.Layer tracker, boolean isDown);

    void onDelete(LayerObject object);

    void onDeselect(LayerObject layer, app.layer.model.LayerContainer container);

    boolean canEdit(LayerObject layer, app.layer.model.LayerContainer container, EditDrawingInfo isEditable, int orientation);

    void onStateLoaded(LayerObject layer, app.layer.model.LayerContainer container, LayerFlagsCopier property);

    void onReset(LayerObject self);

    void onStart(LayerObject self);

    void onEnd(LayerObject self);

    void onVisibility(LayerObject layer, app.layer.model.LayerContainer tracker, boolean show);

    void onSelectionChanged(LayerObject layer, app.layer.model.LayerContainer container, boolean selected);

    void onGroupChanged(LayerObject layer, List<app.layer.model.LayerContainer> containers);

    void onSelect(LayerObject layer, app.layer.model.LayerContainer container);

    void onLayerUpdated(LayerObject layer, LayerContainer container);

    /**
     * x and y are ints here, unlike the PointF used by the containsPoint hit tests.
     */
    boolean hitTest(LayerObject layer, app.layer.model.LayerContainer container, int x, int y);

    boolean isMovable(LayerObject layer);

}
