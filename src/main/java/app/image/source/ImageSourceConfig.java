/*
 * Configuration for the still-image source. It passes the pipeline and camera session to
 * SourceConfig, reports the type "image", holds the integer mode that ImageSource reads to choose
 * its timer, and builds a new ImageSource on each getSource call.
 */
package app.image.source;

import app.input.source.InputSource;
import app.input.source.SourceConfig;
import graph.nodes.NodeServer;
import app.camera.dispatch.CameraSession;

public class ImageSourceConfig extends SourceConfig<CameraSession> {

    public int mode;

    public ImageSourceConfig(NodeServer pipeline, CameraSession session) {
        super(pipeline, session);
    }

    @Override
    public InputSource getSource() {
        return new ImageSource(this);
    }

    @Override
    public String getType() {
        return "image";
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
