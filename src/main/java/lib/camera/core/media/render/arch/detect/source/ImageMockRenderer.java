package lib.camera.core.media.render.arch.detect.source;

import graph.nodes.ServerAwareNode;

/**
 * The pipeline's stand-by node for image (mock) input: it joins the pipeline's node server with
 * the pipeline and keeps the server for the image path.
 */
public class ImageMockRenderer extends ServerAwareNode {
}
