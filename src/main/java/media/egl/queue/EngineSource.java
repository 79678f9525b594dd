package media.egl.queue;

import androidx.annotation.NonNull;

import render.engine.listener.PipelineListener;

/**
 * 主线程engine 与 渲染、录制、资源engine
 */
public interface EngineSource {
    /**
     * default engine：
     * 当支持多线程 为 ResourceEglEngine（资源engine关闭时为 RenderEglEngine）
     * 当单线程 为 PrimaryEglEngine
     *
     * @return PipelineListener
     */
    @NonNull
    PipelineListener getDefaultEngine();

    @NonNull
    PipelineListener getPrimaryEngine();

    @NonNull
    PipelineListener getRenderEngine();

    /**
     * This engine may be shared with other roles; check isRecordEnabled before relying on a
     * separate record thread.
     */
    @NonNull
    PipelineListener getRecordEngine();

    /**
     * @return 是否开启录制线程
     */
    boolean isRecordEnabled();
}
