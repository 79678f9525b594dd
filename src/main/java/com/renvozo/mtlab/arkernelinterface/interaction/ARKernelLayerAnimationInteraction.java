/*
 * Declares native accessors for one layer animation reached through a handle. They cover its
 * config and JSON paths, begin and end timestamps, speed, total and per-loop time, repeat count,
 * and a validity query. The class holds no handle field and neither creates nor destroys native
 * state, so every call is given the handle it acts on.
 */
package com.renvozo.mtlab.arkernelinterface.interaction;

public class ARKernelLayerAnimationInteraction {

	private native String nativeGetConfigPath(long handle);
	private native void nativeSetConfigPath(long handle, String configPath);
	
	private native String nativeGetJsonPath(long handle);
	private native void nativeSetJsonPath(long handle, String jsonPath);
	
	/**
	 * These timestamps are floats, while layers elsewhere are keyed by long timestamps.
	 */
	private native float nativeGetBeginTimestamp(long handle);
	private native void nativeSetBeginTimestamp(long handle, float beginTimestamp);
	
	private native float nativeGetEndTimestamp(long handle);
	private native void nativeSetEndTimestamp(long handle, float endTimestamp);
	
	private native float nativeGetSpeed(long handle);
	private native void nativeSetSpeed(long handle, float speed);
	
	private native float nativeGetTotalTime(long handle);
	private native void nativeSetTotalTime(long handle, float totalTime);
	
	private native float nativeGetOnceTime(long handle);
	private native void nativeSetOnceTime(long handle, float onceTime);
	
	private native int nativeGetRepeatCount(long handle);
	private native void nativeSetRepeatCount(long handle, int repeatCount);

	private native boolean nativeValid(long handle);
}
