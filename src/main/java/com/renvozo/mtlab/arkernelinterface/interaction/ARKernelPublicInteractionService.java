/*
 * Drives touch interaction across layers through one native service instance. The constructor
 * creates the instance, and finalize destroys it. Private natives forward touch begin, move and
 * end events with coordinates and a finger id, canvas resizes, and selection changes. They also
 * handle layer lookup, per-layer alpha, visibility, area limit and pickup, layer sorting, and
 * callback registration. Layers are named by a long timestamp throughout.
 */
package com.renvozo.mtlab.arkernelinterface.interaction;

public class ARKernelPublicInteractionService 
{
	public long handle = 0;
	
	public ARKernelPublicInteractionService(){
		// The field initializer has already set handle to 0, so this check always passes and every
		// construction creates a native instance.
		if ( 0 == handle ){
			handle = nativeCreateInstance();
		}
	}
	
	/**  <i>native</i> 调用，创建实例句柄  */
	private native long nativeCreateInstance();  
	
	/**  <i>native</i> 调用，销毁实例句柄  */
	private native void nativeDestroyInstance(long handle);  
	
	@Override
	public void finalize() throws Throwable {
		try {
			// Releases the instance with whatever value handle holds; because the field is public,
			// reassigning it changes which native instance gets destroyed.
			nativeDestroyInstance(handle);
		} finally {
			super.finalize();
		}
	}
	
	private native void nativeDispatch(long handle);
	
	private native ARKernelLayerInteraction nativeFindLayer(long handle, long timestamp);
	
	private native void nativeRegisterVertexEventMark(long handle, int[] arrayRegVertexEventMark);
		
	/**
	 * The canvas size arrives packed in one long named GLSize instead of a separate width and
	 * height.
	 */
	private native void nativeResizeCanvas(long handle, long GLSize);
	
	/**
	 * Begin, end and move each pass a finger id, so calls for different fingers stay distinct.
	 */
	private native void nativeTouchBegin(long handle, float mtp_x, float mtp_y, int fingerID);
	
	private native void nativeTouchEnd(long handle, float mtp_x, float mtp_y, int fingerID);
	
	private native void nativeTouchMove(long handle, float mtp_x, float mtp_y, int fingerID);
	
	/**
	 * The selected layer is reported as a long, the same kind of timestamp that
	 * nativeSetSelectedLayer takes.
	 */
	private native long nativeGetSelectedLayer(long handle);
	
	private native void nativeSetSelectedLayer(long handle, long timestamp);
	
	private native float nativeGetLayerAlpha(long handle, long Timestamp);
	
	private native void nativeSetLayerAlpha(long handle, long Timestamp, float alpha);
	
	private native boolean nativeGetLayerVisibility(long handle, long Timestamp);
	
	private native void nativeSetLayerVisibility(long handle, long Timestamp, boolean visibility);
	
	private native boolean nativeGetLayerAreaLimit(long handle, long Timestamp);
	
	private native void nativeSetLayerAreaLimit(long handle, long Timestamp, boolean areaLimit);
	
	private native boolean nativeGetEnableDeselect(long handle);
	
	private native void nativeSetEnableDeselect(long handle, boolean enableDeselect);
	
	private native boolean nativeGetEnablePickup(long handle, long timestamp);

	private native void nativeSetEnablePickup(long handle, long timestamp, boolean enable);
	
	/**
	 * Registers a callback object with the native service.
	 */
	private native void nativeSetInteractionCallbackFunctionStruct(long handle, ARKernelInteractionCallback interactionCallbackfuncStruct);
	
	private native void nativeSortLayer(long handle);
	
}
