package teemo.sdk.analytics.core.base.observer;

/**
 * Something that sends its events to the listeners of the holder it is given.
 */
public interface CallbackFactory<T> {
    void setCallback(CallbackHolder<T> holder);
}
