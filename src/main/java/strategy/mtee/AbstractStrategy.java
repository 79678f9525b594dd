/*
 * Abstract strategy layer whose nested Builder builds an MteeStrategyAdapter; subclasses report
 * GPU usability as a Boolean that may be null.
 */
package strategy.mtee;

import camera.strategy.base.StrategyLayer;

public abstract class AbstractStrategy extends StrategyLayer {

    public AbstractStrategy(Builder b){
        super(b);
    }

    public static class Builder extends camera.strategy.base.AbstractStrategy.Builder<AbstractStrategy.Builder> {
        public MteeStrategyAdapter build(){
            return new MteeStrategyAdapter(this);
        }
    }

    public abstract Boolean canUseGpu();
}
