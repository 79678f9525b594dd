/*
 * Mutable holder that pairs a SizeValue with a FitStrategy under the tag strategy_; its inherited
 * config map starts empty and nothing here reads it.
 */
package app.imageconfig;

public class StrategyConfig extends AbstractConfigStore {

    public SizeValue sizeValue;
    public FitStrategy fitStrategy;

    public StrategyConfig() {
        super("strategy_");
    }

    public SizeValue getSizeValue() {
        return sizeValue;
    }

    public FitStrategy getFitStrategy() {
        return fitStrategy;
    }

    public void setSizeValue(SizeValue sizeValue) {
        this.sizeValue = sizeValue;
    }

    public void setFitStrategy(FitStrategy fitStrategy) {
        this.fitStrategy = fitStrategy;
    }
}
