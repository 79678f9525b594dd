/*
 * Declares native accessors for one interactive layer reached through a handle. They cover size,
 * translation, scale, rotation, flip, mirror, blend mode, visibility, alpha, timestamp, area
 * limit, border vertices and padding. Animations go through long values: append returns one,
 * subtract and get take a long named Timestamp, and the list returns a long array. Text settings
 * come back as ARKernelTextInteraction objects built on the native side.
 */
package com.renvozo.mtlab.arkernelinterface.interaction;

public class ARKernelLayerInteraction {

	/**
	 * Size and translation are written as separate ints but read back through the getters below as
	 * int arrays.
	 */
	private native void nativeSetOriginalSize(long handle, int width, int height);
	
	private native void nativeSetTrans(long handle, int x, int y);
	
	private native float nativeGetScale(long handle);
	private native void nativeSetScale(long handle, float scale);
	
	private native float nativeGetRotate(long handle);
	private native void nativeSetRotate(long handle, float rotate);
		 
	/**
	 * An index picks one border vertex, and its position is returned as an int array.
	 */
	private native int[] nativeGetBorderVertexPosition(long handle, int index);
	
	private native float nativeGetBorderPadding(long handle, int index);
	
	private native int[] nativeGetOriginalSize(long handle);
	
	private native int[] nativeGetTrans(long handle);
	
	private native int[] nativeGetDefaultSize(long handle);
	
	private native int[] nativeGetFinalSize(long handle);
	
	private native boolean nativeGetEnableFlip(long handle);
	private native void nativeSetEnableFlip(long handle, boolean enableFlip);
	
	private native boolean nativeGetMirror(long handle);
	private native void nativeSetMirror(long handle, boolean mirror);
	
	private native int nativeGetBlendMode(long handle);
	private native void nativeSetBlendMode(long handle, int blendMode);
	
	private native boolean nativeGetVisibility(long handle);
	private native void nativeSetVisibility(long handle, boolean visibility);
	
	private native float nativeGetAlpha(long handle);
	private native void nativeSetAlpha(long handle, float alpha);
	
	/**
	 * The tag is read-only here because no setter is declared.
	 */
	private native long nativeGetTag(long handle);
	
	private native long nativeGetTimestamp(long handle);
	private native void nativeSetTimestamp(long handle, long timestamp);
	
	private native boolean nativeGetAreaLimit(long handle);
	private native void nativeSetAreaLimit(long handle, boolean areaLimit);
	
	private native long nativeAppendAnimation(long handle);
	private native void nativeSubtractAnimation(long handle, long Timestamp);
	/**
	 * Returns a Java animation object rather than a handle, keyed by the same long the other
	 * animation calls use.
	 */
	private native ARKernelLayerAnimationInteraction nativeGetAnimation(long handle, long Timestamp);
	private native long[] nativeAnimationList(long handle);
	
	private native ARKernelTextInteraction[] nativeGetTextFuncStructVector(long handle);
	
}
