/*
 * Binds a native parameter block to twenty-four Java parameter objects: four options, a position,
 * a color and eighteen string parameters whose names end in Path. setNativeInstance stores the
 * parent handle and fetches one child handle per field through a dedicated native getter, passing
 * it to that field's setNativeInstance. copyFrom, load and sync each call the base-class version
 * first and then visit all twenty-four fields in one fixed order, the order they are declared. The
 * copy constructor creates a fresh object for every field from another instance, so no field
 * object is shared between the two.
 */
package com.renvozo.mtee.params;

import androidx.annotation.NonNull;

/**
 * Every field is final and non-null, so callers keep the same field objects for the life of the
 * instance and change values through them; a new field must be added to both constructors,
 * copyFrom, load, setNativeInstance, sync and the native getter list.
 */
public class MTEEExtMeimojiParams extends MTEEBaseParams {
    /**
     * The four MTEEParamOption fields share one type but are separate objects, each with its own
     * native getter.
     */
    @NonNull
    public final MTEEParamOption previewOption;
    @NonNull
    public final MTEEParamOption lockPositionOption;
    @NonNull
    public final MTEEParamOption clearColorOption;
    @NonNull
    public final MTEEParamOption blendOption;
    /**
     * Named to pair with lockPositionOption, yet nothing in this class links the two; each is
     * bound, loaded, synced and copied on its own.
     */
    @NonNull
    public final MTEEParamPosition lockPosition;
    /**
     * Likewise independent of clearColorOption within this class; the only coupling is that both
     * are derived from the same parent handle.
     */
    @NonNull
    public final MTEEParamColor clearColor;
    /**
     * The seven path fields from here through hairPath share the MTEEParamString type with every
     * remaining field and follow the same lifecycle.
     */
    @NonNull
    public final MTEEParamString facePath;
    @NonNull
    public final MTEEParamString eyePath;
    @NonNull
    public final MTEEParamString eyelashPath;
    @NonNull
    public final MTEEParamString mouthPath;
    @NonNull
    public final MTEEParamString eyeBrowPath;
    @NonNull
    public final MTEEParamString nosePath;
    @NonNull
    public final MTEEParamString hairPath;
    /**
     * From here on the string fields carry TexturePath in their names; in this class they are
     * treated exactly like the plain path fields above.
     */
    @NonNull
    public final MTEEParamString faceTexturePath;
    @NonNull
    public final MTEEParamString hairTexturePath;
    @NonNull
    public final MTEEParamString faceLUTTexturePath;
    @NonNull
    public final MTEEParamString hairLUTTexturePath;
    @NonNull
    public final MTEEParamString eyeLUTTexturePath;
    @NonNull
    public final MTEEParamString eyeBrowLUTTexturePath;
    @NonNull
    public final MTEEParamString mouthColorTexturePath;
    @NonNull
    public final MTEEParamString nevusTexturePath;
    @NonNull
    public final MTEEParamString freckleTexturePath;
    @NonNull
    public final MTEEParamString dimpleTexturePath;
    @NonNull
    public final MTEEParamString blusherTexturePath;

    /**
     * Each field is built with its no-argument constructor; this constructor passes no native
     * handle to any field, so binding happens only in setNativeInstance.
     */
    public MTEEExtMeimojiParams() {
        previewOption = new MTEEParamOption();
        lockPositionOption = new MTEEParamOption();
        clearColorOption = new MTEEParamOption();
        blendOption = new MTEEParamOption();
        lockPosition = new MTEEParamPosition();
        clearColor = new MTEEParamColor();
        facePath = new MTEEParamString();
        eyePath = new MTEEParamString();
        eyelashPath = new MTEEParamString();
        mouthPath = new MTEEParamString();
        eyeBrowPath = new MTEEParamString();
        nosePath = new MTEEParamString();
        hairPath = new MTEEParamString();
        faceTexturePath = new MTEEParamString();
        hairTexturePath = new MTEEParamString();
        faceLUTTexturePath = new MTEEParamString();
        hairLUTTexturePath = new MTEEParamString();
        eyeLUTTexturePath = new MTEEParamString();
        eyeBrowLUTTexturePath = new MTEEParamString();
        mouthColorTexturePath = new MTEEParamString();
        nevusTexturePath = new MTEEParamString();
        freckleTexturePath = new MTEEParamString();
        dimpleTexturePath = new MTEEParamString();
        blusherTexturePath = new MTEEParamString();
    }

