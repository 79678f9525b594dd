/*
 * Base for sync helpers: holds the engine interface, which setMtee can swap later.
 */
package effect.params;

import com.renvozo.mtee.MTEEInterface;

public abstract class MteeSync {

    public MTEEInterface mtee;

    public MteeSync(MTEEInterface mtee) {
        this.mtee = mtee;
    }

    public void setMtee(MTEEInterface mtee) {
        this.mtee = mtee;
    }
}
