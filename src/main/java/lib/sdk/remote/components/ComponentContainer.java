package lib.sdk.remote.components;

/** Gives a component its dependencies by type; an optional one that is absent is null. */
public interface ComponentContainer {
    <T> T get(Class<T> type);
}
