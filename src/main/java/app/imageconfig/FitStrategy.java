package app.imageconfig;

/**
 * How a chosen size is fitted to the requested one; part of the strategy settings, read from its
 * entries of the remote configuration.
 */
public class FitStrategy extends AbstractConfigStore {

    public FitStrategy() {
        super("fit_");
    }
}
