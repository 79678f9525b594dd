/*
 * Contract for receiving an action from a named source, with an up flag and an integer value.
 */
package app.touch;

import graph.nodes.OutputNode;
import graph.nodes.ProcessNode;
import g.p.g.p.g.r.o.callback.CameraFeature;

public interface ActionListener extends CameraFeature, ProcessNode, OutputNode {
    void onAction(String source, boolean isUp, int data);
}
