package app.layer.control;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import app.layer.model.EditDrawingInfo;

/**
 * 层事件监听
 * 
 */
public interface LayerManagerListener {

    /**
     * Callbacks receive Java-side layer objects. After LayerManager.clear these objects no longer
     * hold engine interactions.
     */
    void onLayerDeleted(ContainerLayerImpl container);
 
    /**
     * 选中图层时触发。
     * 
     * @param container 触发选中事件的图层 
     * @param flags 图层标志 
     */
    void onLayerSelected(ContainerLayerImpl container, LayerFlags flags);

    /**
     * 移动图层时触发。
     * 
     * @param container 移动的图层 
     * @param xinc 在水平上移动的距离 
     * @param yinc 在竖直上移动的距离 
     */
    void onLayerMoved(ContainerLayerImpl container, int xinc, int yinc);

    /**
     * 移除图层时触发。
     * 
     * @param container 被移除的图层 
     */
    void onLayerRemoved(ContainerLayerImpl container);

    /**
     * 显示、隐藏图层时触发。
     *
     * @param container 显示或隐藏的图层
     * @param enabled 图层显示、隐藏的状态
     */
    void onLayerEnabled(ContainerLayerImpl container, boolean enabled);

    @MainThread
    void onEditModeChanged(boolean resetUI);

    /**
     * 绘制信息改变时回调。
     * 
     * @param object 所属贴纸
     * @param info 绘制信息
     * @param type 绘制类型
     */
    void onDrawingInfoChanged(ContainerLayerImpl object, @Nullable EditDrawingInfo info, int type);

    void onLayerLocked(ContainerLayerImpl object, boolean removeMode);

    /**
     * 更新文字时调用
     */
    void onTextLayerUpdated(TextLayerImpl layer, boolean appendMode);

    void onCanvasChanged();

    void onBusyChanged(boolean busy);
}
