/*
 * Declares a graph node that receives a FrameObserver through onDataReceived.
 */
package camera.feature;

import graph.nodes.Node;
import render.engine.frame.RenderContract.FrameObserver;

/**
 * 数据接收节点
 */
public interface DataListener extends Node {

    void onDataReceived(FrameObserver data);

}
