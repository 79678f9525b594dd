/*
 * Camera feature that accepts a nullable ImageInput as its listener.
 */
package graph.nodes;

import androidx.annotation.Nullable;
import g.p.g.p.g.r.o.callback.CameraFeature;
import media.input.image.ImageInput;

public interface ListenerNode extends CameraFeature {
    void setListener(@Nullable ImageInput listener);
}
