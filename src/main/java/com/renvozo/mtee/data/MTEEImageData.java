package com.renvozo.mtee.data;

public class MTEEImageData extends MTEEBaseData {

    @Override
    public int getSubDataType() {
        return 0;
    }
}
