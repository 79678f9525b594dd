/*
 * Declares preview callbacks for start, pause, resume, restart, release, readiness, binding,
 * attachment, errors, the first frame, size and surface changes, camera closing and renderer
 * messages. Only onPreviewSizeChanged is annotated @AnyThread, and it receives both the previous
 * and current AspectRatioOption. onPreviewSurfaceChanged receives only the previous one.
 * CameraSetupListener extends this interface.
 */
package media.camera.listener;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import g.p.g.p.g.r.o.callback.CameraFeature;
import camera.params.AspectRatioOption;

/**
 * 预览相关的方法回调
 */
public interface PreviewListener extends CameraFeature {
    /**
     * @param errorMsg 异常原因
     */
    void onPreviewError(String errorMsg);
    /**
     * 相机预览开始
     */
    void onPreviewStarted();
    /**
     * 相机预览暂停
     */
    void onPreviewPaused();
    void onPreviewResumed();
    /**
     * 相机关闭
     */
    void onCameraClosed();
    void onPreviewReleased();
    void onPreviewReady();
    /**
     * 预览的大小发生了变化
     *
     * @param previousSize 变化前的预览大小
     * @param currentSize  变化后的预览大小
     */
    @AnyThread
    void onPreviewSizeChanged(@NonNull AspectRatioOption previousSize, @NonNull AspectRatioOption currentSize);
    void onPreviewRestarted();
    void onPreviewBound();
    /**
     * 第一帧数据回调
     */
    void onFirstFrameAvailable();
    void onPreviewAttached();
    void onPreviewSurfaceChanged(@NonNull AspectRatioOption previousSize);
    /**
     * 预览渲染器收到消息
     *
     * @param msg 预览渲染器自定义消息
     */
    void onPreviewMessage(String msg);
}
