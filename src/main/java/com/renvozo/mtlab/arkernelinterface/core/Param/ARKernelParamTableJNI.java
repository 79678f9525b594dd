/*
 * Declares native calls that count the parameters in a table and fetch one parameter's handle by
 * index.
 */
package com.renvozo.mtlab.arkernelinterface.core.Param;

import app.nativelib.NativeLibLoader;

public class ARKernelParamTableJNI extends NativeLibLoader {
	private native int nativeGetParamCount(long handle_ParamTable);
	
	private native long nativeGetParam(long handle_ParamTable, int index);
}
