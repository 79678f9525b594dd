/*
 * Declares, for library-group use only, one callback that takes a boolean flag and returns a
 * boolean.
 */
package media.camera.listener;

import androidx.annotation.RestrictTo;

import app.camera.video.VideoHost;
import g.p.g.p.g.r.o.callback.BaseListener;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface FlagListener extends BaseListener, VideoHost {
    boolean onFlagChanged(boolean flag);
}
