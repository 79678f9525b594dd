/*
 * Deprecated callbacks for layer show/hide and touch down/up events.
 */
package app.layer.model;

@Deprecated
public interface LegacyLayerListener {
    @Deprecated
    void onLayerShown(LayerObject layer, LayerContainer tracker, boolean show);

    @Deprecated
    void onLayerTouched(LayerObject layer, Layer tracker, boolean isDown);
}
