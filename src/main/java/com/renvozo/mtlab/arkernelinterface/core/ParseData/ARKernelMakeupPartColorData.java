/*
 * Owns one native makeup colour instance. The constructor creates it, destroy() frees it and marks
 * the object, and finalize frees it only when destroy() has not run. Static natives read and write
 * opacity as a float, colour as a float array, alpha as an int, and report whether a colour is
 * present.
 */
package com.renvozo.mtlab.arkernelinterface.core.ParseData;

import app.nativelib.NativeLibLoader;

public class ARKernelMakeupPartColorData extends NativeLibLoader {

	public final long handle;
	/**
	 * Public and writable; finalize reads it to decide whether the handle still has to be freed,
	 * so setting it true by hand leaves the native instance alive.
	 */
	public boolean destroyed = false;

	public ARKernelMakeupPartColorData() {
		handle = nCreate();
	}

	public void destroy() {
		nFinalizer(handle);
		destroyed = true;
	}

	@Override
	public void finalize() throws Throwable {
		try {
			if( !destroyed ) {
				destroy();
			}
		} finally {
			super.finalize();
		}
	}

	private static native long nCreate();

	private static native void nFinalizer(long handle);

	private static native void nSetMakeupColorOpacity(long handle, float opacity);

	private static native float nGetMakeupColorOpacity(long handle);

	private static native void nSetMakeupColorRGBA(long handle, float[] rgba);

	private static native float[] nGetMakeupColorRGBA(long handle);
	
	private static native boolean nHaveColor(long handle);

	private static native void nSetMakeupColorAlpha(long handle, int alpha);
	
	private static native int nGetMakeupColorAlpha(long handle);
}
