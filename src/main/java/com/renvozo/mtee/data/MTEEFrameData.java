package com.renvozo.mtee.data;

public class MTEEFrameData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
