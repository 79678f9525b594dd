/*
 * Holds one male makeup option and, on sync, hands it to the engine interface set at construction
 * or through setMtee.
 */
package effect.params;

import com.renvozo.mtee.MTEEInterface;
import com.renvozo.mtee.option.MTEEMaleMakeupOption;

public class MaleMakeupSync extends MteeSync {

    public MTEEMaleMakeupOption option;

    public MaleMakeupSync( MTEEInterface mtee, MTEEMaleMakeupOption option) {
        super(mtee);
        this.option = option;
    }

    public MTEEMaleMakeupOption getOption() {
        return option;
    }

    public void sync() {
        mtee.setMaleMakeupOption(option);
    }
}
