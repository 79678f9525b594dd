/*
 * Keeps one option params object and sends all of it to the engine each time sync is called,
 * without tracking any synced state.
 */
package effect.params;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.option.MTEEOptionParams;

public class OptionParamsSync extends MteeSync {

    public MTEEOptionParams optionParams;

    public OptionParamsSync(MTEEInterface mtee, MTEEOptionParams optionParams){
        super(mtee);
        this.optionParams = optionParams;
    }

    public MTEEOptionParams getOptionParams() {
        return optionParams;
    }

    public void sync() {
        mtee.setOptionParams(optionParams);
    }

}
