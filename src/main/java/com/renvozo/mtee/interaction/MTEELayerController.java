/*
 * Wraps a native layer controller and forwards each call to a matching native method, passing the
 * handle kept in the inherited nativeInstance field together with the caller's arguments.
 * getAllLayer hands back the controller's layers as MTEELayerInteraction objects, in an array that
 * native code builds.
 */
package com.renvozo.mtee.interaction;

import androidx.annotation.IntDef;

import com.renvozo.mtee.MTEEBaseNative;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTEELayerController extends MTEEBaseNative {

    /**
     * Corner indices 0 to 3 grouped under an IntDef so that lint can check ints annotated with
     * ConstantEnum; SOURCE retention means nothing checks them at runtime.
     */
    public static class LayerVertexEnum {
        public static final int kLayerVertexLeftTop = 0;
        public static final int kLayerVertexRightTop = 1;
        public static final int kLayerVertexLeftBottom = 2;
        public static final int kLayerVertexRightBottom = 3;

        @IntDef({
                kLayerVertexLeftTop,
                kLayerVertexRightTop,
                kLayerVertexLeftBottom,
                kLayerVertexRightBottom,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface ConstantEnum {
        }
    }

    /**
     * Takes an existing native handle from the caller and passes it to the base class, rather than
     * creating a new one.
     */
    public MTEELayerController(long nativeInstance) {
        super(nativeInstance);
    }

    public void dispatch() {
        nativeDispatch(nativeInstance);
    }

    public void setLimitArea(boolean limitArea) {
        nativeSetLimitArea(nativeInstance, limitArea);
    }

    public boolean getLimitArea() {
        return nativeGetLimitArea(nativeInstance);
    }

    /**
     * Width, height and rotate reach native code unchecked, so any range rules are enforced there.
     */
    public void resize(int width, int height, int rotate) {
        nativeResize(nativeInstance, width, height, rotate);
    }

    /**
     * Each call asks native code for a new array; nothing is cached on the Java side, so the
     * result reflects the native layers at call time.
     */
    public MTEELayerInteraction[] getAllLayer() {
        return nativeGetAllLayer(nativeInstance);
    }



     /*-------------------------c++层API--------------------*/

    private native void nativeDispatch(long nativeInstance);

    private native void nativeSetLimitArea(long nativeInstance, boolean limitArea);

    private native boolean nativeGetLimitArea(long nativeInstance);

    private native void nativeResize(long nativeInstance, int width, int height, int rotate);

    private native MTEELayerInteraction[] nativeGetAllLayer(long nativeInstance);


}
