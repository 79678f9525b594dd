/*
 * Checks the whole graph once at construction, then makes components on demand. The constructor
 * records host values as ready instances, adds every registrar's dependencies, and rejects
 * duplicate types or a required type that nobody provides. get then returns a stored instance or
 * runs the type's factory once, handing it a view that exposes only the types that component
 * declared.
 */
package lib.sdk.remote.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Holds the components of one app: the values the host provides and those that the registrars'
 * factories make, each made once, when first requested or, if eager, at {@link #initialize}.
 */
public final class ComponentRegistry implements ComponentContainer {

    private final Executor defaultExecutor;
    private final Executor userExecutor;
    private final Map<Class<?>, Dependency<?>> dependencies = new HashMap<>();
    private final Map<Class<?>, Object> instances = new HashMap<>();
    /**
     * Types whose factories are running in the current chain of get calls, used to detect cycles.
     */
    private final List<Class<?>> creating = new ArrayList<>();

    public ComponentRegistry(Executor defaultExecutor, Executor userExecutor, List<Component> registrars,
                             Dependency<?>... provided) {
        this.defaultExecutor = defaultExecutor;
        this.userExecutor = userExecutor;
        for (Dependency<?> dependency : provided) {
            dependencies.put(dependency.type, dependency);
            instances.put(dependency.type, dependency.value);
        }
        for (Component registrar : registrars) {
            for (Dependency<?> dependency : registrar.getComponents()) {
                // A registrar type that is also a host value, or that came from an earlier
                // registrar, makes construction fail.
                if (dependencies.containsKey(dependency.type)) {
                    throw new IllegalArgumentException("Multiple components provide " + dependency.type.getName());
                }
                dependencies.put(dependency.type, dependency);
            }
        }
        // Only required dependencies must be present; a missing optional one later comes back from
        // get as null.
        for (Dependency<?> dependency : dependencies.values()) {
            for (Dependencies needed : dependency.dependencies) {
                if (needed.required && !dependencies.containsKey(needed.type)) {
                    throw new IllegalStateException(dependency.type.getName() + " requires the missing "
                            + needed.type.getName());
                }
            }
        }
    }

    /** Makes the eager components (those eager in the default app only when isDefaultApp). */
    public void initialize(boolean isDefaultApp) {
        // Builder components that set neither eager level are left for their first request, and
        // host values are already stored.
        for (Dependency<?> dependency : new ArrayList<>(dependencies.values())) {
            if (dependency.eagerness == Dependency.EAGER_ALWAYS
                    || (isDefaultApp && dependency.eagerness == Dependency.EAGER_DEFAULT_APP)) {
                get(dependency.type);
            }
        }
    }

    @Override
    public synchronized <T> T get(Class<T> type) {
        if (instances.containsKey(type)) {
            return type.cast(instances.get(type));
        }
        Dependency<?> dependency = dependencies.get(type);
        // An unknown type, such as an absent optional dependency, gives null.
        if (dependency == null || dependency.factory == null) {
            return null;
        }
        // If A's factory asks for B and B's factory asks for A, the second request for A finds A
        // still in creating and throws.
        if (creating.contains(type)) {
            throw new IllegalStateException("Dependency cycle through " + type.getName());
        }
        creating.add(type);
        try {
            Object instance = dependency.factory.create(new Restricted(dependency));
            instances.put(type, instance);
            return type.cast(instance);
        } finally {
            // Removing the type in finally keeps a factory that threw from marking it as in
            // progress forever; nothing is stored, so the next get tries again.
            creating.remove(type);
        }
    }

    public Executor getDefaultExecutor() {
        return defaultExecutor;
    }

    public Executor getUserExecutor() {
        return userExecutor;
    }

    /** What a factory sees: only the types that its component declared. */
    private final class Restricted implements ComponentContainer {
        private final Dependency<?> owner;

        Restricted(Dependency<?> owner) {
            this.owner = owner;
        }

        @Override
        public <T> T get(Class<T> type) {
            // Types are compared by identity, so asking for a supertype of a declared type is
            // rejected.
            for (Dependencies declared : owner.dependencies) {
                if (declared.type == type) {
                    return ComponentRegistry.this.get(type);
                }
            }
            throw new IllegalArgumentException(owner.type.getName() + " did not declare a dependency on "
                    + type.getName());
        }
    }
}
