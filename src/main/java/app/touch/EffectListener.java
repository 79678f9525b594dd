/*
 * Receives a list of MTEEBaseData items through onDataReady and reports a list of classes through
 * getDataClasses.
 */
package app.touch;

import com.renvozo.mtee.data.MTEEBaseData;

import graph.nodes.OutputNode;
import g.p.g.p.g.r.o.callback.CameraFeature;

import java.util.List;

public interface EffectListener extends CameraFeature, OutputNode {
    void onDataReady(List<MTEEBaseData> data);

    List<Class<?>> getDataClasses();
}
