/*
 * Snapshot of a sticker container's transform that can be read from, and written back to, its
 * ContainerLayerImpl. loadState copies scale, rotation and position from the engine, storing
 * translation relative to the default position. applyState pushes scale, rotation and position
 * back.
 */
package app.layer.model.impl;

import android.graphics.Point;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import app.layer.control.ContainerLayerImpl;
import app.layer.model.Layer;
import app.layer.model.LayerContainer;
import app.layer.model.LayerProperty;

import java.util.List;

/**
 * 贴纸
 */
public class ContainerState implements LayerContainer {
    public final ContainerLayerImpl layer;
    public LayerProperty property;
    public Point position = new Point();

    public ContainerState(ContainerLayerImpl layer) {
        this.layer = (layer);
        property = new LayerProperty(layer.getConfigPath());
        initialize();
    }

    @Override
    @NonNull
    public List<Layer> getLayers() {
        return layer.getLayers();
    }

    public void initialize() {
        layer.isInteractive();
        layer.hasChildren();
        layer.isDraggable();
        loadState();
    }

    public void loadState() {
        boolean selected = layer.isSelected();
        property.scale = layer.getScale();
        property.rotate = layer.getRotate();
        layer.getCanvasDirection();
        Point pos = layer.getPosition();
        Point defPos = layer.getDefaultPosition();
        position.set(pos.x, pos.y);
        // Translation is the offset from the default position: position (300, 500) with default
        // (100, 200) gives (200, 300). applyState writes back the absolute position, not this
        // offset.
        property.translation.set(pos.x - defPos.x, pos.y - defPos.y);
        layer.getCanvasSize();
        PointF[] corners = layer.getCorners();
        layer.getTrackingType();
    }

    public void applyState() {
        layer.setScale(property.scale);
        layer.setRotate(property.rotate);
        layer.setPosition(position);
    }
}
