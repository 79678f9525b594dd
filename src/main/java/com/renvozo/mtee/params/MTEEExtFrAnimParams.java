/*
 * Binds a native parameter block to Java objects: one option, one set of face IDs and twelve
 * single face-ID slots, each kept in a final field. setNativeInstance stores the parent handle and
 * asks native code for one child handle per field, then hands each to that field's own
 * setNativeInstance. load, sync and copyFrom each run the base-class step first and then visit the
 * fields in declaration order. The copy constructor builds new field objects from another
 * instance, so two instances never share a field object.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

/**
 * The fields are final and non-null, so their references are fixed at construction, and values
 * change only through methods on the field objects.
 */
public class MTEEExtFrAnimParams extends MTEEBaseParams {
    @NonNull
    public final MTEEParamOption scanAnim;
    @NonNull
    public final MTEEParamFaceIds scanFaces;
    /**
     * This and the following eleven MTEEParamFaceId fields are handled identically; adding one
     * means a declaration, a line in both constructors, copyFrom, load, setNativeInstance and
     * sync, plus its own native getter.
     */
    @NonNull
    public final MTEEParamFaceId male1_1;
    @NonNull
    public final MTEEParamFaceId male1_2;
    @NonNull
    public final MTEEParamFaceId female1_1;
    @NonNull
    public final MTEEParamFaceId female1_2;
    @NonNull
    public final MTEEParamFaceId female1_3;
    @NonNull
    public final MTEEParamFaceId child1;
    @NonNull
    public final MTEEParamFaceId male2_1;
    @NonNull
    public final MTEEParamFaceId male2_2;
    @NonNull
    public final MTEEParamFaceId female2_1;
    @NonNull
    public final MTEEParamFaceId female2_2;
    @NonNull
    public final MTEEParamFaceId female2_3;
    @NonNull
    public final MTEEParamFaceId child2;

    /**
     * Builds each field with its no-argument constructor; no native handle is passed to the fields
     * here, only later through setNativeInstance.
     */
    public MTEEExtFrAnimParams() {
        scanAnim = new MTEEParamOption();
        scanFaces = new MTEEParamFaceIds();
        male1_1 = new MTEEParamFaceId();
        male1_2 = new MTEEParamFaceId();
        female1_1 = new MTEEParamFaceId();
        female1_2 = new MTEEParamFaceId();
        female1_3 = new MTEEParamFaceId();
        child1 = new MTEEParamFaceId();
        male2_1 = new MTEEParamFaceId();
        male2_2 = new MTEEParamFaceId();
        female2_1 = new MTEEParamFaceId();
        female2_2 = new MTEEParamFaceId();
        female2_3 = new MTEEParamFaceId();
        child2 = new MTEEParamFaceId();
    }

    /**
     * Takes this exact class rather than overriding, so a call whose argument is statically typed
     * as a supertype picks another overload and leaves these fourteen fields unchanged. A null
     * other throws NullPointerException no later than the read of other.scanAnim.
     */
    public void copyFrom(@NonNull MTEEExtFrAnimParams other) {
        super.copyFrom(other);
        scanAnim.copyFrom(other.scanAnim);
        scanFaces.copyFrom(other.scanFaces);
        male1_1.copyFrom(other.male1_1);
        male1_2.copyFrom(other.male1_2);
        female1_1.copyFrom(other.female1_1);
        female1_2.copyFrom(other.female1_2);
        female1_3.copyFrom(other.female1_3);
        child1.copyFrom(other.child1);
        male2_1.copyFrom(other.male2_1);
        male2_2.copyFrom(other.male2_2);
        female2_1.copyFrom(other.female2_1);
        female2_2.copyFrom(other.female2_2);
        female2_3.copyFrom(other.female2_3);
        child2.copyFrom(other.child2);
    }

    @Override
    public void load() {
        super.load();
        scanAnim.load();
        scanFaces.load();
        male1_1.load();
        male1_2.load();
        female1_1.load();
        female1_2.load();
        female1_3.load();
        child1.load();
        male2_1.load();
        male2_2.load();
        female2_1.load();
        female2_2.load();
        female2_3.load();
        child2.load();
    }

