package app.camera.video;

import lib.camera.core.media.render.arch.detect.source.FrameTarget;
import lib.camera.core.media.render.arch.detect.source.RenderRequest;

/**
 * A source that can draw the producer's frame itself (the video input that stands in for the
 * camera); true when it drew into the target.
 */
public interface VideoHost {
    boolean process(RenderRequest request, FrameTarget target);
}
