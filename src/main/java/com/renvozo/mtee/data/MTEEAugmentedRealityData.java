package com.renvozo.mtee.data;

/** AR (ARCore) data of a frame and where it comes from. */
public class MTEEAugmentedRealityData extends MTEEBaseData {

    public int dataSourceType;

    public void setDataSourceType(int type) {
        dataSourceType = type;
    }

    @Override
    public int getSubDataType() {
        return 0;
    }
}
