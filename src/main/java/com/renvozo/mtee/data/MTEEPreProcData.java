package com.renvozo.mtee.data;

/** Compact-beauty pre-processing data: the engine-side object that MTEEManager created for one frame. */
public class MTEEPreProcData extends MTEEBaseData {

    public void setCompactBeautyData(long nativePtr) {
        nativeInstance = nativePtr;
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
