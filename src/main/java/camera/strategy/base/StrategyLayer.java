/*
 * Passes the builder unchanged to AbstractStrategy and adds no behaviour.
 */
package camera.strategy.base;

/**
 * 策略逻辑层
 */
public abstract class StrategyLayer extends AbstractStrategy {
    public StrategyLayer(Builder builder) {
        super(builder);
    }
}
