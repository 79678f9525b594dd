package lib.sdk.remote.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A component that the registry can hand out: either a value given up front
 * ({@link #required(Object, Class)}) or one that a factory makes from its dependencies
 * ({@link #builder(Class)}), at start when eager, else on first request.
 */
public final class Dependency<T> {

    /** Made at start in every app. */
    static final int EAGER_ALWAYS = 1;
    /** Made at start in the default app only. */
    static final int EAGER_DEFAULT_APP = 2;

    public final Class<T> type;
    public final List<Dependencies> dependencies;
    public final ComponentFactory<? extends T> factory;
    public final Object value;
    public final int eagerness;

    private Dependency(Class<T> type, List<Dependencies> dependencies, ComponentFactory<? extends T> factory,
                       Object value, int eagerness) {
        this.type = type;
        this.dependencies = dependencies;
        this.factory = factory;
        this.value = value;
        this.eagerness = eagerness;
    }

    /** A value that the host provides under type. */
    public static <T> Dependency<T> required(Object value, Class<T> type) {
        return new Dependency<>(type, Collections.<Dependencies>emptyList(), null,
                Preconditions.checkNotNull(value, "A provided component cannot be null."), EAGER_ALWAYS);
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private final List<Dependencies> dependencies = new ArrayList<>();
        private ComponentFactory<? extends T> factory;
        private int eagerness;

        Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> add(Dependencies dependency) {
            Preconditions.checkArgument(dependency.type != type, "Components are not allowed to depend on themselves.");
            dependencies.add(dependency);
            return this;
        }

        public Builder<T> factory(ComponentFactory<? extends T> factory) {
            this.factory = factory;
            return this;
        }

        public Builder<T> eager() {
            eagerness = EAGER_ALWAYS;
            return this;
        }

        public Builder<T> eagerInDefaultApp() {
            eagerness = EAGER_DEFAULT_APP;
            return this;
        }

        public Dependency<T> build() {
            Preconditions.checkNotNull(factory, "Missing required property: factory.");
            return new Dependency<>(type, new ArrayList<>(dependencies), factory, null, eagerness);
        }
    }
}
