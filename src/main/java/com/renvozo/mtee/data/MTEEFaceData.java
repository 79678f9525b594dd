package com.renvozo.mtee.data;

public class MTEEFaceData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
