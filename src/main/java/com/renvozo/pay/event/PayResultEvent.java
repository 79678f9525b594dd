/*
 * Holds a payment outcome for the bus. Type and message are fixed at construction; subType, tag,
 * the finish flag and payActionState may be set later by whoever posts it. The shorter
 * constructors chain down, so new PayResultEvent(21) has message "" and subType 0.
 */
package com.renvozo.pay.event;

/**
 * The outcome of a payment: type 20 paid, 22 cancelled, 21 failed, 24 waiting for the platform's
 * confirmation, others errors; subType is the mapped error code.
 */
public class PayResultEvent extends BaseBusEvent {
    private final int type;
    private final String message;
    private int subType;
    private String tag;
    private boolean payFinish;
    /**
     * Stays -1 until setPayActionState is called; toString prints it, unlike tag and payFinish.
     */
    private int payActionState = -1;

    public PayResultEvent(int type) {
        this(type, "");
    }

    public PayResultEvent(int type, String message) {
        this(type, message, 0);
    }

    public PayResultEvent(int type, String message, int subType) {
        this.type = type;
        // A null message becomes "", so getMessage never returns null.
        this.message = message == null ? "" : message;
        this.subType = subType;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isPayFinish() {
        return payFinish;
    }

    public void setPayFinish(boolean payFinish) {
        this.payFinish = payFinish;
    }

    public int getPayActionState() {
        return payActionState;
    }

    public void setPayActionState(int payActionState) {
        this.payActionState = payActionState;
    }

    @Override
    public String toString() {
        return "PayResultEvent{type=" + type + ", subType=" + subType + ", message=" + message
                + ", payActionState=" + payActionState + "}";
    }
}
