/*
 * Holds a Java-side mirror of one table parameter that sits behind a native handle. A caller
 * stores the handle with setNativeInstance, then load pulls the three localized names through
 * native calls and sync pushes edits back. Subclasses set type in their constructors, extend load
 * and sync to carry their own value, and pass keep when writing. The copy constructor copies the
 * handle, so a clone still points at the same native object.
 */
package com.renvozo.mtee.params.table;

import androidx.annotation.NonNull;

public class MTEETableParamBase implements Cloneable {
    public long nativeInstance;

    public int type = 0;
    public boolean keep = false;

    public String m_zhName;
    public String m_enName;
    public String m_twName;

    public MTEETableParamBase() {
    }

    public void load() {
        m_zhName = native_getZhName(nativeInstance);
        m_enName = native_getEnName(nativeInstance);
        m_twName = native_getTwName(nativeInstance);
    }

    public final void setNativeInstance(long instance) {
        nativeInstance = instance;
    }

    public void sync() {

    }

    // Copies through the runtime class's copy constructor.
    @NonNull
    @Override
    public MTEETableParamBase clone() {
        try {
            // Looks up a public constructor whose single parameter is the runtime class. On any
            // reflection failure the stack trace is printed and null is returned.
            return getClass().getConstructor(getClass()).newInstance(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public MTEETableParamBase(@NonNull MTEETableParamBase origin) {
        nativeInstance = origin.nativeInstance;
        type = origin.type;
        keep = origin.keep;
        m_zhName = origin.m_zhName;
        m_enName = origin.m_enName;
        m_twName = origin.m_twName;
    }

    private native String native_getZhName(long nativeInstance);

    private native String native_getEnName(long nativeInstance);

    private native String native_getTwName(long nativeInstance);

    private native int native_getType(long nativeInstance);
}
