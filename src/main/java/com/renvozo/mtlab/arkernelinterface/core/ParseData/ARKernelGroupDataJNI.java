/*
 * Owns one native group-data instance. The constructor creates it and keeps its handle, destroy()
 * releases it and sets the flag, and finalize releases it only if that flag is still false. Static
 * natives set the group's alpha and name and push uuid and key pairs against the same handle.
 */
package com.renvozo.mtlab.arkernelinterface.core.ParseData;

import app.nativelib.NativeLibLoader;

public class ARKernelGroupDataJNI extends NativeLibLoader {

	public final long handle;
	public boolean destroyed = false;

	public ARKernelGroupDataJNI() {
		handle = nativeCreateInstance();
	}

	public void destroy() {
		nativeDestroyInstance(handle);
		// Set after the native release, so a later finalize sees true and does not free the same
		// handle again.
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

	private static native long nativeCreateInstance();
	private static native void nativeDestroyInstance (long handle);

	private static native void nativeSetGroupAlpha(long handle, float alpha);
	private static native void nativeSetGroupName(long handle, String groupName);
	private static native void nativePushOnePlistUnit(long handle, String uuid, String key);
}
