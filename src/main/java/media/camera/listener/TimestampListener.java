/*
 * Declares one callback that passes a timestamp as a long.
 */
package media.camera.listener;

import g.p.g.p.g.r.o.callback.CameraFeature;

public interface TimestampListener extends CameraFeature {
    /**
     * @param timestamp 时间戳
     */
    void onTimestamp(long timestamp);
}
