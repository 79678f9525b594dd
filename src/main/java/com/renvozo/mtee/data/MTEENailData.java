package com.renvozo.mtee.data;

public class MTEENailData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
