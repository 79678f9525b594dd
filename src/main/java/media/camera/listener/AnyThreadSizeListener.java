/*
 * Declares callbacks for aspect-ratio changes. onSizesUpdated reports the previous and current
 * AspectRatioOption with two flags and may arrive on any thread. onUpdateFinished marks the end of
 * an update.
 */
package media.camera.listener;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import g.p.g.p.g.r.o.callback.CameraFeature;
import camera.params.AspectRatioOption;

public interface AnyThreadSizeListener extends CameraFeature {
    /**
     * 可能在任意线程调用
     *
     * @param previousSize 之前的尺寸
     * @param currentSize  当前的尺寸
     */
    @AnyThread
    void onSizesUpdated(@NonNull AspectRatioOption previousSize, @NonNull AspectRatioOption currentSize,
                        boolean lastCannotChange, boolean orientationChanged);

    void onUpdateFinished();
}
