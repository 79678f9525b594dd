package media.camera.listener;

import lib.camera.core.media.render.arch.detect.source.FrameProcessor;
import g.p.g.p.g.r.o.callback.BaseListener;

/**
 * Same flag callback as FlagListener, without the library-group restriction.
 */
public interface BooleanFlagListener extends BaseListener, FrameProcessor {
    boolean onFlagChanged(boolean flag);
}
