package media.camera.listener;

import androidx.annotation.RestrictTo;

import lib.camera.core.media.render.arch.detect.source.FrameProcessor;
import g.p.g.p.g.r.o.callback.BaseListener;

/**
 * Restricted to the library group; same signature as BooleanFlagListener.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public interface FlagListener extends BaseListener, FrameProcessor {
    boolean onFlagChanged(boolean flag);
}
