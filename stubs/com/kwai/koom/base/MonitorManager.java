// Stand-in for KOOM's monitor registry (com.kwai.koom, native memory monitor SDK): it keeps the
// common configuration and initializes each monitor whose configuration is added. The monitors
// themselves are the stand-ins beside it (no native hooks, no heap dumps).
package com.kwai.koom.base;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public final class MonitorManager {
    private static CommonConfig commonConfig;
    private static final Map<Class<?>, Monitor<?>> MONITORS = new HashMap<>();

    private MonitorManager() {
    }

    public static synchronized void initCommonConfig(CommonConfig config) {
        commonConfig = config;
    }

    public static CommonConfig getCommonConfig() {
        return commonConfig;
    }

    /** Nothing to hook at application start in the stand-in; the configuration must be set. */
    public static void onApplicationCreate() {
        if (commonConfig == null) {
            throw new IllegalStateException("initCommonConfig first");
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static synchronized void addMonitorConfig(MonitorConfig<?> config) {
        Type type = config.getClass().getGenericSuperclass();
        while (type instanceof Class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        Class<?> monitorClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
        Monitor monitor = getMonitor((Class) monitorClass);
        if (commonConfig != null && !monitor.isInitialized()) {
            monitor.init(commonConfig, config);
        }
    }

    /** The monitor of that class: a Kotlin-style object's INSTANCE, else one made and kept. */
    @SuppressWarnings("unchecked")
    public static synchronized <M extends Monitor<?>> M getMonitor(Class<M> monitorClass) {
        Monitor<?> monitor = MONITORS.get(monitorClass);
        if (monitor == null) {
            try {
                monitor = (Monitor<?>) monitorClass.getField("INSTANCE").get(null);
            } catch (ReflectiveOperationException noInstance) {
                try {
                    monitor = monitorClass.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            MONITORS.put(monitorClass, monitor);
        }
        return (M) monitor;
    }
}