    /**
     * Writes the inherited nativeInstance field directly, then derives every child handle from
     * that same parent handle; this class stores no child handle itself, so calling it again with
     * a new handle rebinds all fourteen fields.
     */
    @Override
    public void setNativeInstance(long nativeInstance) {
        this.nativeInstance = nativeInstance;
        scanAnim.setNativeInstance(native_getScanAnim(nativeInstance));
        scanFaces.setNativeInstance(native_getScanFaces(nativeInstance));
        male1_1.setNativeInstance(native_getMale1_1(nativeInstance));
        male1_2.setNativeInstance(native_getMale1_2(nativeInstance));
        female1_1.setNativeInstance(native_getFemale1_1(nativeInstance));
        female1_2.setNativeInstance(native_getFemale1_2(nativeInstance));
        female1_3.setNativeInstance(native_getFemale1_3(nativeInstance));
        child1.setNativeInstance(native_getChild1(nativeInstance));
        male2_1.setNativeInstance(native_getMale2_1(nativeInstance));
        male2_2.setNativeInstance(native_getMale2_2(nativeInstance));
        female2_1.setNativeInstance(native_getFemale2_1(nativeInstance));
        female2_2.setNativeInstance(native_getFemale2_2(nativeInstance));
        female2_3.setNativeInstance(native_getFemale2_3(nativeInstance));
        child2.setNativeInstance(native_getChild2(nativeInstance));
    }

    /**
     * Same order as load: the base step first, then the fields in declaration order.
     */
    @Override
    public void sync() {
        super.sync();
        scanAnim.sync();
        scanFaces.sync();
        male1_1.sync();
        male1_2.sync();
        female1_1.sync();
        female1_2.sync();
        female1_3.sync();
        child1.sync();
        male2_1.sync();
        male2_2.sync();
        female2_1.sync();
        female2_2.sync();
        female2_3.sync();
        child2.sync();
    }

    /**
     * Each getter maps the parent handle to the handle of one child parameter; the result is used
     * only as the argument to the matching field's setNativeInstance.
     */
    private native long native_getScanAnim(long nativeInstance);

    private native long native_getScanFaces(long nativeInstance);

    private native long native_getMale1_1(long nativeInstance);

    private native long native_getMale1_2(long nativeInstance);

    private native long native_getFemale1_1(long nativeInstance);

    private native long native_getFemale1_2(long nativeInstance);

    private native long native_getFemale1_3(long nativeInstance);

    private native long native_getChild1(long nativeInstance);

    private native long native_getMale2_1(long nativeInstance);

    private native long native_getMale2_2(long nativeInstance);

    private native long native_getFemale2_1(long nativeInstance);

    private native long native_getFemale2_2(long nativeInstance);

    private native long native_getFemale2_3(long nativeInstance);

    private native long native_getChild2(long nativeInstance);

    /**
     * super(other) must run first in Java, then each field is built by its type's copy constructor
     * from other's field, so a later copyFrom on either instance never replaces the other's field
     * objects.
     */
    public MTEEExtFrAnimParams(@NonNull MTEEExtFrAnimParams other) {
        super(other);
        scanAnim = new MTEEParamOption(other.scanAnim);
        scanFaces = new MTEEParamFaceIds(other.scanFaces);
        male1_1 = new MTEEParamFaceId(other.male1_1);
        male1_2 = new MTEEParamFaceId(other.male1_2);
        female1_1 = new MTEEParamFaceId(other.female1_1);
        female1_2 = new MTEEParamFaceId(other.female1_2);
        female1_3 = new MTEEParamFaceId(other.female1_3);
        child1 = new MTEEParamFaceId(other.child1);
        male2_1 = new MTEEParamFaceId(other.male2_1);
        male2_2 = new MTEEParamFaceId(other.male2_2);
        female2_1 = new MTEEParamFaceId(other.female2_1);
        female2_2 = new MTEEParamFaceId(other.female2_2);
        female2_3 = new MTEEParamFaceId(other.female2_3);
        child2 = new MTEEParamFaceId(other.child2);
    }
}
