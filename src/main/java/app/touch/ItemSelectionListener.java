/*
 * Input node told when an item is selected on a Controller, with the chosen MaterialConfig and the
 * selection list, either of which may be null.
 */
package app.touch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.render.mtee.Controller;
import effect.params.MaterialConfig;
import graph.nodes.InputNode;
import g.p.g.p.g.r.o.callback.CameraFeature;

import java.util.List;

public interface ItemSelectionListener extends InputNode, CameraFeature {
    void onItemSelected(@NonNull Controller controller, @Nullable MaterialConfig item, @Nullable List<MaterialConfig> selectedItems);
}
