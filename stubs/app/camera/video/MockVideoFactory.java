// Stand-in for the video mock source factory of the maker's camera SDK
// (com/renvozo/library/media/camera/video/mock/MTSourceVideoMockFactory), which the app shipped
// without (CameraSession logs its absence as a NoClassDefFoundError and skips the mock source):
// constructing it fails the same way, so the code takes its own absent-module path.
package app.camera.video;

import app.camera.config.CameraConfig;
import app.camera.config.SettingsHolder;
import app.camera.config.selector.SelectorConfig;
import graph.nodes.NodeServer;

public class MockVideoFactory extends CameraConfig<SelectorConfig> {

    public MockVideoFactory(NodeServer environment, SelectorConfig config) {
        super(environment, config);
        throw new NoClassDefFoundError("com/renvozo/library/media/camera/video/mock/MTSourceVideoMockFactory");
    }

    @Override
    public SettingsHolder createSettings() {
        return null;
    }
}
