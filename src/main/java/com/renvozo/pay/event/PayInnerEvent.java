package com.renvozo.pay.event;

/**
 * An event inside the pay library: 258 close the pay screens, 259 dismiss the loading.
 */
public class PayInnerEvent extends BaseBusEvent {
    private final int type;
    private final int code;
    private final Object data;

    public PayInnerEvent(int type, int code, Object data) {
        this.type = type;
        this.code = code;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return "PayInnerEvent{type=" + type + "}";
    }
}
