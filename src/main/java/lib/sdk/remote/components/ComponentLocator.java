/*
 * Turns manifest meta-data into registrar objects by reflection. locateClass reads the meta-data
 * of a service entry, and locate scans its keys, loads each named class through the context's
 * class loader and creates it with its no-argument constructor. The registrars found are kept in
 * an unmodifiable list.
 */
package lib.sdk.remote.components;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the registrars named in a discovery service's meta-data: each key
 * {@code lib.sdk.remote.components:<registrar class>} whose value is {@link #COMPONENT_KEY}.
 */
public final class ComponentLocator {

    public static final String PREFIX = "lib.sdk.remote.components:";
    public static final String COMPONENT_KEY = "lib.sdk.remote.components.Component";
    private static final String TAG = "ComponentLocator";

    private final List<Component> components;

    private ComponentLocator(List<Component> components) {
        this.components = components;
    }

    public List<Component> getComponents() {
        return components;
    }

    /** Creates the registrars listed in metadata; a class that can't be made is logged and skipped. */
    public static ComponentLocator locate(Context context, Bundle metadata) {
        Preconditions.checkNotNull(metadata, "No component metadata.");
        List<Component> found = new ArrayList<>();
        for (String key : metadata.keySet()) {
            // A key counts only when it carries the prefix and its value, as text, equals
            // COMPONENT_KEY; any other meta-data in the bundle is ignored.
            if (!key.startsWith(PREFIX) || !COMPONENT_KEY.equals(String.valueOf(metadata.get(key)))) {
                continue;
            }
            // For the key "lib.sdk.remote.components:a.b.MyRegistrar", the class name is
            // "a.b.MyRegistrar".
            String className = key.substring(PREFIX.length());
            try {
                // Loading with initialize set to true runs the class's static initializers here.
                Class<?> cls = Class.forName(className, true, context.getClassLoader());
                if (!Component.class.isAssignableFrom(cls)) {
                    Log.w(TAG, className + " is not a " + COMPONENT_KEY);
                    continue;
                }
                // A missing class, or a constructor that is absent, not accessible or throws,
                // drops only this registrar, and the rest are still made.
                found.add((Component) cls.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException | LinkageError e) {
                Log.w(TAG, "Could not create registrar " + className, e);
            }
        }
        return new ComponentLocator(Collections.unmodifiableList(found));
    }

    /** Reads the registrars from the meta-data of the given service in the manifest. */
    public static ComponentLocator locateClass(Context context, Class<?> service) {
        return locate(context, readServiceMetadata(context, service));
    }

    public static Bundle readServiceMetadata(Context context, Class<?> service) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, service), PackageManager.GET_META_DATA);
            // A service with no meta-data or no manifest entry yields an empty bundle, so locate
            // returns no registrars instead of failing its null check.
            return info.metaData != null ? info.metaData : new Bundle();
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, service.getName() + " has no <service> entry in the manifest.");
            return new Bundle();
        }
    }
}
