/*
 * Wraps the engine's text interaction for one text slot inside a ContainerLayerImpl. It exposes
 * the slot's text, tags, editability and vertex positions, and hit-tests touches against the text
 * box. Each instance also owns a LayerEditState snapshot linked to the container's ContainerState.
 */
package app.layer.control;

import android.graphics.PointF;

import com.renvozo.mtee.interaction.MTEETextInteraction;

import app.layer.model.Layer;
import app.layer.model.LayerContainer;
import app.layer.model.impl.LayerEditState;
import engine.render.support.PointOrientation;

public class TextLayerImpl implements Layer {
    public final LayerEditState state;
    /**
     * Nullable
     */
    public MTEETextInteraction interaction;
    public final String id;
    public final ContainerLayerImpl container;

    public TextLayerImpl(String id, ContainerLayerImpl container, MTEETextInteraction interaction) {
        // Assigned before the state is built, because LayerEditState's constructor reads
        // editability and text through this object.
        this.interaction = interaction;
        this.container = container;
        this.id = id;
        state = new LayerEditState(container.getContainerState(), this);
    }

    @Override
    public boolean isEditable() {
        // Asked of the engine on every call; ContainerLayerImpl.addChild samples it once to decide
        // whether the child joins the editable lists.
        return interaction.getEditable();
    }

    @Override
    public LayerContainer getContainer() {
        return container;
    }

    public final PointF getTextVertex(int pos) {
        int[] textVertex = interaction.getTextVertex(pos);
        return new PointF(textVertex[0], textVertex[1]);
    }

    public String getDefaultText() {
        return interaction.getDefaultText();
    }

    public String getId() {
        return id;
    }

    public String getInputFlag() {
        return interaction.getInputFlag();
    }

    /**
     * Returns the LayerEditState, which ContainerLayerImpl stores in its state lists.
     */
    public Layer getState() {
        return state;
    }

    public String getText() {
        return interaction.getText();
    }

    public String getCustomTag() {
        return interaction.getCustomTag();
    }

    public boolean containsPoint(PointF touch) {
        PointF bottomLeft = getTextVertex(0);
        PointF bottomRight = getTextVertex(1);
        PointF topRight = getTextVertex(2);
        PointF topLeft = getTextVertex(3);
        // Same test as LayerImpl.containsPoint, but over the text vertices: edges run vertex
        // 0→1→3→2→0, and a sum of 4 or -4 counts as inside.
        int orientationA = PointOrientation.orientation(touch, bottomLeft, bottomRight);
        int orientationB = PointOrientation.orientation(touch, bottomRight, topLeft);
        int orientationC = PointOrientation.orientation(touch, topLeft, topRight);
        int orientationD = PointOrientation.orientation(touch, topRight, bottomLeft);
        int sum = orientationA + orientationB + orientationC + orientationD;
        final boolean contains = sum == 4 || sum == -4;
        return contains;
    }

    public void setText(String text) {
        interaction.setText(text);
    }

    public void setInteraction(MTEETextInteraction textInteraction) {
        this.interaction = textInteraction;
    }
}
