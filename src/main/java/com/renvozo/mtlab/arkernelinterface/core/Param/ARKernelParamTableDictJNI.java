/*
 * Declares one native lookup that returns a table handle, given a parameter-table dictionary
 * handle and an int key.
 */
package com.renvozo.mtlab.arkernelinterface.core.Param;

import app.nativelib.NativeLibLoader;

public class ARKernelParamTableDictJNI extends NativeLibLoader {
	private native long nativeGetTable(long handle_ParamTableDict, int key);
}
