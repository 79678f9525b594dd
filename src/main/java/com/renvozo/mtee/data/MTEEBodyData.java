package com.renvozo.mtee.data;

public class MTEEBodyData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
