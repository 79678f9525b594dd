package lib.core.pay.impl.state;

import app.state.holder.StateHolder;

/**
 * Whether a payment is under way: its state is set when it starts and reset (-1) by its result.
 */
public final class PayState {
    public static boolean isPaying() {
        return StateHolder.INSTANCE.getCurrentState() != -1;
    }
}
