package com.renvozo.mtee.data;

public class MTEEAugmentedRealityData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
