/*
 * Groups the text layers of one sticker container on top of an engine layer interaction. It keeps
 * every child, plus an editable subset, together with each child's edit-state object. Children are
 * registered through addChild. getLayers, hasChildren, getEditableChild and findChild look only at
 * the editable subset. The constructor also creates a ContainerState snapshot of the container.
 */
package app.layer.control;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.renvozo.mtee.interaction.MTEELayerInteraction;

import app.layer.model.Layer;
import app.layer.model.LayerContainer;
import app.layer.model.impl.ContainerState;

import java.util.ArrayList;
import java.util.List;

public class ContainerLayerImpl extends LayerImpl implements LayerContainer {
    public final ArrayList<TextLayerImpl> children = new ArrayList<>();
    public final ArrayList<TextLayerImpl> editableChildren = new ArrayList<>();
    public final ArrayList<Layer> editableStates = new ArrayList<>();
    public final ArrayList<Layer> allStates = new ArrayList<>();
    public final ContainerState containerState;

    public ContainerLayerImpl(MTEELayerInteraction controller) {
        super(controller);
        // ContainerState's constructor immediately reads scale, rotation and position through this
        // layer, so the interaction must already be usable here.
        containerState = new ContainerState(this);
    }

    public List<TextLayerImpl> getChildren() {
        return children;
    }

    public TextLayerImpl getEditableChild(int childIndex) {
        final int childSize = editableChildren.size();
        return (childSize > childIndex) ? editableChildren.get(childIndex) : null;
    }

    public TextLayerImpl findChild(PointF worldCoord) {
        final int childSize = editableChildren.size();
        for (int j = 0; j < childSize; j++) {
            TextLayerImpl child = editableChildren.get(j);
            if (child.containsPoint(worldCoord)) {
                return editableChildren.get(j);
            }
        }
        return null;
    }

    public ContainerState getContainerState() {
        return containerState;
    }

    @NonNull
    @Override
    public List<Layer> getLayers() {
        return editableStates;
    }

    @Override
    public boolean hasChildren() {
        return getLayers().size() > 0;
    }

    /**
     * Editability is sampled once, at add time. For example, three children with one editable give
     * children a size of 3 but getLayers a size of 1.
     */
    public void addChild(TextLayerImpl child) {
        children.add(child);
        Layer state = child.getState();
        allStates.add(state);
        if (child.isEditable()) {
            editableChildren.add(child);
            editableStates.add(child.getState());
        }
    }

}
