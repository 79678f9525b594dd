/*
 * Holds the current sticker containers and their state views, the canvas and view sizes, the
 * orientation, and one border box per container for hit testing. dispatchUpdate lets the engine
 * controller run and then refreshes the boxes from each container's corners, selection and
 * interactivity. clear detaches every container and text layer from its interaction before
 * emptying the lists.
 */
package app.layer.control;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.renvozo.mtee.interaction.MTEELayerController;

import app.camera.util2.CameraLog;
import app.layer.model.LayerContainer;
import app.layer.model.impl.ContainerState;
import camera.params.CameraSize;
import engine.render.support.PointOrientation;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理层信息
 */
public class LayerManager {
    /**
     * 图层边框顶点信息
     */
    public class VertexBounds {
        /**
         * 是否选中
         */
        public boolean selectable;
        /**
         * 是否可交互
         */
        public boolean visible;
        /**
         * Pixel corners copied by rebuildBounds from LayerImpl.getCorner 0, 1, 2 and 3, in that
         * order.
         */
        public PointF topLeft;
        public PointF topRight;
        public PointF bottomLeft;
        public PointF bottomRight;

        public boolean isVisible() {
            return visible;
        }

        public boolean containsPoint(PointF point) {
            // Walks topLeft, topRight, bottomRight, bottomLeft, which is corner 0→1→3→2, the same
            // loop LayerImpl.containsPoint uses. A sum of 4 or -4 means the point lies on one side
            // of all four edges.
            int orientationA = PointOrientation.orientation(point, topLeft, topRight);
            int orientationB = PointOrientation.orientation(point, topRight, bottomRight);
            int orientationC = PointOrientation.orientation(point, bottomRight, bottomLeft);
            int orientationD = PointOrientation.orientation(point, bottomLeft, topLeft);
            int sum = orientationA + orientationB + orientationC + orientationD;
            return sum == 4 || sum == -4;
        }

        public boolean isSelectable() {
            return selectable;
        }
    }

    @NonNull
    public List<ContainerLayerImpl> layers = new ArrayList<>();
    @NonNull
    public List<LayerContainer> containers = new ArrayList<>();
    /**
     * Replaced, not cleared, by rebuildBounds whenever the layer count changes, so a list obtained
     * earlier from getBounds may no longer be the current one.
     */
    public List<VertexBounds> bounds = new ArrayList<>();
    public final CameraSize canvasSize = new CameraSize();
    public final CameraSize viewSize = new CameraSize();
    public int orientation;
    public boolean dirty = false;
    public MTEELayerController controller;
    public final TouchDispatcher touchTracker = new TouchDispatcher();

    public LayerManager() {
    }

    public void clear() {
        setDirty(false);
        List<ContainerLayerImpl> layers = this.layers;
        final int layerSize = layers.size();
        // Text layers are detached before their container. bounds is left untouched here until the
        // next rebuildBounds.
        for (int i = 0; i < layerSize; i++) {
            ContainerLayerImpl layer = layers.get(i);
            List<TextLayerImpl> children = layer.getChildren();
            int childSize = children == null ? 0 : children.size();
            for (int j = 0; j < childSize; j++) {
                TextLayerImpl child = children.get(j);
                child.setInteraction(null);
            }
            layer.setInteraction(null);
        }
        this.layers.clear();
        containers.clear();
    }

    public void dispatchUpdate() {
        MTEELayerController controller = this.controller;
        if (controller != null) {
            controller.dispatch();
        }
        // Rebuilt after dispatch so the boxes are read from the layers once the controller has
        // run.
        rebuildBounds();
    }

    public int getCanvasHeight() {
        return canvasSize.height;
    }

    public int getCanvasWidth() {
        return canvasSize.width;
    }

    @NonNull
    public List<LayerContainer> getContainers() {
        return containers;
    }

    public List<ContainerLayerImpl> getLayers() {
        return layers;
    }

    public TouchDispatcher getTouchTracker() {
        return touchTracker;
    }

    public int getOrientation() {
        return orientation;
    }

    public List<VertexBounds> getBounds() {
        return bounds;
    }

    public int getViewHeight() {
        return viewSize.height;
    }

    public int getViewWidth() {
        return viewSize.width;
    }

    public void setController(MTEELayerController controller) {
        this.controller = controller;
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean hasContainers() {
        return containers.size() > 0;
    }

    public void resetCanvasSize() {
        canvasSize.setSize(0, 0);
    }

    public void setOrientation(int orientation) {
        final MTEELayerController controller = this.controller;
        this.orientation = orientation;
        if (controller != null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logVerbose("EELayerContainer", "size:"
                                + canvasSize
                                + " orientation:" + orientation
                );
            }
            // The controller is resized with whatever canvasSize holds now, so setCanvasSize must
            // come before setOrientation for a new size to reach it. Without a controller, only
            // the field changes.
            controller.resize(canvasSize.width, canvasSize.height, orientation);
        }
    }

    public void setCanvasSize(int canvasWidth, int canvasHeight) {
        canvasSize.setSize(canvasWidth, canvasHeight);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setLayers(List<ContainerLayerImpl> layers, List<LayerContainer> containers) {
        // Both lists are kept by reference, so a later clear() empties the caller's own lists.
        this.layers = layers;
        this.containers = containers;
    }

    public void setViewSize(int width, int height) {
        viewSize.setSize(width, height);
    }

    public @NonNull
    void syncContainers() {
        final List<LayerContainer> containers = this.containers;
        int size = containers.size();
        for (int i = 0; i < size; i++) {
            LayerContainer state = containers.get(i);
            // Entries that are not a ContainerState are skipped; each ContainerState re-reads
            // scale, rotation and position from its layer.
            if (state instanceof ContainerState) {
                ((ContainerState) state).loadState();
            }
        }
    }

    public void rebuildBounds() {
        List<ContainerLayerImpl> layers = this.layers;
        List<VertexBounds> bounds = this.bounds;
        int size = layers == null ? 0 : layers.size();
        boolean rebuild = false;
        // A matching count reuses the existing boxes in place; otherwise a fresh list is built.
        // For example, 2 stored boxes with 3 layers gives a new list of 3.
        if (bounds.size() != size) {
            bounds = new ArrayList<>();
            rebuild = true;
        }
        for (int i = 0; i < size; i++) {
            LayerImpl layer = layers.get(i);
            VertexBounds box;
            if (rebuild) {
                box = new VertexBounds();
                bounds.add(box);
            } else {
                box = bounds.get(i);
            }
            // selectable mirrors the layer's selected flag and visible mirrors its isInteractive
            // result; both are re-read on every rebuild.
            box.selectable = layer.isSelected();
            box.visible = layer.isInteractive();
            box.topLeft = layer.getCorner(0);
            box.topRight = layer.getCorner(1);
            box.bottomLeft = layer.getCorner(2);
            box.bottomRight = layer.getCorner(3);
        }
        this.bounds = bounds;
    }
}
