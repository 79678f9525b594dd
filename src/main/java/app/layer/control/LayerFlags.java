/*
 * Mutable per-layer interaction flags with their defaults: every capability is off, index and
 * activeVertex are -1, no pointer is tracked, and both drag bounds are Integer.MAX_VALUE.
 */
package app.layer.control;

import android.view.MotionEvent;

/**
 * Fields are public and written directly; LayerImpl exposes one instance through flags, and
 * LayerFlagsCopier reads several of them.
 */
public class LayerFlags {
    /**
     * 贴纸可拖动
     */
    public boolean draggable = false;
    /**
     * 容器中的文字可编辑
     */
    public boolean editable = false;

    /**
     * 活动顶点
     */
    public int activeVertex = -1;

    /**
     * 贴纸拖动边界
     */
    public int minBound = Integer.MAX_VALUE;

    /**
     * 隐藏当前贴纸
     */
    public boolean hidden = false;

    /**
     * 当前索引
     */
    public int index = -1;

    /**
     * 贴纸拖动边届
     */
    public int maxBound = Integer.MAX_VALUE;

    /**
     * 贴纸可旋转
     */
    public boolean rotatable = false;

    /**
     * 贴纸可缩放
     */
    public boolean scalable = false;
    /**
     * 贴纸翻转
     */
    public boolean flipped = false;

    /**
     * 当前追踪的pointerId
     */
    public int pointerId = MotionEvent.INVALID_POINTER_ID;

    /**
     * 贴纸原始朝向
     */
    public int rotation = 0;

    /**
     * 贴纸层级
     */
    public int zIndex = 0;
}
