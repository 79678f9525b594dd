package app.imageconfig.fit;

import app.imageconfig.CacheListener;
import app.imageconfig.FitStrategy;
import remote.app.config.ConfigEntry;

import java.util.Map;

/** Builds the fit strategy of the camera strategy from its entries of the remote config. */
public final class FitStrategyParser {

    private FitStrategyParser() {
    }

    public static FitStrategy parse(Map<String, ConfigEntry> entries, CacheListener listener) {
        FitStrategy strategy = new FitStrategy();
        if (entries != null) {
            strategy.configMap.putAll(entries);
        }
        strategy.listener = listener;
        return strategy;
    }
}
