/*
 * Declares one callback that takes a boolean flag and returns a boolean.
 */
package media.camera.listener;

import app.camera.video.VideoHost;
import g.p.g.p.g.r.o.callback.BaseListener;

public interface BooleanFlagListener extends BaseListener, VideoHost {
    boolean onFlagChanged(boolean flag);
}
