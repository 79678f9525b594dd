package app.render.hook;

import g.p.g.p.t.buffer.state.Framebuffer;

/**
 * 渲染节点回调
 * 用于向外部报告渲染相关事件
 */
public interface RenderCallback {

    /**
     * 上报渲染统计数据
     *
     * @param stats 渲染统计信息
     */
    void reportStats(RenderStats stats);

    /**
     * 渲染统计数据类
     */
    class RenderStats {
        public long getStartTime() { throw null; }
        public long getEndTime() { throw null; }
        public boolean isSuccess() { throw null; }
        public boolean isCached() { throw null; }
    }

    /** 是否启用 */
    boolean isEnabled();

    /** 请求是否已取消 */
    boolean isCancelled(long requestID);

    /** 释放 */
    void onRelease(long requestID);

    /** 任务开始 */
    void onStart(long requestID);

    /** 任务结束 */
    void onFinish(long requestID);

    /** A frame was produced by the input renderer. */
    void markProduced(long requestID);

    /** A produced frame carries a capture request. */
    void markUpdated(long requestID);

    /** 重置 */
    void reset();

    /**
     * 输入事件
     *
     * @param requestID 请求 ID
     * @param phase     阶段名
     * @param key       数据 key
     */
    void onInput(long requestID, String phase, String key, String stage);

    /** 检测事件 */
    void onDetect(long requestID, String phase, String key, Framebuffer framebuffer);

    /** 输出事件 */
    void onOutput(long requestID, String phase, String key, int layerIndex, int width, int height);

    /** 数据事件 */
    void onData(long requestID, String stage, Object detectedTags);
}