    /**
     * An overload on this exact class, not an override; a call whose argument is statically typed
     * as a supertype resolves elsewhere and none of these twenty-four fields are copied. A null
     * other throws NullPointerException by the time other.previewOption is read at the latest.
     */
    public void copyFrom(@NonNull MTEEExtMeimojiParams other) {
        super.copyFrom(other);
        previewOption.copyFrom(other.previewOption);
        lockPositionOption.copyFrom(other.lockPositionOption);
        clearColorOption.copyFrom(other.clearColorOption);
        blendOption.copyFrom(other.blendOption);
        lockPosition.copyFrom(other.lockPosition);
        clearColor.copyFrom(other.clearColor);
        facePath.copyFrom(other.facePath);
        eyePath.copyFrom(other.eyePath);
        eyelashPath.copyFrom(other.eyelashPath);
        mouthPath.copyFrom(other.mouthPath);
        eyeBrowPath.copyFrom(other.eyeBrowPath);
        nosePath.copyFrom(other.nosePath);
        hairPath.copyFrom(other.hairPath);
        faceTexturePath.copyFrom(other.faceTexturePath);
        hairTexturePath.copyFrom(other.hairTexturePath);
        faceLUTTexturePath.copyFrom(other.faceLUTTexturePath);
        hairLUTTexturePath.copyFrom(other.hairLUTTexturePath);
        eyeLUTTexturePath.copyFrom(other.eyeLUTTexturePath);
        eyeBrowLUTTexturePath.copyFrom(other.eyeBrowLUTTexturePath);
        mouthColorTexturePath.copyFrom(other.mouthColorTexturePath);
        nevusTexturePath.copyFrom(other.nevusTexturePath);
        freckleTexturePath.copyFrom(other.freckleTexturePath);
        dimpleTexturePath.copyFrom(other.dimpleTexturePath);
        blusherTexturePath.copyFrom(other.blusherTexturePath);
    }

    /**
     * The base load runs before any field's load, and the fields then follow declaration order,
     * options first and string paths last.
     */
    @Override
    public void load() {
        super.load();
        previewOption.load();
        lockPositionOption.load();
        clearColorOption.load();
        blendOption.load();
        lockPosition.load();
        clearColor.load();
        facePath.load();
        eyePath.load();
        eyelashPath.load();
        mouthPath.load();
        eyeBrowPath.load();
        nosePath.load();
        hairPath.load();
        faceTexturePath.load();
        hairTexturePath.load();
        faceLUTTexturePath.load();
        hairLUTTexturePath.load();
        eyeLUTTexturePath.load();
        eyeBrowLUTTexturePath.load();
        mouthColorTexturePath.load();
        nevusTexturePath.load();
        freckleTexturePath.load();
        dimpleTexturePath.load();
        blusherTexturePath.load();
    }

    /**
     * Assigns the inherited nativeInstance field directly, then makes twenty-four native calls,
     * each with that same parent handle. Since this class keeps no child handle, calling it with a
     * new parent handle rebinds every field in one pass.
     */
    @Override
    public void setNativeInstance(long nativeInstance) {
        this.nativeInstance = nativeInstance;
        previewOption.setNativeInstance(native_getPreviewOption(nativeInstance));
        lockPositionOption.setNativeInstance(native_getLockPositionOption(nativeInstance));
        clearColorOption.setNativeInstance(native_getClearColorOption(nativeInstance));
        blendOption.setNativeInstance(native_getBlendOption(nativeInstance));
        lockPosition.setNativeInstance(native_getLockPosition(nativeInstance));
        clearColor.setNativeInstance(native_getClearColor(nativeInstance));
        facePath.setNativeInstance(native_getFacePath(nativeInstance));
        eyePath.setNativeInstance(native_getEyePath(nativeInstance));
        eyelashPath.setNativeInstance(native_getEyelashPath(nativeInstance));
        mouthPath.setNativeInstance(native_getMouthPath(nativeInstance));
        eyeBrowPath.setNativeInstance(native_getEyeBrowPath(nativeInstance));
        nosePath.setNativeInstance(native_getNosePath(nativeInstance));
        hairPath.setNativeInstance(native_getHairPath(nativeInstance));
        faceTexturePath.setNativeInstance(native_getFaceTexturePath(nativeInstance));
        hairTexturePath.setNativeInstance(native_getHairTexturePath(nativeInstance));
        faceLUTTexturePath.setNativeInstance(native_getFaceLUTTexturePath(nativeInstance));
        hairLUTTexturePath.setNativeInstance(native_getHairLUTTexturePath(nativeInstance));
        eyeLUTTexturePath.setNativeInstance(native_getEyeLUTTexturePath(nativeInstance));
        eyeBrowLUTTexturePath.setNativeInstance(native_getEyeBrowLUTTexturePath(nativeInstance));
        mouthColorTexturePath.setNativeInstance(native_getMouthColorTexturePath(nativeInstance));
        nevusTexturePath.setNativeInstance(native_getNevusTexturePath(nativeInstance));
        freckleTexturePath.setNativeInstance(native_getFreckleTexturePath(nativeInstance));
        dimpleTexturePath.setNativeInstance(native_getDimpleTexturePath(nativeInstance));
        blusherTexturePath.setNativeInstance(native_getBlusherTexturePath(nativeInstance));
    }

