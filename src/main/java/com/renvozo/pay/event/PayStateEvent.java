package com.renvozo.pay.event;

/**
 * A step of a payment in progress: 10 cashier shown, 11 params received, 12 params requested.
 */
public class PayStateEvent extends BaseBusEvent {
    private final int type;
    private final String message;

    public PayStateEvent(int type) {
        this(type, "");
    }

    public PayStateEvent(int type, String message) {
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayStateEvent{type=" + type + ", message=" + message + "}";
    }
}
