package com.renvozo.mtee.data;

public class MTEEHandData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
