/*
 * Mirrors one native face-id list parameter in Java. load pulls keep, hasValue and the current and
 * default int arrays from the native object addressed by nativeInstance, and sync pushes the
 * current array and keep flag back. The nested FaceIds holder copies incoming arrays instead of
 * keeping the caller's reference, and reuses its own array when the lengths match.
 * setNativeInstance has to be given a real handle before load or sync, because both pass it
 * straight to native code.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class MTEEParamFaceIds {
    /**
     * Handle of the native parameter. It is zero until setNativeInstance runs. The copy
     * constructor and copyFrom copy the handle itself, so a copy talks to the same native object.
     */
    private long nativeInstance;
    public boolean keep = false;
    public boolean hasValue = false;
    public static class FaceIds {
        public int[] faceIds;

        public FaceIds() {
        }

        public FaceIds(@NonNull FaceIds faceIds) {
            copyFrom(faceIds);
        }

        public void copyFrom(@NonNull FaceIds faceIds) {
           load(faceIds.faceIds);
        }

        public void load(int[] aFaceIds) {
            // Returning on the same reference, which also covers both being null, avoids copying
            // an array onto itself.
            if (aFaceIds == faceIds) {
                return;
            }
            if (aFaceIds != null) {
                // Equal lengths overwrite the held array in place, e.g. a held length-3 array
                // receiving {4,5,6} keeps its identity and gets the new values. Any other length,
                // or no held array yet, allocates a fresh copy, so the caller's array is never
                // stored.
                if (faceIds != null && faceIds.length == aFaceIds.length) {
                    System.arraycopy(aFaceIds,
                            0,
                            faceIds,
                            0,
                            aFaceIds.length);
                } else {
                    faceIds = Arrays.copyOf(aFaceIds, aFaceIds.length);
                }
            } else {
                // A null input clears the list rather than keeping stale ids.
                faceIds = null;
            }
        }
    }
    @NonNull
    public final FaceIds currentValue;
    @NonNull
    public final FaceIds defaultValue;

    public MTEEParamFaceIds() {
        currentValue = new FaceIds();
        defaultValue = new FaceIds();
    }

    public MTEEParamFaceIds(@NonNull MTEEParamFaceIds paramFaceIds) {
        nativeInstance = paramFaceIds.nativeInstance;
        keep = paramFaceIds.keep;
        hasValue = paramFaceIds.hasValue;
        currentValue = new FaceIds(paramFaceIds.currentValue);
        defaultValue = new FaceIds(paramFaceIds.defaultValue);
    }

    public void copyFrom(@NonNull MTEEParamFaceIds paramFaceIds) {
        nativeInstance = paramFaceIds.nativeInstance;
        keep = paramFaceIds.keep;
        hasValue = paramFaceIds.hasValue;
        currentValue.copyFrom(paramFaceIds.currentValue);
        defaultValue.copyFrom(paramFaceIds.defaultValue);
    }

    public void load () {
        keep = native_isKeep(nativeInstance);
        hasValue = native_getHasValue(nativeInstance);
        // The held array is handed to native code, and whatever array comes back goes through
        // load. If native returns that same array, the reference check in load skips the copy.
        currentValue.load(native_getCurrentValue(nativeInstance, currentValue.faceIds));
        defaultValue.load(native_getDefaultValue(nativeInstance, defaultValue.faceIds));
    }

    public void setNativeInstance(long instance) {
        nativeInstance = instance;
    }

    public void sync() {
        native_setCurrentValue(nativeInstance, currentValue.faceIds, keep);
    }

    private native boolean native_isKeep(long self);

    private native boolean native_getHasValue(long self);

    private native int[] native_getCurrentValue(long self, int[] ints);

    private native int[] native_getDefaultValue(long self, int[] ints);

    private native void native_setCurrentValue(long self, int[] ints, boolean keep);
}
