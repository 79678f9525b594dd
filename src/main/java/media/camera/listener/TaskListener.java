/*
 * Declares task start, progress, cancel and finish callbacks. Only the progress callback, which
 * reports a size, a current value and a task string, is annotated @AnyThread.
 */
package media.camera.listener;

import androidx.annotation.AnyThread;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface TaskListener extends CameraFeature {

    /**
     * 任务开始
     */
    void onTaskStart();

    /**
     * 任务完成进度
     */
    @AnyThread
    void onTaskProgress(int size, int current, String task);

    /**
     * 任务被终止
     */
    void onTaskCancel();

    /**
     * 任务完成
     */
    void onTaskFinish();
}
