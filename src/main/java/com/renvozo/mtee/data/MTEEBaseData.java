package com.renvozo.mtee.data;

/**
 * One kind of frame data that the app hands to the effects engine (MTEEInterface.setNativeData).
 * nativeInstance is the engine's handle of it; 0 while the engine holds none.
 */
public abstract class MTEEBaseData {

    public long nativeInstance;

    public abstract int getSubDataType();
}
