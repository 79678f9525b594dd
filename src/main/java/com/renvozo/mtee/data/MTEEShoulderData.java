package com.renvozo.mtee.data;

public class MTEEShoulderData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
