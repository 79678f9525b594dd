package strategy.mtee;

import app.camera.library.render.core.strategy.base.BaseStrategy;
import camera.strategy.base.StrategyLayer;

public abstract class AbstractStrategy extends StrategyLayer {

    public AbstractStrategy(Builder b){
        super(b);
    }

    public static class Builder extends BaseStrategy.Builder<AbstractStrategy.Builder> {
        public MteeStrategyAdapter build(){
            return new MteeStrategyAdapter(this);
        }
    }

    /**
     * Boxed so an implementation can return null for no answer, which is different from false.
     */
    public abstract Boolean canUseGpu();
}
