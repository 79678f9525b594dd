package com.renvozo.mtee.data;

public class MTEEDeviceHardwareData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