    /**
     * Mirrors load: the base sync first, then all twenty-four fields in declaration order.
     */
    @Override
    public void sync() {
        super.sync();
        previewOption.sync();
        lockPositionOption.sync();
        clearColorOption.sync();
        blendOption.sync();
        lockPosition.sync();
        clearColor.sync();
        facePath.sync();
        eyePath.sync();
        eyelashPath.sync();
        mouthPath.sync();
        eyeBrowPath.sync();
        nosePath.sync();
        hairPath.sync();
        faceTexturePath.sync();
        hairTexturePath.sync();
        faceLUTTexturePath.sync();
        hairLUTTexturePath.sync();
        eyeLUTTexturePath.sync();
        eyeBrowLUTTexturePath.sync();
        mouthColorTexturePath.sync();
        nevusTexturePath.sync();
        freckleTexturePath.sync();
        dimpleTexturePath.sync();
        blusherTexturePath.sync();
    }

    /**
     * Each native getter takes the parent handle and returns the handle of one child parameter;
     * the return value is used only as the argument to the matching field's setNativeInstance.
     */
    private native long native_getPreviewOption(long nativeInstance);

    private native long native_getLockPositionOption(long nativeInstance);

    private native long native_getClearColorOption(long nativeInstance);

    private native long native_getBlendOption(long nativeInstance);

    /**
     * Feeds lockPosition, distinct from native_getLockPositionOption above, which feeds the option
     * field.
     */
    private native long native_getLockPosition(long nativeInstance);

    private native long native_getClearColor(long nativeInstance);

    /**
     * The getters from here down return handles for the eighteen string parameters, in the same
     * order as their fields.
     */
    private native long native_getFacePath(long nativeInstance);

    private native long native_getEyePath(long nativeInstance);

    private native long native_getEyelashPath(long nativeInstance);

    private native long native_getMouthPath(long nativeInstance);

    private native long native_getEyeBrowPath(long nativeInstance);

    private native long native_getNosePath(long nativeInstance);

    private native long native_getHairPath(long nativeInstance);

    private native long native_getFaceTexturePath(long nativeInstance);

    private native long native_getHairTexturePath(long nativeInstance);

    private native long native_getFaceLUTTexturePath(long nativeInstance);

    private native long native_getHairLUTTexturePath(long nativeInstance);

    private native long native_getEyeLUTTexturePath(long nativeInstance);

    private native long native_getEyeBrowLUTTexturePath(long nativeInstance);

    private native long native_getMouthColorTexturePath(long nativeInstance);

    private native long native_getNevusTexturePath(long nativeInstance);

    private native long native_getFreckleTexturePath(long nativeInstance);

    private native long native_getDimpleTexturePath(long nativeInstance);

    private native long native_getBlusherTexturePath(long nativeInstance);

    /**
     * super(other) has to run first in Java; each field is then built by its own type's copy
     * constructor from other's field, so the new instance owns twenty-four separate field objects
     * and a later copyFrom on either instance never replaces the other's.
     */
    public MTEEExtMeimojiParams(@NonNull MTEEExtMeimojiParams other) {
        super(other);
        previewOption = new MTEEParamOption(other.previewOption);
        lockPositionOption = new MTEEParamOption(other.lockPositionOption);
        clearColorOption = new MTEEParamOption(other.clearColorOption);
        blendOption = new MTEEParamOption(other.blendOption);
        lockPosition = new MTEEParamPosition(other.lockPosition);
        clearColor = new MTEEParamColor(other.clearColor);
        facePath = new MTEEParamString(other.facePath);
        eyePath = new MTEEParamString(other.eyePath);
        eyelashPath = new MTEEParamString(other.eyelashPath);
        mouthPath = new MTEEParamString(other.mouthPath);
        eyeBrowPath = new MTEEParamString(other.eyeBrowPath);
        nosePath = new MTEEParamString(other.nosePath);
        hairPath = new MTEEParamString(other.hairPath);
        faceTexturePath = new MTEEParamString(other.faceTexturePath);
        hairTexturePath = new MTEEParamString(other.hairTexturePath);
        faceLUTTexturePath = new MTEEParamString(other.faceLUTTexturePath);
        hairLUTTexturePath = new MTEEParamString(other.hairLUTTexturePath);
        eyeLUTTexturePath = new MTEEParamString(other.eyeLUTTexturePath);
        eyeBrowLUTTexturePath = new MTEEParamString(other.eyeBrowLUTTexturePath);
        mouthColorTexturePath = new MTEEParamString(other.mouthColorTexturePath);
        nevusTexturePath = new MTEEParamString(other.nevusTexturePath);
        freckleTexturePath = new MTEEParamString(other.freckleTexturePath);
        dimpleTexturePath = new MTEEParamString(other.dimpleTexturePath);
        blusherTexturePath = new MTEEParamString(other.blusherTexturePath);
    }
}
