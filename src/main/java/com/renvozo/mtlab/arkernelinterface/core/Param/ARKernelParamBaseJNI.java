/*
 * Declares private native accessors that read a native parameter's key, type, flag, and its
 * English, Chinese and traditional display names, each reached through a long handle.
 */
package com.renvozo.mtlab.arkernelinterface.core.Param;

import app.nativelib.NativeLibLoader;

public class ARKernelParamBaseJNI extends NativeLibLoader {
	private native void nativeDispatch(long handle);
	
	private native String nativeGetKey(long handle);
	
	private native int nativeGetParamType(long handle);
	
	private native int nativeGetParamFlag(long handle);
		
	private native String nativeGetEnglishName(long handle);

	private native String nativeGetChineseName(long handle);
	
	private native String nativeGetTraditionalName(long handle);
}
