package app.camera.core;

import app.camera.config.HubOptions;
import app.camera.preview.CameraListeners;
import app.camera.strategy.CameraStrategy;
import app.camera.strategy.StrategyBase;
import app.input.source.InputSource;
import app.input.source.SourceConfig;
import graph.nodes.NodeServer;

/**
 * A "camera" source config whose getSource builds a CameraInputSource. The source's strategy is
 * built from the current enabled flag and config of the CameraStrategy singleton, read each time
 * getSource is called.
 */
public class CameraHubProvider extends SourceConfig<HubOptions> {
    public CameraListeners implHelper;

    public CameraHubProvider(NodeServer options,
                             HubOptions n) {
        super(options, n);
    }

    @Override
    public InputSource getSource() {
        CameraInputSource.Builder builder = new CameraInputSource.Builder(this);
        StrategyBase.Builder strategy = new StrategyBase.Builder();
        strategy.setEnabled(CameraStrategy.getInstance().isEnabled());
        strategy.setConfig(CameraStrategy.getInstance().getConfig());
        builder.cameraStrategy = strategy.build();
        return new CameraInputSource(builder);
    }

    @Override
    public String getType() {
        return "camera";
    }
}
