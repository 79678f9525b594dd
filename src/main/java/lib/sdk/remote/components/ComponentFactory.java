package lib.sdk.remote.components;

/** Creates one component from its dependencies. */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
