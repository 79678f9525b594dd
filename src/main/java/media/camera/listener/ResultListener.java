/*
 * Declares one callback that receives an ImageInput, on a type that is also an OutputNode.
 */
package media.camera.listener;

import media.input.image.ImageInput;
import graph.nodes.OutputNode;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface ResultListener extends CameraFeature, OutputNode {

    void onResultReceived(ImageInput input);
}
