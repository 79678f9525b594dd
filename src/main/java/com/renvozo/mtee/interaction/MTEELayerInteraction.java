/*
 * Exposes one layer's properties through the raw handle in the public nativeInstance field, with
 * each accessor passing that handle to a native method and returning its result unchanged. Nothing
 * in this class assigns the field, so it must hold a handle before any accessor is called. Sizes,
 * positions and rectangles come back as int arrays, border corners as int or float arrays chosen
 * by a vertex index, and the layer's text areas as MTEETextInteraction objects from
 * getTextFuncStructVector.
 */
package com.renvozo.mtee.interaction;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MTEELayerInteraction {
    /**
     * Named values 0 to 2 for comparing against the tracking type reported by
     * getLayerTrackingType; the source-retained IntDef only lets lint check ints annotated with
     * ConstantEnum.
     */
    public static class LayerTrackingTypeEnum {

        public static final int kLayerTrackingNone = 0;
        public static final int kLayerTrackingFace = 1;
        public static final int kLayerTrackingObject = 2;

        @IntDef({
                kLayerTrackingNone,
                kLayerTrackingFace,
                kLayerTrackingObject,

        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface ConstantEnum {
        }
    }

    /**
     * Handle passed as the first argument to every native call below; it is public and mutable, so
     * whatever value it holds decides which native layer each call reads or changes.
     */
    public long nativeInstance;

    public long getTag() {
        return nativeGetTag(nativeInstance);
    }

    public boolean getLockScreen() {
        return nativeGetLockScreen(nativeInstance);
    }

    public String getConfigPath() {
        return nativeGetConfigPath(nativeInstance);
    }

    public int getCanvasDirection() {
        return nativeGetCanvasDirection(nativeInstance);
    }

    /**
     * The array's length and layout come from native code and are not checked here, so read its
     * elements by the order native code uses.
     */
    public int[] getCanvasSize() {
        return nativeGetCanvasSize(nativeInstance);
    }

    public int getLayer() {
        return nativeGetLayer(nativeInstance);
    }

    /**
     * The position goes straight to native code and nothing is stored in Java, so getPosition
     * reads back whatever native code keeps for this layer.
     */
    public void setPosition(int x, int y) {
        nativeSetPosition(nativeInstance, x, y);
    }

    public int[] getPosition() {
        return nativeGetPosition(nativeInstance);
    }

    public void setOriginalSize(int width, int height) {
        nativeSetOriginalSize(nativeInstance, width, height);
    }

    public int[] getOriginalSize() {
        return nativeGetOriginalSize(nativeInstance);
    }

    public boolean getDraggable() {
        return nativeGetDraggable(nativeInstance);
    }

    public int getLayerTrackingType() {
        return nativeGetLayerTrackingType(nativeInstance);
    }

    public int[] getLayerRect() {
        return nativeGetLayerRect(nativeInstance);
    }

    public float getDefaultScale() {
        return nativeGetDefaultScale(nativeInstance);
    }

    public float getDefaultRotate() {
        return nativeGetDefaultRotate(nativeInstance);
    }

    public int[] getDefaultSize() {
        return nativeGetDefaultSize(nativeInstance);
    }

    public int[] getDefaultPosition() {
        return nativeGetDefaultPosition(nativeInstance);
    }

    /**
     * vertex is a corner index such as LayerVertexEnum.kLayerVertexLeftTop (0) or
     * kLayerVertexRightBottom (3); it is not range-checked here, so any other int reaches native
     * code unchanged.
     */
    public float[] getBorderNormalizeVertexPosition(int vertex) {
        return nativeGetBorderNormalizeVertexPosition(nativeInstance, vertex);
    }

    /**
     * Takes the same corner index as the float variant above, but returns the corner as an int
     * array.
     */
    public int[] getBorderVertexPosition(int vertex) {
        return nativeGetBorderVertexPosition(nativeInstance, vertex);
    }

    /**
     * Scale and rotate are set separately here; getScale and getRotate read back the current
     * values, while getDefaultScale and getDefaultRotate report the separate default values.
     */
    public void setScale(float scale) {
        nativeSetScale(nativeInstance, scale);
    }

    public void setRotate(float rotate) {
        nativeSetRotate(nativeInstance, rotate);
    }

    public float getScale() {
        return nativeGetScale(nativeInstance);
    }
    public float getRotate() {
        return nativeGetRotate(nativeInstance);
    }

    /**
     * Reads a size from native code on each call, so it can differ after setScale, setRotate or
     * setOriginalSize if native code derives it from them.
     */
    public int[] getFinalSize() {
        return  nativeGetFinalSize(nativeInstance);

    }

    /**
     * Returns the layer's text areas as an array that native code builds, one MTEETextInteraction
     * per entry, each carrying its own handle.
     */
    public MTEETextInteraction[] getTextFuncStructVector() {
        return nativeGetTextFuncStructVector(nativeInstance);
    }

    /*-------------------------c++层API--------------------*/

    private native long nativeGetTag(long nativeInstance);

    private native boolean nativeGetLockScreen(long nativeInstance);

    private native String nativeGetConfigPath(long nativeInstance);

    private native int nativeGetCanvasDirection(long nativeInstance);

    private native int[] nativeGetCanvasSize(long nativeInstance);

    private native int nativeGetLayer(long nativeInstance);

    private native void nativeSetPosition(long nativeInstance,int x, int y);

    private native int[] nativeGetPosition(long nativeInstance);

    private native void nativeSetOriginalSize(long nativeInstance,int width, int height);

    private native int[] nativeGetOriginalSize(long nativeInstance);

    private native boolean nativeGetDraggable(long nativeInstance);

    private native int nativeGetLayerTrackingType(long nativeInstance);

    private native int[] nativeGetLayerRect(long nativeInstance);

    private native float nativeGetDefaultScale(long nativeInstance);

    private native float nativeGetDefaultRotate(long nativeInstance);

    private native int[] nativeGetDefaultSize(long nativeInstance);

    private native int[] nativeGetDefaultPosition(long nativeInstance);

    private native float[] nativeGetBorderNormalizeVertexPosition(long nativeInstance, int vertex);

    private native int[] nativeGetBorderVertexPosition(long nativeInstance, int vertex);

    private native void nativeSetScale(long nativeInstance, float scale);

    private native void nativeSetRotate(long nativeInstance, float rotate);

    private native float nativeGetScale(long nativeInstance);

    private native float nativeGetRotate(long nativeInstance);

    private native int[] nativeGetTrans(long nativeInstance);

    private native void nativeSetTrans(long nativeInstance,int degree,int mirror);

    private native int[] nativeGetFinalSize(long nativeInstance);

    private native MTEETextInteraction[] nativeGetTextFuncStructVector(long nativeInstance);


}
