package com.renvozo.mtee.data;

public class MTEETextureData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
