package teemo.sdk.analytics.core.base.observer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one type. Made as an anonymous subclass ({@code new CallbackHolder<X>() {}}) so that
 * the listener type can be read from the generic superclass; {@link #get()} gives one listener that
 * passes each call on to all that were added.
 */
public abstract class CallbackHolder<T> {
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();
    private volatile T dispatcher;

    public void add(T listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(T listener) {
        listeners.remove(listener);
    }

    public int size() {
        return listeners.size();
    }

    @SuppressWarnings("unchecked")
    public T get() {
        if (listeners.size() == 1) {
            return listeners.get(0);
        }
        T d = dispatcher;
        if (d == null) {
            Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
            Class<?> cls = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
            InvocationHandler handler = new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.invoke(this, args);
                    }
                    for (T l : listeners) {
                        method.invoke(l, args);
                    }
                    return null;
                }
            };
            d = (T) Proxy.newProxyInstance(cls.getClassLoader(), new Class<?>[]{cls}, handler);
            dispatcher = d;
        }
        return d;
    }
}
