/*
 * Keeps a list of MTEEEffectControl objects in step with the control handles a native object
 * reports. load asks native code for the handle array and passes the previous array in. A
 * different array means the count may have changed, so controls is rebuilt to the new length,
 * reusing existing objects by index. sync writes each control back to its handle, and refreshes
 * the handle list first when it is given a different native object. After any rebuild, controls
 * and nativeControlInstances have the same length.
 */
package com.renvozo.mtee.query;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

public class MTEEEffectControlData implements Cloneable {
    private static final MTEEEffectControl[] EMPTY = new MTEEEffectControl[0];

    @NonNull
    public MTEEEffectControl[] controls = EMPTY;

    private long nativeInstance = 0;
    private long[] nativeControlInstances;

    private void setNativeInstance(long nativeInstance) {
        this.nativeInstance = nativeInstance;

        // Unlike load, this only resizes the list. Controls created here keep their defaults
        // (layer 0, not hidden) until the loop in sync writes them out.
        long[] newNativeControlInstances = native_getEffectControlData(this.nativeInstance, nativeControlInstances);

        if (newNativeControlInstances != nativeControlInstances) {
            final int initialCapacity = nativeControlInstances != null ? Math.min(newNativeControlInstances.length, nativeControlInstances.length) : 0;
            final MTEEEffectControl[] newControls = new MTEEEffectControl[newNativeControlInstances.length];

            int index = 0;
            for (; index < initialCapacity; ++index) {
                newControls[index] = controls[index];
            }
            for (; index < newNativeControlInstances.length; ++index) {
                newControls[index] = new MTEEEffectControl();
            }

            controls = newControls;
            nativeControlInstances = newNativeControlInstances;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void load(long nativeInstance) {
        this.nativeInstance = nativeInstance;

        long[] newNativeControlInstances = native_getEffectControlData(this.nativeInstance, nativeControlInstances);

        if (newNativeControlInstances != nativeControlInstances) {
            // Example: three old controls and five new handles keep objects 0 to 2 and create 3
            // and 4, while two new handles keep 0 and 1 and drop 2. On the first load there is no
            // old array, so every control is new.
            final int initialCapacity = nativeControlInstances != null ? Math.min(newNativeControlInstances.length, nativeControlInstances.length) : 0;
            final MTEEEffectControl[] newControls = new MTEEEffectControl[newNativeControlInstances.length];

            int index = 0;
            for (; index < initialCapacity; ++index) {
                newControls[index] = controls[index];
                newControls[index].load(newNativeControlInstances[index]);
            }
            for (; index < newNativeControlInstances.length; ++index) {
                newControls[index] = new MTEEEffectControl();
                newControls[index].load(newNativeControlInstances[index]);
            }

            controls = newControls;
            nativeControlInstances = newNativeControlInstances;
        } else {
            // The same array came back, so the count is unchanged and each control is reloaded in
            // place.
            for (int index = 0; index < controls.length; ++index) {
                controls[index].load(newNativeControlInstances[index]);
            }
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public void sync(long nativeInstance) {
        // Nothing has been loaded yet, so there is nothing to write back.
        if (controls == null || nativeControlInstances == null) {
            return;
        }
        // Throws when controls was replaced by an array whose length differs from the handle
        // list's.
        if (controls.length != nativeControlInstances.length) {
            throw new IllegalStateException();
        }
        if (nativeInstance != this.nativeInstance) {
            setNativeInstance(nativeInstance);
        }
        for (int index = 0; index < controls.length; ++index) {
            controls[index].sync(nativeControlInstances[index]);
        }
    }

    @NonNull
    @Override
    public MTEEEffectControlData clone() throws CloneNotSupportedException {
        MTEEEffectControlData cloned = (MTEEEffectControlData)super.clone();
        // EMPTY has length zero and can be shared. Any other array is replaced and filled with
        // cloned controls, so edits to the clone do not reach the original.
        if (controls != EMPTY) {
            cloned.controls = new MTEEEffectControl[controls.length];
        }
        for (int index = 0; index < controls.length; ++index) {
            cloned.controls[index] = controls[index].clone();
        }
        if (nativeControlInstances != null) {
            cloned.nativeControlInstances = new long[nativeControlInstances.length];
            System.arraycopy(nativeControlInstances, 0, cloned.nativeControlInstances, 0, nativeControlInstances.length);
        }
        return cloned;
    }

    private native long[] native_getEffectControlData(long nativeInstance, long[] nativeControlInstances);
}
