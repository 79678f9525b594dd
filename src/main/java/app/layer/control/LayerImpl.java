/*
 * Wraps an engine layer interaction, turning its raw int and float arrays into Android Point and
 * PointF values and forwarding position, scale and rotation writes back to it. On top of that it
 * keeps a local selected flag, a LayerFlags holder and a point-in-quad hit test over the border
 * corners. Reads go to the interaction on every call, so results follow the engine's current
 * state. After setInteraction(null), any call that reaches the interaction throws
 * NullPointerException.
 */
package app.layer.control;

import android.graphics.Point;
import android.graphics.PointF;

import app.camera.util2.CameraLog;
import com.renvozo.mtee.interaction.MTEELayerInteraction;
import engine.render.support.PointOrientation;

public class LayerImpl {
    public final LayerFlags flags = new LayerFlags();
    public MTEELayerInteraction interaction;
    /**
     * Reused buffer filled by getCorners; callers share these four PointF objects, so each
     * getCorners call overwrites values handed out earlier.
     */
    public final PointF[] corners = {
            new PointF(0, 0),
            new PointF(0, 0),
            new PointF(0, 0),
            new PointF(0, 0),
    };
    public boolean selected;

    public LayerImpl(MTEELayerInteraction controller) {
        this.interaction = controller;
    }

    public LayerFlags getFlags() {
        return flags;
    }

    /**
     * 判断图层是否可交互。
     * <p>
     * 当图层可拖动或包含子图层，且跟踪类型为0时，返回true，否则为false。
     * 
     * @return 图层是否可交互 
     */
    public boolean isInteractive() {
        return (isDraggable() || hasChildren()) && getTrackingType() == 0;
    }

    /**
     * 判断坐标是否在图层范围内。
     * 
     * @param point 坐标 
     */
    public boolean containsPoint(PointF point) {
        PointF bottomLeft = getCorner(0);
        PointF bottomRight = getCorner(1);
        PointF topRight = getCorner(2);
        PointF topLeft = getCorner(3);
        // Edges run corner 0→1→3→2→0, so the corners must be ordered so that this loop traces the
        // quad's outline. A sum of exactly 4 or -4 is read as the point lying on the same side of
        // every edge.
        int orientationA = PointOrientation.orientation(point, bottomLeft, bottomRight);
        int orientationB = PointOrientation.orientation(point, bottomRight, topLeft);
        int orientationC = PointOrientation.orientation(point, topLeft, topRight);
        int orientationD = PointOrientation.orientation(point, topRight, bottomLeft);
        int sum = orientationA + orientationB + orientationC + orientationD;
        final boolean contains = sum == 4 || sum == -4;
        return contains;
    }

    /**
     * 获取图层边框归一化后的顶点坐标。
     *  
     * @param index 顶点索引 
     */
    public PointF getNormalizedCorner(int index) {
        float[] borderNormalizeVertexPosition = interaction.getBorderNormalizeVertexPosition(index);
        return new PointF(borderNormalizeVertexPosition[0], borderNormalizeVertexPosition[1]);
    }

    /**
     * Pixel-space corner built from the engine's int pair, unlike getNormalizedCorner; a new
     * PointF is returned on every call.
     */
    public PointF getCorner(int index) {
        int[] borderVertexPosition = interaction.getBorderVertexPosition(index);
        return new PointF(borderVertexPosition[0], borderVertexPosition[1]);
    }

    public int getCanvasDirection() {
        return interaction.getCanvasDirection();
    }

    public int[] getCanvasSize() {
        return interaction.getCanvasSize();
    }

    public String getConfigPath() {
        return interaction.getConfigPath();
    }

    public int getTrackingType() {
        return interaction.getLayerTrackingType();
    }

    public Point getDefaultPosition() {
        int[] defaultPosition = interaction.getDefaultPosition();
        // Null when the engine gives no array or fewer than two values; only the first two entries
        // are used.
        if (defaultPosition != null && defaultPosition.length >= 2) {
            return new Point(defaultPosition[0], defaultPosition[1]);
        }
        return null;
    }

    /**
     * Fills the buffer with normalized corners, not the pixel corners that getCorner and
     * containsPoint use.
     */
    public PointF[] getCorners() {
        corners[0].set(getNormalizedCorner(0));
        corners[1].set(getNormalizedCorner(1));
        corners[2].set(getNormalizedCorner(2));
        corners[3].set(getNormalizedCorner(3));
        return corners;
    }

    public Point getPosition() {
        int[] pos = interaction.getPosition();
        if (pos != null && pos.length >= 2) {
            return new Point(pos[0], pos[1]);
        } else {
            return null;
        }
    }

    public float getRotate() {
        return interaction.getRotate();
    }

    public float getScale() {
        return interaction.getScale();
    }

    public boolean isTransformable() {
        return true;
    }

    public boolean isDraggable() {
        return interaction.getDraggable();
    }

    public boolean hasChildren() {
        throw new NullPointerException();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setPosition(Point pos) {
        if (pos == null) {
            if (CameraLog.isEnabled()) {
                CameraLog.logWarn("EELayerImpl", "setPosition null, ignore");
            }
            return;
        }
        interaction.setPosition(pos.x, pos.y);
    }

    public void setRotate(float angle) {
        interaction.setRotate(angle);
    }

    public void setScale(float scale) {
        interaction.setScale(scale);
    }

    public void setSelected(boolean selected) {
        // A non-interactive layer keeps its previous selected value rather than being forced to
        // false.
        if (!isInteractive()) {
            return;
        }
        this.selected = selected;
    }

    /**
     * 移动指定的偏移量。
     * 
     * @param delta 偏移量 
     */
    public void translate(PointF delta) {
        if (delta == null) {
            return;
        }
        Point pos = getPosition();
        if (pos == null) {
            return;
        }
        // Deltas are truncated toward zero: a delta of (2.7, -1.9) moves the layer by (2, -1), so
        // repeated sub-pixel moves add up to nothing.
        interaction.setPosition(pos.x + (int) delta.x, pos.y + (int) delta.y);
    }

    public void setInteraction(MTEELayerInteraction interaction) {
        this.interaction = interaction;
    }
}
