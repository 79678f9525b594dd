/*
 * Transform values of one layer, identified by id: rotation, scale defaulting to 1, and a
 * translation offset. ContainerState fills it from the engine.
 */
package app.layer.model;

import android.graphics.Point;

public class LayerProperty implements Cloneable {

    public String id;
    //旋转
    public float rotate = 0;

    //缩放
    public float scale = 1f;

    //平移
    public Point translation = new Point();

    public LayerProperty(String id) {
        this.id = id;
    }

    @Override
    public LayerProperty clone() throws CloneNotSupportedException {
        LayerProperty property = (LayerProperty) super.clone();
        // Point is mutable, so the clone gets its own copy; without it, both objects would share
        // one translation.
        if (translation != null) {
            property.translation = new Point(translation.x, translation.y);
        }
        return property;
    }

    public LayerProperty() {
    }

    @Override
    public String toString() {
        return "EELayerSerializableProperty{" +
                "id='" + id + '\'' +
                ", rotate=" + rotate +
                ", scale=" + scale +
                ", posTrans=" + translation +
                '}';
    }
}
