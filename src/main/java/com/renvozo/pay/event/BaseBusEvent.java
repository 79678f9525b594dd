package com.renvozo.pay.event;

/**
 * An event of the pay library on the event bus, with the code place that posted it.
 */
public class BaseBusEvent {
    private String caller;

    public String getCaller() {
        return caller;
    }

    public void setCaller(String caller) {
        this.caller = caller;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{caller=" + caller + "}";
    }
}
