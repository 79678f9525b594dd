package g.p.g.p.g.r.o.callback;

import androidx.annotation.NonNull;

import graph.nodes.Node;

import java.util.List;

/**
 * 用于提供关联的 Node 信息
 */
public interface NodeProvider extends CameraFeature {
    /**
     * 将子节点收集到 list 中
     */
    void collectNodes(@NonNull List<Node> list);
}
