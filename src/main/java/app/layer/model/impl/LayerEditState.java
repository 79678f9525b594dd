/*
 * Snapshot of one text layer's edit state, linked to its container's ContainerState. loadState
 * copies editability and text from the text layer, and applyText writes the text field back to it.
 */
package app.layer.model.impl;

import app.layer.control.TextLayerImpl;
import app.layer.model.Layer;
import app.layer.model.LayerContainer;

public class LayerEditState implements Layer {
    public final LayerContainer container;
    public final TextLayerImpl textLayer;
    public boolean editable;
    public String text;

    public LayerEditState(LayerContainer container, TextLayerImpl textLayer) {
        this.container = container;
        this.textLayer = textLayer;
        textLayer.getId();
        loadState();
    }

    @Override
    public boolean isEditable() {
        // Returns the value taken by the last loadState, not the engine's current one.
        return editable;
    }

    @Override
    public LayerContainer getContainer() {
        return container;
    }

    public void loadState() {
        editable = textLayer.isEditable();
        textLayer.getInputFlag();
        textLayer.getCustomTag();
        text = textLayer.getText();
        String defaultText = textLayer.getDefaultText();
    }

    public void applyText() {
        textLayer.setText(text);
    }
}
